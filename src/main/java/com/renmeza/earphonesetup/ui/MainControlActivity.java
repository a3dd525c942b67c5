/*
 * Hosts the main screen as a ViewPager of four fragments: device, a content page chosen by
 * language, shop and user. A MyRadioGroup tab bar switches between them. Each tab change clears
 * that page's red mark and records the selected index in MainControlViewModel. The view model's
 * MainControlViewData is observed and bound to the layout. EventBus messages arm a 60-second
 * handler timeout that broadcasts EVENT_LIST_EXIT_EDIT, or set a tab's red mark. On create the
 * activity also restores the cached user, refreshes it from the server, asks for float-window and
 * location permissions, and starts a BLE scan.
 */
package com.renmeza.earphonesetup.ui;

import android.arch.lifecycle.ViewModelProviders;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.mob.pushsdk.MobPush;
import com.renmeza.base.BaseActivity;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.adapter.MyFragmentPagerAdapter;
import com.renmeza.earphonesetup.databinding.ActivityDevicelistBinding;
import com.renmeza.earphonesetup.fragment.ContentFragment;
import com.renmeza.earphonesetup.fragment.ContentFragment2;
import com.renmeza.earphonesetup.fragment.JPContentFragment;
import com.renmeza.earphonesetup.fragment.TmallShopFragment;
import com.renmeza.earphonesetup.fragment.UserFragment;
import com.renmeza.earphonesetup.manager.BleScanManager;
import com.renmeza.earphonesetup.manager.UserManager;
import com.renmeza.earphonesetup.model.EventBusMessage;
import com.renmeza.earphonesetup.model.UserInfo;
import com.renmeza.earphonesetup.ui.device.DeviceMainFragment;
import com.renmeza.earphonesetup.utils.HTTPApi;
import com.renmeza.earphonesetup.view.MyRadioGroup;
import com.renmeza.utils.LocationPermissionChecker;
import com.renmeza.utils.SPManager;
import com.renmeza.utils.floatwindow.FloatWindowPermissionChecker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MainControlActivity extends BaseActivity {
    private ActivityDevicelistBinding mBinding;
    private MainControlViewModel mViewModel;
    /**
     * This is the pager index, which differs from the tab order. rb_tab2 sets 3 and rb_tab3 sets 2
     * because initViewPager adds the shop page before the user page.
     */
    private int mCurrentPosition = 0;
    //设备列表
    private DeviceMainFragment earphoneFragment;
    //其他内容
    private ContentFragment contentFragment;
    /**
     * initViewPager creates only one of contentFragment, contentFragment2 and jpcontentFragment,
     * chosen by language. The other two stay null, which is why every use of them is null-checked.
     */
    private ContentFragment2 contentFragment2;
    private JPContentFragment jpcontentFragment;
    //商城
    private TmallShopFragment shopFragment;
    //我的
    private UserFragment userFragment;

    private BluetoothAdapter bluetoothAdapter;
    private long lastTime;

    /**
     * Maps the checked tab to a pager index and refreshes that page. It then clears the page's red
     * mark, switches the pager without animation and reports the index to the view model.
     */
    private MyRadioGroup.OnCheckedChangeListener onCheckedChangeListener = new MyRadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(MyRadioGroup MyRadioGroup,
                                     int checkedId) {
            switch (checkedId) {
                case R.id.rb_tab0:
                    mCurrentPosition = 0;
                    // The fragment's onResume is called directly, so the device page re-runs its
                    // resume work each time its tab is chosen.
                    earphoneFragment.onResume();
                    break;
                case R.id.rb_tab1:
                    mCurrentPosition = 1;
                    if (contentFragment != null) {
                        contentFragment.refreshViewFromNetwork();
                    }
                    if (contentFragment2 != null) {
                        contentFragment2.refreshViewFromNetwork();
                    }
                    break;
                case R.id.rb_tab2:
                    mCurrentPosition = 3;
                    userFragment.refreshUserView();
                    break;
                case R.id.rb_tab3:
                    // The shop page gets no refresh on selection.
                    mCurrentPosition = 2;
                    break;
                default:
                    break;
            }
            // The mark is cleared by pager index, so choosing rb_tab2 clears mark 3 and choosing
            // rb_tab3 clears mark 2.
            mViewModel.clsRedFlag(mCurrentPosition);
            mBinding.mainPagerview.setCurrentItem(mCurrentPosition, false);
            mViewModel.setCurrentSelectIndex(mCurrentPosition);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewModelProviders scopes the view model to this activity, so it survives configuration
        // changes.
        mViewModel = ViewModelProviders.of(this).get(MainControlViewModel.class);
        mBinding = ActivityDevicelistBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());

        Log.e("OOOOOOOO", "MainController onCreate");
        lastTime = new Date().getTime();

        // The listener set in initView uses the fragment fields that initViewPager creates, so a
        // tab tap is safe only after both have run.
        initView();
        initData();
        initViewPager();
        subscribeUI();

        FloatWindowPermissionChecker.askForFloatWindowPermission(this);
        LocationPermissionChecker.askForLocationPermission(this);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Starts a BLE scan through the shared BleScanManager instance.
        BleScanManager.getInstance(this).scanBleDevice(true);
    }

    private void subscribeUI() {
        // Each MainControlViewData the view model emits is bound to the layout through data
        // binding.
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
            // Entering edit mode arms handler message 5 to fire after 60000 ms.
            case EventBusMessage.EVENT_LIST_ENTRY_EDIT: {
                mHandler.sendEmptyMessageDelayed(5, 60000);
                break;
            }
            case EventBusMessage.EVENT_LIST_EDIT_CHANGE: {
                // Each edit change removes the pending message and re-arms it. Edit mode therefore
                // times out only after a full minute with no changes.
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
        // Message 5 is the edit timeout armed in onMessageReceive. It broadcasts
        // EVENT_LIST_EXIT_EDIT to the subscribers.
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
        // userFragment is null only before initViewPager has run. After that, the user page is
        // refreshed on every resume.
        if (userFragment != null) {
            userFragment.refreshUserView();
        }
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
        // The user is cached as JSON under "UserInfo". When the value is missing or empty, no
        // alias is set and no server request is made.
        String userInfo = SPManager.getInstance().getStringValueFromSP("UserInfo");
        if (userInfo != null && !userInfo.isEmpty()) {
            UserInfo info = new Gson().fromJson(userInfo, UserInfo.class);
            // The push alias comes from the cached account, so it is set without waiting for the
            // network.
            MobPush.setAlias(info.getAccount());

            Log.e("MainController", "setAlias " + info.getAccount());
            UserManager.getInstance().setUserInfo(info);
            // The cached user is applied first. It is replaced by the server copy only when the
            // response contains "data".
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
                            // The raw "data" JSON is stored, so the next launch parses it with the
                            // same Gson call as above.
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
        // Back first steps back within the content or shop page when that page reports isCanBack.
        // Otherwise it posts EVENT_HIDE_ALL and moves the task to the background instead of
        // finishing the activity.
        if (mCurrentPosition == 1 && jpcontentFragment != null && jpcontentFragment.isCanBack()) {
            jpcontentFragment.goBack();
        } else if (mCurrentPosition == 2 && shopFragment != null && shopFragment.isCanBack()) {
            shopFragment.goBack();
        } else {
            EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_HIDE_ALL));
            moveTaskToBack(true);
        }
    }

    private void initView() {

        mBinding.rgMainTab.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    private void initViewPager() {
        List<Fragment> fragmentList = new ArrayList<Fragment>();
        earphoneFragment = new DeviceMainFragment();
        fragmentList.add(earphoneFragment);
        // Language decides page 1: "zh" gives ContentFragment, "it", "es" or "fr" give
        // ContentFragment2, and any other language, such as "ja" or "en", gives JPContentFragment.
        String lang = Locale.getDefault().getLanguage();
        if (lang.contains("zh")) {
            contentFragment = new ContentFragment();
            fragmentList.add(contentFragment);
        } else if (lang.contains("it") || lang.contains("es") || lang.contains("fr")) {
            contentFragment2 = new ContentFragment2();
            fragmentList.add(contentFragment2);
        } else {
            jpcontentFragment = new JPContentFragment();
            fragmentList.add(jpcontentFragment);
        }
        shopFragment = new TmallShopFragment();
        fragmentList.add(shopFragment);
        userFragment = new UserFragment();
        fragmentList.add(userFragment);
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
        mBinding.mainPagerview.setAdapter(adapter);
        // With four pages and a limit of 2, pages more than two positions from the current one may
        // be released. For example, page 3 is outside that range while page 0 is shown.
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
        // The page is reset and rb_tab0 is checked, which keeps the tab bar matched to the device
        // page shown.
        mBinding.mainPagerview.setCurrentItem(0, false);
        mBinding.rgMainTab.check(R.id.rb_tab0);
    }
}
