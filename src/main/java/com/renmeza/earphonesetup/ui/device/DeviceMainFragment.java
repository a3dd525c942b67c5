/*
 * Drives the home screen that lists bound earphones, shows tips for closed Bluetooth, location and
 * float-window settings, and offers a sector menu for music control. Device rows come from
 * EarphoneListManager's observer, while status text and tip flags come from
 * DeviceMainFragmentViewModel through DeviceMainFragmentViewData bound to the layout. Each
 * device's online level is kept in its Devicebind: EventBus messages from BLE scanning and
 * connection set it, and a 10-second handler loop, started in onResume and stopped in onPause,
 * lowers devices that have gone quiet. The same loop watches whether music is playing and spins
 * the menu icon while it is.
 */
package com.renmeza.earphonesetup.ui.device;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;

import com.renmeza.base.MyApplication;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.activity.AddDeviceActivity;
import com.renmeza.earphonesetup.activity.AddDeviceVirtualActivity;
import com.renmeza.earphonesetup.adapter.DeviceListAdapter;
import com.renmeza.earphonesetup.databinding.FragmentDeviceV2Binding;
import com.renmeza.earphonesetup.manager.AnimationManager;
import com.renmeza.earphonesetup.manager.ClassisBluetoothManager;
import com.renmeza.earphonesetup.manager.EarphoneListManager;
import com.renmeza.earphonesetup.manager.QCYConnectManager;
import com.renmeza.earphonesetup.model.Devicebind;
import com.renmeza.earphonesetup.model.EventBusMessage;
import com.renmeza.earphonesetup.ui.content.MoreVideoActivity;
import com.renmeza.earphonesetup.utils.ClassicBtUtil;
import com.renmeza.earphonesetup.utils.DialogUtilsV2;
import com.renmeza.utils.LocationPermissionChecker;
import com.renmeza.utils.MusicControlUtils;
import com.renmeza.utils.floatwindow.FloatWindowPermissionChecker;
import com.rance.library.ButtonData;
import com.rance.library.ButtonEventListener;
import com.rance.library.SectorMenuButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * v2版 首页
 */
public class DeviceMainFragment extends Fragment {


    /**
     * Scoped to this fragment by ViewModelProviders in onCreate; holds the tip flags and header
     * text the layout binds to.
     */
    private DeviceMainFragmentViewModel mViewModel;

    private AnimationManager animationManager;
    private FragmentDeviceV2Binding mBinding;
    /**
     * Set in onCreateView; the EventBus handlers and the handler loop use it directly, so they
     * rely on the view having been created.
     */
    private DeviceListAdapter mAdapter;
    /**
     * Shared by the Bluetooth-opening spinner and the music play/pause spinner; EVENT_BLUETOOTH_ON
     * dismisses and clears it, while hideLoadingProgressView only dismisses it.
     */
    private ProgressDialog progressDialog;
    private ProgressDialog loadProgress;
    private boolean isExitEdit;
    private long touchDownTime;

    private Animation musicRollAnimation;//唱片动画

    /**
     * BLE MAC to wall-clock millis of the latest advertisement seen by qcyBleFound;
     * checkConnectStatus uses it to give a level-1 device 10 seconds of grace before marking it
     * offline.
     */
    private HashMap<String, Long> lastScanTime = new HashMap<>();

    private MyHandler myHandler;

    /**
     * Last music state seen by checkMusicStatus, so the roll animation starts and stops only on a
     * change rather than on every poll.
     */
    private boolean isMusicActivity;

    /**
     * Callable before onCreateView: reports false while no adapter exists.
     */
    public boolean isEditMode() {
        if (mAdapter != null) {
            return mAdapter.isEditMode();
        }
        return false;
    }

    public void exitEditModel() {
        if (mAdapter != null) {
            mAdapter.setEditMode(false);
        }
    }

