/*
 * Walks the user through a numbered series of background-permission steps, keeping the current
 * step in a BackgroundSettingViewData bound to the layout. onNextPageAction moves the step forward
 * and swaps the help image and text. onResume re-checks the permission for the current step when
 * the user returns from a settings screen, moving on once it is granted. At step 4 with location
 * granted, the screen closes. With StartType 1 it opens MainControlActivityNoShop before closing
 * and ignores back presses. Other actions open battery, overlay, or vendor auto-start settings, or
 * a help video chosen by the device maker.
 */
package com.renmeza.earphonesetup.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.View;

import com.renmeza.base.BaseActivity;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.databinding.ActivityBackgroundSettingV2Binding;
import com.renmeza.earphonesetup.manager.AnimationManager;
import com.renmeza.earphonesetup.ui.MainControlActivityNoShop;
import com.renmeza.earphonesetup.ui.help.CommonVideoActivity;
import com.renmeza.utils.BatteryPermissionChecker;
import com.renmeza.utils.FileUtils;
import com.renmeza.utils.floatwindow.FloatWindowPermissionChecker;

import java.io.InputStream;

import org.json.JSONObject;

public class BackgroundSettingActivityV2 extends BaseActivity {

    private ActivityBackgroundSettingV2Binding mBinding;
    private String title;
    private int startType;
    private BackgroundSettingViewData viewData;
    private AnimationManager animationManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = ActivityBackgroundSettingV2Binding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());
        // StartType 1 marks a launch from the setup flow. In that mode, back is blocked and every
        // exit path opens the main control screen first.
        startType = getIntent().getIntExtra("StartType", 0);
        title = getIntent().getStringExtra("Title");
        title = "";
        // The view data object must exist before initView and before it is bound. Every step
        // change reads and writes it.
        animationManager = new AnimationManager(this);
        viewData = new BackgroundSettingViewData();
        initView();
        mBinding.setViewData(viewData);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears any pending message 6 on the inherited handler, so it cannot fire after the
        // screen is paused or destroyed.
        mHandler.removeMessages(6);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeMessages(6);
    }

    @Override
    public void onBackPressed() {
        // With StartType 1, back presses are ignored, so the user can only leave through the
        // finish, position, or step-4 exits. backClick goes through here too.
        if (startType != 1 ) {
            super.onBackPressed();
        }
    }

    @Override
    public void handlerManager(Message msg) {
        super.handlerManager(msg);
        switch (msg.what) {

        }
    }

    public void backClick(View view) {
        onBackPressed();
    }

    private void initView() {


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the user returns from a settings screen. Step 1 advances once battery
        // optimisation is ignored, step 2 advances on any resume, step 3 advances once the overlay
        // permission is granted, and step 4 exits once checkLocationPermissions returns 0.
        // Example: at step 1 the user grants the battery exemption and comes back, so the step
        // becomes 2; the next resume then moves it to 3.
        if (viewData.getCurStep() == 1
                && BatteryPermissionChecker.checkBattery()) {
            onNextPageAction(null);
        } else if (viewData.getCurStep() == 2) {
            onNextPageAction(null);
        } else if( viewData.getCurStep() == 3 && FloatWindowPermissionChecker.checkFloatWindowPermission()){
            onNextPageAction(null);
        } else if( viewData.getCurStep() == 4 && (checkLocationPermissions() == 0)){
            if (startType == 1 ) {
                Intent intent = new Intent(BackgroundSettingActivityV2.this, MainControlActivityNoShop.class);
                startActivity(intent);
            }
            finish();
        }
    }

    public void onNextPageAction(View view) {
        // The step is incremented before the switch, so each case shows the page for the step just
        // entered. Starting from 0, the first call displays case 1. Values past 4 only rebind the
        // view data.
        viewData.setCurStep(viewData.getCurStep() + 1);
        switch (viewData.getCurStep()) {
            case 0: {
                mBinding.stepImgview.setImageResource(R.mipmap.help_01);
                mBinding.stepInfotext.setText(R.string.backset_step1);
                break;
            }
            case 1: {
                mBinding.stepImgview.setImageResource(R.mipmap.help_04);
                mBinding.stepInfotext.setText(R.string.backset_step2);
                break;
            }
            case 2: {
                mBinding.stepImgview.setImageResource(R.mipmap.help_01);
                mBinding.stepInfotext.setText(R.string.backset_step5);
                break;
            }
            case 3:{
                mBinding.stepImgview.setImageResource(R.mipmap.help_02);
                mBinding.stepInfotext.setText(R.string.backset_step3);
                break;
            }
            case 4: {
                mBinding.stepImgview.setImageResource(R.mipmap.help_03);
                mBinding.stepInfotext.setText(R.string.backset_step4);
                // If location is already granted when step 4 opens, the step jumps straight to 5.
                // onResume's exit check only matches step 4, so this screen then stays open until
                // the user taps an exit action.
                if( checkLocationPermissions() == 0 ){
                    viewData.setCurStep(viewData.getCurStep() + 1);
                }
                break;
            }
        }
        // Rebinding pushes the new step into the layout, so views bound to the step or to isSkip
        // update.
        mBinding.setViewData(viewData);
    }

    public void onBatterySettingAction(View view) {
        Intent intent = new Intent();
        // Asks the system to exempt this package from battery optimisation. When the user returns,
        // onResume sees the result and advances from step 1.
        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + mContext.getPackageName()));
        startActivity(intent);
    }

    public void onPopAction(View view) {
        // Without the overlay permission, this opens the permission page and leaves onResume to
        // advance the step later. If the permission is already granted, it advances at once.
        if (!FloatWindowPermissionChecker.checkFloatWindowPermission()) {
            FloatWindowPermissionChecker.tryJumpToPermissonPage(BackgroundSettingActivityV2.this);
        } else {
            onNextPageAction(null);
        }
    }

    public void onPositionAction(View view) {
        if (startType == 1) {
            Intent intent = new Intent(BackgroundSettingActivityV2.this, MainControlActivityNoShop.class);
            startActivity(intent);
        }
        finish();
    }

    public void onLookStepAction(View view) {
        Intent intent = new Intent(BackgroundSettingActivityV2.this, CommonVideoActivity.class);
        intent.putExtra("StartType", 1);
        // The lowercase manufacturer name is the key into the raw JSON help file. An unknown maker
        // falls back to the "qcydefault" object, so the file must contain that key, or optString
        // would be called on null.
        String conPackageName = android.os.Build.MANUFACTURER.toLowerCase();
        InputStream is = getResources().openRawResource(R.raw.qcy_lockhelp);
        JSONObject jsonobject = FileUtils.INSTANCE.readJsonFromInputStream(is);
        JSONObject jsonobject2 = null;
        jsonobject2 = jsonobject.optJSONObject(conPackageName);
        if( jsonobject2 == null ){
            jsonobject2 = jsonobject.optJSONObject("qcydefault");
        }
        // Missing fields in the chosen object reach CommonVideoActivity as empty strings, because
        // optString returns "" when a key is absent.
        intent.putExtra("URL", jsonobject2.optString("videoUrl") );
        intent.putExtra("Title", jsonobject2.optString("title") );
        intent.putExtra("Info", jsonobject2.optString("info") );
        startActivity(intent);
    }

    public void onFinishAction(View view) {
        if (startType == 1) {
            Intent intent = new Intent(BackgroundSettingActivityV2.this, MainControlActivityNoShop.class);
            startActivity(intent);
        }
        finish();
    }

    public void onLaunchAction(View view) {
        // Checks the lowercase manufacturer against six vendor substrings in order and takes the
        // first match. Makers that match none get the generic App info page.
        String conPackageName = android.os.Build.MANUFACTURER.toLowerCase();
        if (conPackageName.contains("huawei")) {
            openHuaweiLaunchSetting();
        } else if (conPackageName.contains("xiaomi")) {
            openXiaomiLaunchSetting();
        } else if (conPackageName.contains("oppo")) {
            openOppoLaunchSetting();
        } else if (conPackageName.contains("vivo")) {
            openVivoLaunchSetting();
        } else if (conPackageName.contains("samsung")) {
            openSansumLaunchSetting();
        } else if (conPackageName.contains("meizu")) {
            openMeizuLaunchSetting();
        } else {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        }
    }

    /**
     * When an AnimationManager animation finishes, this listener hides the animated view with
     * GONE, so it no longer takes up layout space.
     */
    private AnimationManager.AnimationFinishListener animationFinishListener
            = new AnimationManager.AnimationFinishListener() {
        @Override
        public void onAnimationFinish(View view) {
            view.setVisibility(View.GONE);
        }
    };

    private void openHuaweiLaunchSetting() {
        // Picks the settings component by API level: 28 and up, 26–27, 23–25, and 21–22 each map
        // to one entry. Example: API 27 picks the second entry. Below 21 the component stays null.
        final int sdk = Build.VERSION.SDK_INT;
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = null;
            if (sdk >= 28) {
                comp = ComponentName.unflattenFromString("com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity");
            } else if (sdk >= 26) {
                comp = ComponentName.unflattenFromString("com.huawei.systemmanager/.appcontrol.activity.StartupAppControlActivity");
            } else if (sdk >= 23) {
                comp = ComponentName.unflattenFromString("com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity");
            } else if (sdk >= 21) {
                comp = ComponentName.unflattenFromString("com.huawei.systemmanager/com.huawei.permissionmanager.ui.MainActivity");
            }
            intent.setComponent(comp);
            startActivity(intent);
        } catch (Exception ex) {
        }
    }

    private void openXiaomiLaunchSetting() {
        Intent intent = new Intent();
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName("com.miui.securitycenter",
                    "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            startActivity(intent);
        } catch (Exception e) {
            // Falls back to the App info page when the vendor auto-start screen cannot be started.
            // This fallback call is not guarded itself.
            Intent intentTwo = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intentTwo.setData(uri);
            startActivity(intentTwo);
        }
    }

    private void openSansumLaunchSetting() {
        Intent intent = new Intent();
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(android.content.ComponentName.unflattenFromString("com.samsung.android.sm/.app.dashboard.SmartManagerDashBoardActivity"));
            startActivity(intent);
        } catch (Exception e) {
            // The second attempt reuses the same intent, so the NEW_TASK flag carries over. If
            // both components fail, nothing is opened.
            try {
                ComponentName comp = new ComponentName("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.ram.AutoRunActivity");
                intent.setComponent(comp);
                startActivity(intent);
            } catch (Exception eny) {
            }
        }
    }


    private void openMeizuLaunchSetting() {
        Intent intent = new Intent();
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = ComponentName.unflattenFromString("com.meizu.safe/.permission.SmartBGActivity");
            intent.setComponent(comp);
            startActivity(intent);
        } catch (Exception e) {
            // The second component is tried only when the first launch throws. A second failure is
            // swallowed silently.
            try {
                intent.setComponent(ComponentName.unflattenFromString("com.meizu.safe/.permission.PermissionMainActivity"));
                startActivity(intent);
            } catch (Exception ex) {
            }
        }
    }

    private void openVivoLaunchSetting() {
        try {
            // Some models get a tabbed permission screen with tab "1"; the rest get a detail
            // screen reached by an explicit action. For example, a model string containing "Y85A"
            // fails the first test and takes the second branch. Any launch failure falls back to
            // App info.
            if ((Build.MODEL.contains("Y85") && !Build.MODEL.contains("Y85A")) || Build.MODEL.contains("vivo Y53L")) {
                Intent intent = new Intent();
                intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.PurviewTabActivity");
                intent.putExtra("packagename", getPackageName());
                intent.putExtra("tabId", "1");
                startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
                intent.setAction("secure.intent.action.softPermissionDetail");
                intent.putExtra("packagename", getPackageName());
                startActivity(intent);
            }
        } catch (Exception e) {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        }
    }

    private void openOppoLaunchSetting() {
        Intent intent = new Intent();
        try {
            // setFlags replaces every existing flag with NEW_TASK, unlike addFlags used elsewhere
            // in this file.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("packageName", "com.hyst.umidigi");
            intent.setComponent(new ComponentName("com.color.safecenter",
                    "com.color.safecenter.permission.PermissionManagerActivity"));
            startActivity(intent);
        } catch (Exception e) {
            try {
                // The second attempt reuses the intent, so the packageName extra from the first
                // attempt is still attached alongside the new extras. If this attempt also throws,
                // the App info page is opened instead.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("pkg_name", getPackageName());
                intent.putExtra("app_name", getString(R.string.app_name));
                intent.putExtra("class_name", "com.welab.notificationdemo.MainActivity");
                intent.setComponent(new ComponentName("com.coloros.notificationmanager",
                        "com.coloros.notificationmanager.AppDetailPreferenceActivity"));
                startActivity(intent);
            } catch (Exception e2) {
                Intent intentTwo = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intentTwo.setData(uri);
                startActivity(intentTwo);
            }
        }
    }
}
