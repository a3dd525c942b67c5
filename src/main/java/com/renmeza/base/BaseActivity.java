/*
 * Gives every subclass activity shared setup. onCreate stores screen metrics once per process,
 * styles the system bars, inflates the layout returned by getLayoutID, launches
 * ServiceLaunchActivity when the stored isShowWindow flag allows it, and registers with EventBus;
 * onDestroy undoes the registration. Bus messages reach mesReceive on the main thread: web-open
 * events start WebviewActivity, hide-all events finish the activity, and the rest go to the
 * onMessageReceive hook. A weakly bound handler forwards messages to handlerManager. Location
 * permission requests use code 1001 and Bluetooth enable prompts use 103, and each comes back
 * through its result callback.
 */
package com.renmeza.base;

import android.Manifest;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.hyst.umidigi.R;
import com.renmeza.earphonesetup.ServiceLaunchActivity;
import com.renmeza.earphonesetup.activity.WebviewActivity;
import com.renmeza.earphonesetup.manager.BleScanManager;
import com.renmeza.earphonesetup.model.EventBusMessage;
import com.renmeza.earphonesetup.utils.DialogUtilsV2;
import com.renmeza.earphonesetup.utils.LanguageUtil;
import com.renmeza.utils.SPManager;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Declares no abstract methods; subclasses customize it by overriding getLayoutID, handlerManager
 * and onMessageReceive.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Limits the escalating dialogs in checkLocationPermissions for this instance: 1 allows the
     * explanation dialog, 0 the settings dialog, and below 0 neither.
     */
    private int permissionShowCount=1;
    /**
     * Static and shared by every instance; this class only ever sets it to false, in onPause and
     * onDestroy.
     */
    public static  boolean windowNoShow = false;
    /**
     * Filled by the first onCreate in the process and then reused, so they keep the default
     * display's pixel size from that moment even after a rotation.
     */
    public static int SCREEN_WIDTH, SCREEN_HEIGHT;
    public static float SCREEN_DENSITY;
    /**
     * Created in onCreate, so it uses the main thread's looper; messages sent to it reach
     * handlerManager while this activity is still reachable.
     */
    protected Handler mHandler;
    protected Context mContext;
    protected ProgressDialog progressDialog;
    /**
     * Holds the savedInstanceState given to onCreate so subclasses can read it later; it is null
     * on a fresh start.
     */
    public Bundle s;
    public static boolean dialogShow = false;
    /**
     * Last web-open event acted on. It is held weakly and shared across instances, so one event
     * object delivered to several registered activities opens only one WebviewActivity.
     */
    private static WeakReference<EventBusMessage> lastWebMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.s =  savedInstanceState;

        // Both values being zero means nothing has been measured yet in this process.
        if (SCREEN_WIDTH == 0 && SCREEN_HEIGHT == 0) {
            WindowManager wm = this.getWindowManager();
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            SCREEN_DENSITY = dm.density;
            SCREEN_WIDTH = dm.widthPixels;
            SCREEN_HEIGHT = dm.heightPixels;
        }

        mContext = this;
        mHandler = new MyHandler(this);

        setStatusBarColor();

        // -1 is the default from getLayoutID; subclasses that return it must call setContentView
        // themselves.
        if (getLayoutID() != -1) {
            setContentView(getLayoutID());
        }
        // The flag defaults to true when it was never stored, so ServiceLaunchActivity starts on
        // every creation unless false was saved.
        boolean isWindow = SPManager.getInstance().getBooleanValueFromSP("isShowWindow",true);
       if(isWindow){

               startWindow();
      }

        // Paired with unregister in onDestroy. EventBus throws if the same object is registered
        // twice, so subclasses must not register again.
        EventBus.getDefault().register(this);
    }


    /**
     * Asks for coarse and fine location together under code 1001, which onRequestPermissionsResult
     * handles. It uses the framework method, which exists from API 23.
     */
    public void requestLocationPermission() {
        // Request permission. It's possible this can be auto answered if device policy
        // sets the permission in a given state or the user denied the permission
        // previously and checked "Never ask again".
        requestPermissions(
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION},
                1001);
    }


    /**
     * Handles only code 1001. Every result starts a BLE scan, granted or not. Until the
     * hasPermission flag is stored, a denial that still allows a rationale (state 1) brings up a
     * dialog offering to ask again. Pressing its go button stores the flag and re-requests, and
     * the early return then suppresses the dialog on later results.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        if (requestCode != 1001) {
            super.onRequestPermissionsResult(requestCode,permissions,grantResults);
            return;
        }


        boolean hasPermission = SPManager.getInstance().getBooleanValueFromSP("hasPermission",false);
        // The scan starts before the permission outcome is examined.
        BleScanManager.getInstance(BaseActivity.this).scanBleDevice(true);
        if (hasPermission) {
            return;
        }

        // When checkLocationPermissions returns 2, it has already shown one of its own dialogs.
        if (checkLocationPermissions() == 1) {
            //用户点击了拒绝
            DialogUtilsV2.createMessageDialog(this, getString(R.string.common_tip), getString(R.string.dialog_premission_ditalmsg), getString(R.string.dialog_permission_go), getString(R.string.dialog_cancel),  new DialogUtilsV2.CommonDialogListener() {
                @Override
                public boolean onOk() {
                    SPManager.getInstance().setBooleanValueToSP("hasPermission",true);
                    requestLocationPermission();
                    return true;
                }

                @Override
                public boolean onCancel() {
                    return true;
                }
            }).show();
        }
    }

    /**
     * Checks only ACCESS_COARSE_LOCATION. It returns 0 when that permission is granted or the
     * rationale lookup throws, 1 when the system would show a rationale (an earlier denial without
     * never-ask-again), and 2 when no rationale is offered, which covers both a first request and
     * a permanent denial. For state 2 it also steps permissionShowCount down: starting from 1, the
     * first such call shows a dialog that re-requests, the second shows one that opens app
     * settings, and later calls show nothing.
     */
    public int checkLocationPermissions() {
        int permissionCheck ;
        int state = 0;
                permissionCheck= ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION);   //权限检测，若已允许PERMISSION_GRANTED，若拒绝PERMISSION_DENIED
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                    try {

                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            state = 1;
                        } else {
                            state = 2;
                        }
                    }catch (IllegalArgumentException e){
                        // Falls back to 0, so no dialog follows.
                        state = 0;
                    }

                }

        if (state == 2) {
            if(permissionShowCount > 0) {
                permissionShowCount --;
                Log.e("LoginActivity", "需要授权：");

                DialogUtilsV2.createMessageDialog(this, getString(R.string.dialog_premission_title), getString(R.string.alert_permissions_message), getString(R.string.dialog_permission_go), getString(R.string.dialog_cancel), false, false, new DialogUtilsV2.CommonDialogListener() {
                    @Override
                    public boolean onOk() {
                        requestLocationPermission();
                        return true;
                    }

                    @Override
                    public boolean onCancel() {
                        return true;
                    }
                }).show();
            }else if(permissionShowCount == 0){
                permissionShowCount --;
                DialogUtilsV2.createMessageDialog(this, getString(R.string.dialog_premission_title), getString(R.string.dialog_locationsetting), getString(R.string.dialog_permission_go), getString(R.string.dialog_cancel), false, false, new DialogUtilsV2.CommonDialogListener() {
                    @Override
                    public boolean onOk() {
                        toApplicationInfo();
                        return true;
                    }

                    @Override
                    public boolean onCancel() {
                        return true;
                    }
                }).show();

            }
            // shouldShowRequestPermissionRationale returned false
        }
        return state;
    }


       /**
        * Opens the system details page for this package, where the user can grant permissions by
        * hand; NEW_TASK lets it start as its own task.
        */
       public void toApplicationInfo() {
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(localIntent);
    }


    /**
     * 動作：启动ServiceLaunchActivity
     */
    private void startWindow() {

        Intent intent = new Intent(BaseActivity.this, ServiceLaunchActivity.class);

        // Asks for a separate task that is kept out of the recent-apps list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);

    }

    // 子类重写返回布局ID，-1表示不设置布局
    public int getLayoutID() {
        return -1;
    }

    /**
     * Hook for every message except web-open events. mesReceive has already called finish for
     * EVENT_HIDE_ALL before calling this, so overrides still receive hide-all messages after
     * finish was requested.
     */
    protected void onMessageReceive(EventBusMessage message) {
        if (message.getCode() == EventBusMessage.EVENT_HIDE_ALL) {
            finish();
        }
    }

    /**
     * Runs on the main thread for each EventBusMessage posted while this activity is registered.
     * The obj of a web-open event must be a JSONObject; its title and url entries become the Title
     * and url extras, and the event is consumed here without reaching onMessageReceive.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void mesReceive(EventBusMessage message) {
        if(message.getCode()==EventBusMessage.EVENT_OPEN_WEBVIEW){
            // Identity check: each registered activity receives the same event object, and only
            // the first delivery launches the page.
            if (lastWebMessage != null && lastWebMessage.get() == message) {
                return;
            }
            lastWebMessage = new WeakReference<>(message);
            Intent intent = new Intent(mContext, WebviewActivity.class);

            JSONObject js = (JSONObject) message.getObj();
            intent.putExtra("Title",js.optString("title"));
            intent.putExtra("url",js.optString("url"));
            startActivity(intent);
            return;
        }
        if(message.getCode()== EventBusMessage.EVENT_HIDE_ALL){
            finish();
        }
        onMessageReceive(message);

    }


    /**
     * 定义一个静态HandleManager
     */
    protected static class MyHandler extends Handler {
        /**
         * Weak, so queued messages cannot keep a destroyed activity from being collected; once it
         * is gone, messages are dropped without action.
         */
        private WeakReference<BaseActivity> mActivity;

        public MyHandler(BaseActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mActivity != null && mActivity.get() != null) {
                mActivity.get().handlerManager(msg);
            }
        }
    }

    // 子类重写，
    public void handlerManager(Message msg) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        windowNoShow = false;
    }

    @Override
    protected void onDestroy() {
        // The loading dialog is dismissed before super.onDestroy so it is not left attached to a
        // window that is being torn down.
        hideLoadingProgressView();
        super.onDestroy();
        windowNoShow = false;
        Log.e("ReadWrite", "onDestory " + windowNoShow);
        // Without this, the bus would keep delivering to, and referencing, the destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 设置状态栏透明
     */
    public void setStatusBarColor() {
        // From API 23, content is laid out behind a transparent status bar with dark icons, and
        // the navigation bar is painted white with the light-navigation flag. Older versions only
        // clear translucent navigation.
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //设置全透明，解决白色看不清问题，黑色也可以
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(option);

            //由窗口绘制系统栏背景
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.WHITE);
            //导航栏使用浅色样式
            int visibility = getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            getWindow().getDecorView().setSystemUiVisibility(visibility);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

    }


    /**
     * 语言切换
     * @param newBase
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so it relies on SPManager being initialized, which
        // MyApplication.onCreate does before any activity exists. A non-empty stored language
        // wraps the context through LanguageUtil; null or empty keeps the unwrapped context.
        String language = SPManager.getInstance().getStringValueFromSP("UserSettingLanuage");
        if (language != null && !language.isEmpty()) {
            super.attachBaseContext(LanguageUtil.attachBaseContext(newBase, language));
        } else {
            super.attachBaseContext(newBase);
        }
    }


    /**
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 103 is the code onBluetoothStateChanged uses; every other code is passed to super.
        if (requestCode == 103) {
            onBluetoothStateChanged(resultCode == RESULT_OK);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Null and true do nothing. False relaunches the system enable-Bluetooth prompt with code 103,
     * so each refusal brings the prompt back until Bluetooth is on.
     */
    private void onBluetoothStateChanged(Boolean state) {
        if (state == null) return;
        if (!state) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, 103);
        }
    }

    protected void showNetworkErrorDialog() {

        // Shows the no-network message; both callbacks only return true.
        DialogUtilsV2.createMessageDialog(this, getString(R.string.dialog_error_net), getString(R.string.dialog_nonetwork), null, null, new DialogUtilsV2.CommonDialogListener() {
            @Override
            public boolean onCancel() {
                return true;
            }

            @Override
            public boolean onOk() {
                return true;
            }
        }).show();

    }


    protected void showLoadingProgressView() {
        // A new dialog is built only when none exists or the previous one is no longer showing, so
        // repeated calls during loading do not stack dialogs.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(getString(R.string.dialog_loading));
            progressDialog.show();
        }
    }

    protected void hideLoadingProgressView() {
        // The reference is kept after dismissing; the next show call replaces it because it is no
        // longer showing.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }


    /**
     * Turns both the text and the hint red; MyTextWatcher puts the original colors back on the
     * next edit.
     */
    protected void setEditError(EditText eT) {
        eT.setTextColor(Color.RED);
        eT.setHintTextColor(Color.RED);
    }

    /**
     * 动作：编辑框颜色变化监听
     *
     */
    public class MyTextWatcher implements TextWatcher {
        private EditText eT;
        private int textColor, hintColor;
        /**
         * Must be built before setEditError runs, because it records the field's current default
         * colors as the ones to restore.
         */
        public MyTextWatcher(EditText eT) {
            this.eT = eT;
            this.textColor = this.eT.getTextColors().getDefaultColor();
            this.hintColor = this.eT.getHintTextColors().getDefaultColor();

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Restores the colors on every change, not only the first.
            this.eT.setTextColor(textColor);
            this.eT.setHintTextColor(hintColor);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
    /**
     * 关闭软键盘的方法
     */
    public Boolean hideInputMethod(View view) {
        // Returns true for a null view, false when no input method service exists, and otherwise
        // the result of hideSoftInputFromWindow.
        if (view == null) return true;
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
            return imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        return false;
    }
}