    /**
     * Reconciles each bound device's online level with the classic Bluetooth link and returns true
     * when any level changed, so callers can refresh the list only then. This pass never lowers
     * level 2; for a JL device at level 2 it requests a battery read each time. Example: a level-1
     * device with no classic link whose last scan was 4 s ago stays 1; at 12 s it drops to 0; with
     * no scan recorded at all it drops to 0 at once.
     */
    private boolean checkConnectStatus() {
        boolean isChanged = false;
        HashMap<String, Devicebind> list = EarphoneListManager.getInstance().getDevicemap();
        if (list != null) {
            // One timestamp for the whole pass, so every device is measured against the same
            // moment.
            long nowTime = new Date().getTime();
            Collection<Devicebind> collection = list.values();
            for (Devicebind item : collection) {
                Log.e("DeviceMainFragment", "checkConnectStatus--------" + item.getOnline());
                if (item.getOnline() == 2) {
                    if (item.isJLDevice()) {
                        QCYConnectManager.getInstance(MyApplication.getContext()).readBattery(item.getBleMac());
                    }
                }
                // A classic link on either the main MAC or the other MAC counts as connected.
                boolean isClassicConnected = ClassicBtUtil.isClassicBtConnected(item.getMac(),
                        ClassisBluetoothManager.getInstance().getmBluetoothAdapter())
                        || ClassicBtUtil.isClassicBtConnected(item.getOtherMac(),
                        ClassisBluetoothManager.getInstance().getmBluetoothAdapter());
                if (isClassicConnected) {
                    // Raises 0 to 1 but leaves 2 alone, so a live BLE link is kept.
                    if (item.getOnline() < 1) {
                        Log.e("MainFragment", item.getBleMac() + "; 33onLine=1");
                        item.setOnline(1);
                        isChanged = true;
                    }
                } else {
                    if (item.getOnline() == 1) {
                        Long lastTime = lastScanTime.get(item.getBleMac());

                        // With no recorded scan the device goes offline at once; continue also
                        // skips the time test, which would unbox a null Long.
                        if (lastTime == null) {
                            item.setOnline(0);
                            isChanged = true;
                            continue;
                        }
                        if ((nowTime - lastTime) > 10 * 1000) {
                            item.setOnline(0);
                            isChanged = true;
                        }
                    }
                }
            }
        }
        return isChanged;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewModel = ViewModelProviders.of(this).get(DeviceMainFragmentViewModel.class);

        // Registration spans onCreate to onDestroy, which is longer than the view's life.
        EventBus.getDefault().register(this);
        // Created here so it exists before onResume first queues the status poll on it.
        myHandler = new MyHandler(this);
    }


    /**
     * Called from EarphoneListManager's observer with the full device map; rows are rebuilt from
     * the map values, so their order follows the HashMap, and resetValue refreshes the empty flag
     * and device count text.
     */
    private void updateView(HashMap<String, Devicebind> map) {
        ArrayList<Devicebind> list = new ArrayList<>(map.values());
        mAdapter.setItemDetails(list);
        mViewModel.resetValue();
        Log.e("DeviceMainFragment", "viewData=" + map.size());
    }


