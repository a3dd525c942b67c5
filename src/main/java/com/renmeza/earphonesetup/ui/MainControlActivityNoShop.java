/*
 * Runs a three-page main screen: device, JPContentFragment content and user, with no shop page. As
 * in the shop variant, the tab bar, view model binding, 60-second edit timeout and red marks work
 * the same way. Here, leaving the device tab exits its edit mode, and Back walks back to the
 * device tab before the task is backgrounded. The screen also asks once to ignore battery
 * optimizations and restarts the BLE scan on every resume.
 */
package com.renmeza.earphonesetup.ui;

import android.arch.lifecycle.ViewModelProviders;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.mob.pushsdk.MobPush;
import com.renmeza.base.BaseActivity;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.adapter.MyFragmentPagerAdapter;
import com.renmeza.earphonesetup.databinding.ActivityDevicelistNoshopBinding;
import com.renmeza.earphonesetup.fragment.ContentFragment;
import com.renmeza.earphonesetup.fragment.ContentFragment2;
import com.renmeza.earphonesetup.fragment.JPContentFragment;
import com.renmeza.earphonesetup.fragment.UserFragment;
import com.renmeza.earphonesetup.manager.BleScanManager;
import com.renmeza.earphonesetup.manager.UserManager;
import com.renmeza.earphonesetup.model.EventBusMessage;
import com.renmeza.earphonesetup.model.UserInfo;
import com.renmeza.earphonesetup.ui.device.DeviceMainFragment;
import com.renmeza.earphonesetup.utils.HTTPApi;
import com.renmeza.earphonesetup.view.MyRadioGroup;
import com.renmeza.utils.BatteryPermissionChecker;
import com.renmeza.utils.LocationPermissionChecker;
import com.renmeza.utils.SPManager;
import com.renmeza.utils.floatwindow.FloatWindowPermissionChecker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MainControlActivityNoShop extends BaseActivity {
    private ActivityDevicelistNoshopBinding mBinding;
    private MainControlViewModel mViewModel;
    /**
     * Here the tab order matches the page order: 0 is device, 1 is content and 2 is user.
     */
    private int mCurrentPosition = 0;
    //设备列表
    private DeviceMainFragment earphoneFragment;
    //其他内容
    private ContentFragment contentFragment;
    /**
     * initViewPager in this class creates only jpcontentFragment. These two fields therefore stay
     * null, and the refresh calls in the tab listener are skipped.
     */
    private ContentFragment2 contentFragment2;
    private JPContentFragment jpcontentFragment;
    //我的
    private UserFragment userFragment;

    private BluetoothAdapter bluetoothAdapter;
    private long lastTime;

    /**
     * Maps the checked tab to a page, leaves device edit mode when moving away, refreshes the
     * chosen page, and then updates the red mark, the pager and the view model index.
     */
    private MyRadioGroup.OnCheckedChangeListener onCheckedChangeListener = new MyRadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(MyRadioGroup MyRadioGroup,
                                     int checkedId) {
            switch (checkedId) {
                case R.id.rb_tab0:
                    mCurrentPosition = 0;
                    earphoneFragment.onResume();
                    break;
                case R.id.rb_tab1:
                    mCurrentPosition = 1;
                    // Leaving the device page exits its edit mode, so edit state does not carry
                    // over to other tabs.
                    earphoneFragment.exitEditModel();
                    if (contentFragment != null) {
                        contentFragment.refreshViewFromNetwork();
                    }
                    if (contentFragment2 != null) {
                        contentFragment2.refreshViewFromNetwork();
                    }
                    break;
                case R.id.rb_tab2:
                    earphoneFragment.exitEditModel();
                    mCurrentPosition = 2;
                    userFragment.refreshUserView();
                    break;
                default:
                    break;
            }
            // Page 2 is the user page here, whose mark is the view model's user flag (3).
            mViewModel.clsRedFlag(mCurrentPosition == 2 ? 3 : mCurrentPosition);
            mBinding.mainPagerview.setCurrentItem(mCurrentPosition, false);
            // The view model keeps the same 0–2 index that the pager shows.
            mViewModel.setCurrentSelectIndex(mCurrentPosition);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewModel = ViewModelProviders.of(this).get(MainControlViewModel.class);
        mBinding = ActivityDevicelistNoshopBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());
        Log.e("OOOOOOOO", "MainController onCreate");
        lastTime = new Date().getTime();

        initView();
        initData();
        initViewPager();
        subscribeUI();
        FloatWindowPermissionChecker.askForFloatWindowPermission(this);
        LocationPermissionChecker.askForLocationPermission(this);

        // "second_bgsetting" is set to true before the battery check. The request is therefore
        // shown at most once, even if the user declines it.
        if (!SPManager.getInstance().getBooleanValueFromSP("second_bgsetting", false)) {
            // 还没设置过
            SPManager.getInstance().setBooleanValueToSP("second_bgsetting", true);
            // When checkBattery returns false, the system request to ignore battery optimizations
            // is opened for this app. The action needs the "package:" data URI built here.
            if (!BatteryPermissionChecker.checkBattery()) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + mContext.getPackageName()));
                startActivity(intent);
            }
        }
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The BLE scan starts here and again in every onResume.
        BleScanManager.getInstance(this).scanBleDevice(true);
        checkLocationPermissions();
    }

    private void subscribeUI() {
        mViewModel.setObservers(this, data -> {
            updateView(data);
        });

    }

    private void updateView(MainControlViewData data) {
        mBinding.setViewData(data);
    }

    @Override
    public void onMessageReceive(EventBusMessage message) {
        switch (message.getCode()) {
            case EventBusMessage.EVENT_LIST_ENTRY_EDIT: {
                // Entering edit mode arms handler message 5 to fire after one minute.
                mHandler.sendEmptyMessageDelayed(5, 60000);
                break;
            }
            case EventBusMessage.EVENT_LIST_EDIT_CHANGE: {
                // Re-arming on each change restarts the minute, so only a minute with no changes
                // ends edit mode.
                mHandler.removeMessages(5);
                mHandler.sendEmptyMessageDelayed(5, 60000);
                break;
            }
            case EventBusMessage.EVENT_REFRESH_FLAGE: {
                Log.e("MainController", message.getValue() + "");
                long value = message.getValue();
                // high byte: tab index, low byte: flag
                int index = (int) ((value & 0xFF00) >> 8);
                int flag = (int) (value & 0xFF);
                Log.e("MainController", index + "; flag=" + flag);
                mViewModel.setRedFlag(index);
                break;
            }
        }
    }

    @Override
    public void handlerManager(Message msg) {
        super.handlerManager(msg);
        // Message 5 fires when the edit timeout armed in onMessageReceive expires.
        if (msg.what == 5) {
            EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_LIST_EXIT_EDIT));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Date currentDate = new Date();
        long nowTime = currentDate.getTime();
        Log.e("OOOOOOOO", "MainController onResume1");
        // dialogShow is a BaseActivity flag and is reset on every resume.
        dialogShow = false;
        if (userFragment != null) {
            userFragment.refreshUserView();
        }
        // The scan restarts on every resume, not only on create.
        BleScanManager.getInstance(this).scanBleDevice(true);
        Log.e("OOOOOOOO", "MainController onResume2");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    private void initData() {
        String userInfo = SPManager.getInstance().getStringValueFromSP("UserInfo");
        // Nothing is done when no user JSON is cached under "UserInfo".
        if (userInfo != null && !userInfo.isEmpty()) {
            UserInfo info = new Gson().fromJson(userInfo, UserInfo.class);
            MobPush.setAlias(info.getAccount());

            Log.e("MainController", "setAlias " + info.getAccount());
            UserManager.getInstance().setUserInfo(info);
            // The cached user is applied at once. The server copy replaces it and the cache only
            // when the response has "data".
            HTTPApi.getUserInfo(info.getUserId(), new HTTPApi.JsonCallback() {
                @Override
                public void onFailure(Call call, int errorCode, String errorMessage) {
                    Log.e("TAG", "apc");
                }

                @Override
                public void onResponse(Call call, JSONObject result) throws IOException {
                    if (result.has("data")) {
                        try {
                            String datainfo = result.getJSONObject("data").toString();
                            UserInfo info = new Gson().fromJson(datainfo, UserInfo.class);
                            UserManager.getInstance().setUserInfo(info);
                            SPManager.getInstance().setStringValueToSP("UserInfo", datainfo);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.e("TAG", "apc success");
                }
            });

        }


    }

    @Override
    public void onBackPressed() {
        // Back works through the layers in order. It first goes back inside the content page if
        // possible. It then returns any other tab to the device tab, then leaves device edit mode.
        // Only after that does it hide everything and background the task.
        if (mCurrentPosition == 1 && jpcontentFragment != null && jpcontentFragment.isCanBack()) {
            jpcontentFragment.goBack();
        } else {
            if (mCurrentPosition != 0) {
                // Checking rb_tab0 through the tab bar runs the listener, which switches the page
                // and resets mCurrentPosition to 0.
                mBinding.rgMainTab.check(R.id.rb_tab0);
            } else {
                if (earphoneFragment.isEditMode()) {
                    earphoneFragment.exitEditModel();
                } else {
                    EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_HIDE_ALL));
                    moveTaskToBack(true);
                }
            }
        }

    }

   private void initView() {
        mBinding.rgMainTab.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    private void initViewPager() {
        List<Fragment> fragmentList = new ArrayList<Fragment>();
        earphoneFragment = new DeviceMainFragment();
        fragmentList.add(earphoneFragment);
        jpcontentFragment = new JPContentFragment();
        fragmentList.add(jpcontentFragment);
        userFragment = new UserFragment();
        fragmentList.add(userFragment);
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
        mBinding.mainPagerview.setAdapter(adapter);
        // With three pages and a limit of 2, every page stays in range of whichever page is shown.
        mBinding.mainPagerview.setOffscreenPageLimit(2);
        mBinding.mainPagerview.setCurrentItem(0, false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mBinding.mainPagerview.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int i, int i1, int i2, int i3) {
                }
            });
        }


    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A re-delivered intent always brings the device page back, and the tab bar is checked to
        // match.
        mBinding.mainPagerview.setCurrentItem(0, false);
        mBinding.rgMainTab.check(R.id.rb_tab0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