    @Override
    public void onDestroy() {
        // Dismisses any spinner before its window goes away.
        hideLoadingProgressView();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (myHandler != null) {
            // A null token drops every pending message and posted Runnable, including the delayed
            // music checks and dialog, so none of them runs after destruction.
            myHandler.removeCallbacksAndMessages(null);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mBinding = FragmentDeviceV2Binding.inflate(inflater, container, false);
        // Observers use the view lifecycle owner, so they stop with the view and are registered
        // again on each onCreateView.
        subscribeUI();
        mBinding.bluetoothToolview.setOnClickListener(v -> {
            // The spinner stays up until EVENT_BLUETOOTH_ON arrives and dismisses it.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getString(R.string.dialog_bluetooth_opening));
            progressDialog.show();
            ClassisBluetoothManager.getInstance().openBluetooth();
        });
        mBinding.gpsEnableLayout.setOnClickListener(v -> {
            Intent gpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // Request code 2100 is matched in onActivityResult to recheck the tips when the user
            // returns.
            startActivityForResult(gpsIntent, 2100);
        });
        mBinding.flowwindowToolview.setOnClickListener(v -> {
            FloatWindowPermissionChecker.tryJumpToPermissonPage(getContext());
        });
        // Explicit reference for the anonymous observer, where this would mean the observer
        // itself.
        final DeviceMainFragment fragment = this;
        EarphoneListManager.getInstance().setObservers(getViewLifecycleOwner(), new Observer<HashMap<String, Devicebind>>() {
            @Override
            public void onChanged(HashMap<String, Devicebind> stringDevicebindHashMap) {
                fragment.updateView(stringDevicebindHashMap);
            }
        });
        // Tapping empty space leaves edit mode.
        mBinding.rootView.setOnClickListener(v -> {
            mAdapter.setEditMode(false);
        });
        mAdapter = new DeviceListAdapter(getContext());
        mBinding.deviceListview.setAdapter(mAdapter);
        mBinding.deviceListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                mAdapter.setEditMode(true);
                // Returning false reports the long click as not consumed.
                return false;
            }
        });

        String manufacturer = Build.MANUFACTURER.toLowerCase();

        mBinding.adddeviceNodevice.setOnClickListener(v -> {
            openAddDeviceActivity();
        });
        mBinding.addBtn.setOnClickListener(v -> {
            openAddDeviceActivity();
        });
        // Without earphones, the earphone picture opens the virtual earphone, the only caller of
        // openvirtualActivity.
        mBinding.nodeviceImg.setOnClickListener(v -> openvirtualActivity());
        mBinding.virtualTip.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), MoreVideoActivity.class);
            getContext().startActivity(intent);
        });

        // Sets the first tip flags before the view is shown.
        checkTipStatus();
        initSectorMenuButton();
        return mBinding.getRoot();
    }

    private void openvirtualActivity() {
        Intent addIntent = new Intent(getContext(), AddDeviceVirtualActivity.class);
        startActivity(addIntent);
    }

    private void openAddDeviceActivity() {
        Intent addIntent = new Intent(getContext(), AddDeviceActivity.class);
        startActivity(addIntent);
    }

    /**
     * Only the first closed item in the order Bluetooth, location, float window is reported as
     * closed; later ones are forced to true. Example: Bluetooth on and location off gives
     * Bluetooth true, GPS false and float window true, whatever the float permission is.
     */
    private void checkTipStatus() {
        boolean isGPSOpen = LocationPermissionChecker.checkLocationPermission(getContext());
        boolean isBleOpen = ClassisBluetoothManager.getInstance().isBluetoothEnable();
        boolean isFlowOpen = FloatWindowPermissionChecker.checkFloatWindowPermission();
        if (mViewModel != null) {
            mViewModel.setBluetoothStatus(isBleOpen);

            if (isBleOpen) {
                mViewModel.setGpsStatus(isGPSOpen);
                if (isGPSOpen) {
                    mViewModel.setFlowwindowStatus(isFlowOpen);
                } else {
                    mViewModel.setFlowwindowStatus(true);
                }
            } else {
                mViewModel.setGpsStatus(true);
                mViewModel.setFlowwindowStatus(true);
            }
            // The setters use postValue, which delivers later on the main thread, while resetValue
            // uses setValue and delivers at once; all carry the same mViewData object, so the
            // first delivery already holds all three flags.
            mViewModel.resetValue();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Its return value is not needed here because the list is refreshed below in every case.
        checkConnectStatus();
        checkMusicStatus();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        if (myHandler != null) {
            // Removing first keeps a single polling chain even if onResume runs again before the
            // message fires.
            myHandler.removeMessages(27);
            myHandler.sendEmptyMessageDelayed(27, 10 * 1000);
        }
        checkTipStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen drops edit mode.
        if (mAdapter.isEditMode()) {
            mAdapter.setEditMode(false);
        }
        if (myHandler != null) {
            // Stops the 10-second polling loop while in the background; onResume restarts it.
            myHandler.removeMessages(27);
        }
    }

    private void subscribeUI() {
        final DeviceMainFragment fragment = this;
        mViewModel.setObservers(getViewLifecycleOwner(), new Observer<DeviceMainFragmentViewData>() {
            @Override
            public void onChanged(DeviceMainFragmentViewData deviceMainFragmentViewData) {
                fragment.updateData(deviceMainFragmentViewData);
            }
        });
    }

    private void updateData(DeviceMainFragmentViewData data) {
        // Data binding re-evaluates the layout expressions against the shared view data object.
        mBinding.setViewData(data);
    }

    //--EventBus------
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageReceive(EventBusMessage message) {
        // ThreadMode.MAIN delivers on the UI thread, so the adapter and dialogs are touched
        // directly. Online levels set here: 2 on BLE connect, and 1 on BLE disconnect followed by
        // checkConnectStatus, which may drop it to 0 when there is no classic link and the last
        // scan is over 10 s old or absent.
        switch (message.getCode()) {
            case EventBusMessage.EVENT_QCYBLE_FOUND: {
                String mac = message.getMessage();
                message.getValue();
                // The event object carries the raw advertisement bytes that Devicebind parses.
                byte[] data = (byte[]) message.getObj();
                qcyBleFound(mac, data);
            }
            break;
            case EventBusMessage.EVENT_BLE_ON_NOTIFY_BATTERY: {
                mAdapter.notifyDataSetChanged();
            }
            break;
            case EventBusMessage.EVENT_BLUETOOTH_ON: {
                checkTipStatus();

                // Clears the Bluetooth-opening spinner started from the Bluetooth tip.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
            break;
            case EventBusMessage.EVENT_BLUETOOTH_OFF:
                checkTipStatus();
                break;
            case EventBusMessage.EVENT_BLE_CONNECTED: {
                String mac = message.getMessage();
                Devicebind devicebind = EarphoneListManager.getInstance().getDeviceItemFromBleMac(mac);
                if (devicebind != null) {
                    devicebind.setOnline(2);
                    mAdapter.notifyDataSetChanged();
                }
            }
            break;
            case EventBusMessage.EVENT_BLE_DISCONNECTED: {
                String mac = message.getMessage();
                Devicebind devicebind = EarphoneListManager.getInstance().getDeviceItemFromBleMac(mac);
                if (devicebind != null) {
                    Log.e("MainFragment", devicebind.getBleMac() + "; onLine=1");
                    devicebind.setOnline(1);
                    checkConnectStatus();
                    mAdapter.notifyDataSetChanged();
                }
            }
            break;
        }
    }

    /**
     * Parses an advertisement into a temporary Devicebind, matches it to a bound device and copies
     * battery and charging fields across, refreshing the list only when some field differed.
     */
    private void qcyBleFound(String mac, byte[] data) {
        Devicebind devicebind = new Devicebind(data);
        devicebind.setBleMac(mac);

        // Recorded before matching, so every advertising MAC gets a timestamp even without a bound
        // device.
        lastScanTime.put(mac, new Date().getTime());
        Devicebind currDevicebind = EarphoneListManager.getInstance().getDeviceItemFromDeviceBind(devicebind);
        if (currDevicebind != null) {
            boolean isChanged = false;
            if (currDevicebind.getLeftBatterySrc() != devicebind.getLeftBatterySrc()) {
                currDevicebind.setLeftBattery(devicebind.getLeftBatterySrc());
                isChanged = true;
            } else {
                currDevicebind.setLeftBattery(devicebind.getLeftBatterySrc());
            }
            if (currDevicebind.getRightBattery() != devicebind.getRightBattery()) {
                currDevicebind.setRightBattery(devicebind.getRightBatterySrc());
                isChanged = true;
            } else {
                currDevicebind.setRightBattery(devicebind.getRightBatterySrc());
            }
            if (currDevicebind.getBoxBattery() != devicebind.getBoxBatterySrc()) {
                currDevicebind.setBoxBattery(devicebind.getBoxBatterySrc());
                isChanged = true;
            }

            if (currDevicebind.isLeftCharging() != devicebind.isLeftCharging()) {
                currDevicebind.setLeftCharging(devicebind.isLeftCharging());
                isChanged = true;
            }
            if (currDevicebind.isRightCharging() != devicebind.isRightCharging()) {
                currDevicebind.setRightCharging(devicebind.isRightCharging());
                isChanged = true;
            }
            if (currDevicebind.isBoxCharging() != devicebind.isBoxCharging()) {
                currDevicebind.setBoxCharging(devicebind.isBoxCharging());
                isChanged = true;
            }

            // A seen advertisement lifts 0 to 1 but leaves 2 untouched, so a BLE-connected device
            // is not lowered.
            if (currDevicebind.getOnline() != 1 && currDevicebind.getOnline() != 2) {
                currDevicebind.setOnline(1);
                isChanged = true;
            }

            if (isChanged) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    //--------------

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2100://gps设置
                checkTipStatus();
                break;
        }
    }

    /**
     * Reuses a spinner that is already showing, and its message is not updated in that case.
     */
    protected void showLoadingProgressView(String message) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    protected void hideLoadingProgressView() {
        // The field keeps the dismissed dialog, so a later show call finds it not showing and
        // creates a new one.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Builds four buttons with indexes 0 to 3; index 2 gets a second icon for its play state, and
     * index 0 has no action in the listener.
     */
    private void initSectorMenuButton() {
        List<ButtonData> buttonDatas = new ArrayList<>();
        int[] drawable = {R.mipmap.icon_music_flag, R.mipmap.icon_music_previous, R.mipmap.icon_music_pause, R.mipmap.icon_music_next};
        for (int i = 0; i < 4; i++) {
            ButtonData buttonData = ButtonData.buildIconButton(getContext(), drawable[i], 0, i);
            if (i == 2) {
                buttonData.setIconResId2(getContext(), R.mipmap.icon_music_play);
            }
            buttonData.setBackgroundColorId(getContext(), R.color.color_primary);
            buttonDatas.add(buttonData);
        }
        mBinding.sectorMenu.setButtonDatas(buttonDatas);
        setListener(mBinding.sectorMenu);
    }

    private void setListener(SectorMenuButton mMenu) {
        mMenu.setButtonEventListener(new ButtonEventListener() {

            @Override
            public void onExpand() {

            }

            @Override
            public void onCollapse() {

            }

            @Override
            public void onButtonClicked(int index) {
                if (index == 1) {
                    MusicControlUtils.previousMusic();
                } else if (index == 2) {
                    // Index 2 toggles playback, then after 2 s rechecks the state, which may start
                    // or stop the roll animation, and hides the spinner.
                    if (MusicControlUtils.isMusicActivity()) {
                        MusicControlUtils.pauseMusic();
                        showLoadingProgressView(getString(R.string.main_music_closeing));
                    } else {
                        playAction();
                        showLoadingProgressView(getString(R.string.main_music_opening));
                    }
                    myHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkMusicStatus();
                            hideLoadingProgressView();
                        }
                    }, 2000);
                } else if (index == 3) {
                    MusicControlUtils.nextMusic();
                }
            }
        });
    }

    //---------------music ----------------------
    public void playAction() {
        // If playback has not started 1 s later, offers to open a music player through the
        // MUSIC_PLAYER intent action; any exception from starting it is swallowed.
        MusicControlUtils.startMusic();
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!MusicControlUtils.isMusicActivity()) {
                    DialogUtilsV2.CommonDialogListener listener = new DialogUtilsV2.CommonDialogListener() {
                        @Override
                        public boolean onOk() {
                            try {
                                Intent mIntent = new Intent("android.intent.action.MUSIC_PLAYER");
                                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(mIntent);
                            } catch (Exception e) {
                            }
                            return true;
                        }

                        @Override
                        public boolean onCancel() {
                            return true;
                        }
                    };
                    Dialog musicDialog = DialogUtilsV2.createMessageDialog(getContext(),
                            getString(R.string.common_tip),
                            getString(R.string.openmusic),
                            getString(R.string.dialog_ok),
                            getString(R.string.dialog_cancel),
                            listener);
                    musicDialog.show();
                }
            }
        }, 1000);

    }

    /**
     * 检查音乐是否在播放
     */
    private void checkMusicStatus() {
        // Compares the player state with the cached flag: only a change from false to true starts
        // rollMusicIcon, and only a change from true to false cancels the animation.
        if (MusicControlUtils.isMusicActivity()) {
            if (!isMusicActivity) {
                isMusicActivity = true;
                rollMusicIcon();
            }
        } else {
            if (isMusicActivity) {
                isMusicActivity = false;
                if (musicRollAnimation != null) {
                    musicRollAnimation.cancel();
                }
            }
        }
    }

    private void rollMusicIcon() {
        // Each finished rotation calls back here, so the icon keeps spinning until the flag goes
        // false.
        if (!isMusicActivity) {
            return;
        }
        if (mBinding == null || mBinding.sectorMenu == null) {
            return;
        }
        // Created lazily on the first spin and reused after that.
        if (animationManager == null) {
            animationManager = new AnimationManager(getContext());
        }
        Log.e("RollMusicIcon", "start----");
        musicRollAnimation = animationManager.simpleAnimation(mBinding.sectorMenu, R.anim.view_music_rotate, new AnimationManager.AnimationFinishListener() {
            @Override
            public void onAnimationFinish(View view) {
                Log.e("RollMusicIcon", "end----");
                rollMusicIcon();
            }
        });
    }

    /**
     * Static with a weak reference, so queued messages do not keep the fragment alive; messages
     * arriving after it is collected are ignored.
     */
    private static class MyHandler extends Handler {
        WeakReference<DeviceMainFragment> weakReferenceFragment;

        public MyHandler(DeviceMainFragment fragment) {
            this.weakReferenceFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (weakReferenceFragment == null || weakReferenceFragment.get() == null) {
                return;
            }
            DeviceMainFragment fragment = weakReferenceFragment.get();
            if (msg.what == 27) {
                // 周期性检查连接和音乐状态
                fragment.myHandler.sendEmptyMessageDelayed(27, 10 * 1000);
                if (fragment.checkConnectStatus()) {
                    fragment.mAdapter.notifyDataSetChanged();
                }
                fragment.checkMusicStatus();
            }
        }
    }
}
