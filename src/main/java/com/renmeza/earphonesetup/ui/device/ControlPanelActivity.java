/*
 * Shows the control panel for the current earphone pair and keeps it in step with the device over
 * BLE. On creation it takes the current device from the earphone list manager, reads that device's
 * panel layout JSON asset, and builds the key, ANC, find-earphone and other-setting sections from
 * it. onResume either treats BLE as already connected or starts a BLE connect behind a progress
 * mask. onMessageReceive handles EventBus messages, most of them filtered by currentMac, and
 * updates battery, volume, ANC mode, EQ name and switch states. Delayed messages on the shared
 * handler act as timers: a fallback SPP open, a connect-failure dialog, battery polling and hiding
 * the volume bar.
 */
package com.renmeza.earphonesetup.ui.device;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmeza.base.BaseActivity;
import com.renmeza.base.MyApplication;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.activity.TouchCheckActivity;
import com.renmeza.earphonesetup.activity.VoiceTypeActivity;
import com.renmeza.earphonesetup.databinding.ActivityMainBinding;
import com.renmeza.earphonesetup.manager.AnimationManager;
import com.renmeza.earphonesetup.manager.BluetoothSPPManager;
import com.renmeza.earphonesetup.manager.ClassisBluetoothManager;
import com.renmeza.earphonesetup.manager.EarphoneListManager;
import com.renmeza.earphonesetup.manager.QCYCmdManager;
import com.renmeza.earphonesetup.manager.QCYConnectManager;
import com.renmeza.earphonesetup.manager.controlpan.ControlpanelManager;
import com.renmeza.earphonesetup.model.BleNotifyBean;
import com.renmeza.earphonesetup.model.ControlerPanl;
import com.renmeza.earphonesetup.model.Devicebind;
import com.renmeza.earphonesetup.model.EventBusMessage;
import com.renmeza.earphonesetup.model.controlpanel.EarphoneKey;
import com.renmeza.earphonesetup.model.controlpanel.SysEQSeted;
import com.renmeza.earphonesetup.ui.MainControlActivityNoShop;
import com.renmeza.earphonesetup.utils.ClassicBtUtil;
import com.renmeza.earphonesetup.utils.DialogUtilsV2;
import com.renmeza.earphonesetup.view.VolumeProgressView;
import com.renmeza.earphonesetup.view.controlpan.itemview.ItemViewANCModel;
import com.renmeza.earphonesetup.view.controlpan.itemview.ItemViewFunButton;
import com.renmeza.earphonesetup.view.controlpan.moreitem.RootItemView;
import com.renmeza.manager.ToastManager;
import com.renmeza.utils.FileUtils;
import com.renmeza.utils.QCYLog;
import com.renmeza.utils.SPManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 控制面板
 */
public class ControlPanelActivity extends BaseActivity {
    private ActivityMainBinding activityMainBinding;
    private QCYLog Log = new QCYLog("MainActivity", false);
    private QCYConnectManager qcyConnectManager;
    private BroadcastReceiver mBatInfoReceiver;
    private VolumeProgressView volumeProgressView;
    private String earJsonPath;
    /**
     * Parsed panel layout; it stays null until refreshView parses the asset. onEqAction,
     * onTouchCheckAction and onWarmInfoAction read it directly, so they assume a layout has been
     * loaded.
     */
    private ControlerPanl controlerPanl;
    private ControlPanelViewModel mViewModel;
    /**
     * Current device taken once in onCreate; when it is null, initView never runs and the screen
     * keeps its default layout.
     */
    private Devicebind earphone;
    /**
     * BLE MAC of the current device. Incoming bus messages are matched against it, and it keys
     * every connect and read call and the saved key selections.
     */
    private String currentMac;
    private TextView connectingTextView;
    /**
     * Created only in handler message 12, and only for devices that are not RD devices. It stays
     * null until then, which is why onPause and message 3 check it before closing.
     */
    private BluetoothSPPManager sppManager;
    private int startType;
    private AnimationManager animationManager;

    /**
     * Held so that handler message 2 does not stack a second failure dialog while one is still
     * showing.
     */
    private Dialog restartBluetoothDialog;
    /**
     * Held so that repeated findAndConnectBluetooth calls with Bluetooth off show a single prompt.
     * Both of its callbacks reset it to null so a later call can prompt again.
     */
    private Dialog requestBluetoothDialog;
    /**
     * ANC mode last reported by the device. -1 means no report yet. It is read only when the ANC
     * row is built, to mark the matching item as selected.
     */
    private int curANCMode = -1;
    /**
     * Firmware version copied from the device on a version notify. While it is null or "0.0.0",
     * each battery notify asks for the version again.
     */
    private String curVersion;
    private String curLanuage;
    private boolean hasNewVersion;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the view model to this activity's lifecycle. It outlives configuration changes,
        // and the binding below is recreated from it.
        mViewModel = ViewModelProviders.of(this).get(ControlPanelViewModel.class);
        activityMainBinding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(activityMainBinding.getRoot());
        animationManager = new AnimationManager(this);
        Log.e("MainActivity onCreate");
        // Registered before the earphone null check, so onDestroy always has a receiver to try to
        // unregister.
        initBroadcastReceiver();
        qcyConnectManager = QCYConnectManager.getInstance(MyApplication.getContext());
        // Every data change from the view model is pushed into the binding through updateView, so
        // bound widgets refresh without manual calls.
        mViewModel.setObservers(this, data -> updateView(data));
        earphone = EarphoneListManager.getInstance().getCurDevice();
        if (earphone != null) {
            currentMac = earphone.getBleMac();
            if (currentMac != null) {
                // Records this MAC under "lastUseDevice" in shared preferences. A device without a
                // BLE MAC is still shown, but it is not recorded.
                SPManager.getInstance().setStringValueToSP("lastUseDevice", currentMac);
            }
            initView();
        }
    }


    /**
     * Listens for adapter state and A2DP connection changes. Only an A2DP change to connected does
     * anything; adapter state changes reach onReceive but fall through.
     */
    private void initBroadcastReceiver() {
        final IntentFilter intent = new IntentFilter();
        intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intent.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        mBatInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action == null) {
                    return;
                }
                if (action.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)) {
                    // The -1 default matches none of the cases, so an intent without a state extra
                    // is ignored.
                    int i = intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, -1);
                    switch (i) {
                        case BluetoothA2dp.STATE_DISCONNECTED:
                            break;
                        case BluetoothA2dp.STATE_CONNECTING:
                            break;
                        case BluetoothA2dp.STATE_CONNECTED:
                            // When the headset's audio link comes up while windowNoShow is set,
                            // this retries the BLE connection, since the two links tend to come up
                            // close together.
                            if (windowNoShow) {
                                findAndConnectBluetooth();
                            }
                            break;
                    }
                }
            }
        };
        // Unregistered in onDestroy inside a try, because unregistering a receiver that is not
        // registered throws.
        this.registerReceiver(mBatInfoReceiver, intent);
    }

    private void updateView(ControlPanelViewData data) {
        activityMainBinding.setViewData(data);
    }

    /**
     * 刷新主界面的Image展示
     */
    private void refreshImageLayout() {
        // Requires controlerPanl to be set; refreshView calls this only after its null check. The
        // URLs are also copied onto the device so other screens showing this earphone use the same
        // images.
        activityMainBinding.leftDeviceImgview.setImageURI(controlerPanl.getLeftImageUrl());
        activityMainBinding.rightDeviceImgview.setImageURI(controlerPanl.getRightImageUrl());
        if (earphone != null) {
            earphone.setLeftImg(controlerPanl.getLeftImageUrl());
            earphone.setRightImg(controlerPanl.getRightImageUrl());
        }
    }

    private void refreshBattery() {
        // Requires earphone to be non-null. It is called only after a battery notify or parse for
        // the current device.
        activityMainBinding.leftBatteryView.setBatteryValue(earphone.getLeftBatterySrc());
        activityMainBinding.rightBatteryView.setBatteryValue(earphone.getRightBatterySrc());
        activityMainBinding.leftBatteryView.setChanage(earphone.isLeftCharging());
        activityMainBinding.rightBatteryView.setChanage(earphone.isRightCharging());
    }

    /**
     * 刷新查找耳机的功能布局
     */
    private void refreshFindEarLayout() {
        if (controlerPanl != null) {
            if (controlerPanl.getFindLayoutModel() != null) {
                activityMainBinding.findviewTitle.setText(controlerPanl.getFindLayoutModel().getName());
            }
        }
    }

    private void refreshOtherSettingLayout() {
        if (controlerPanl != null) {
            ArrayList<ControlerPanl.OtherItemModel> otherItems = controlerPanl.getOtherItems();
            // The container is cleared before rebuilding, so calling refreshView again replaces
            // the rows instead of adding duplicates.
            activityMainBinding.othersettingLayout.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins are raw pixels, not dp, so the gap between rows changes with screen density.
            params.setMargins(0, 20, 0, 20);
            if (otherItems != null && !otherItems.isEmpty()) {
                for (ControlerPanl.OtherItemModel model : otherItems) {
                    // The factory picks a view class from the item model and may return null for a
                    // model it does not handle. Such items are skipped.
                    RootItemView rootItemView = RootItemView.getRootItemViewInstance(mContext, currentMac, model);
                    if (rootItemView != null) {
                        activityMainBinding.othersettingLayout.addView(rootItemView, params);
                    }
                }
            }
        }

    }

    private void refreshANCLayout() {
        if (controlerPanl != null) {
            ControlerPanl.ANCLayoutModel ancLayout = controlerPanl.getAncLayout();
            if (ancLayout != null) {
                ArrayList<ControlerPanl.ANCItemModel> ancItems = ancLayout.getAncItems();
                if (ancItems != null) {
                    // Each ANC button is a quarter of the screen width, for example 270 px on a
                    // 1080 px screen. Up to four items fill the row; more than four run past the
                    // screen edge.
                    int width = SCREEN_WIDTH / 4;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
                    activityMainBinding.ancLayout.removeAllViews();
                    for (ControlerPanl.ANCItemModel model : ancItems) {
                        // An item is built as selected when its ID equals curANCMode. With the
                        // initial -1, none is selected unless an item's ID is -1.
                        ItemViewANCModel anc = new ItemViewANCModel(mContext, currentMac, model, model.getAncID() == curANCMode);
                        activityMainBinding.ancLayout.addView(anc, params);
                    }
                }
            }
        }
    }

    private void refreshKeyFunLayout() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ControlerPanl.KeyFunctionLayoutModel layoutModel = null;
        // Devices that support the characteristic with this UUID prefer the V2 key layout, and
        // other devices prefer V1. Each falls back to the other version when its preferred one is
        // absent from the JSON.
        if (earphone.checkSuport("0000000D-0000-1000-8000-00805f9b34fb")) {
            layoutModel = controlerPanl.getKfLayoutV2();
            if (layoutModel == null) {
                layoutModel = controlerPanl.getKfLayoutV1();
            }
        } else {
            layoutModel = controlerPanl.getKfLayoutV1();
            if (layoutModel == null) {
                layoutModel = controlerPanl.getKfLayoutV2();
            }
        }

        // With neither layout present, the method returns before clearing, so all four key
        // containers keep whatever children they already had.
        if (layoutModel == null) {
            return;
        }
        ArrayList<EarphoneKey> keys = layoutModel.getLeftKey();
        activityMainBinding.leftButtonLayout.removeAllViews();
        if (keys != null) {
            for (int x = 0; x < keys.size(); x++) {
                // Single-press key buttons get the MAC so each can send its own setting change to
                // the device.
                ItemViewFunButton itemView = new ItemViewFunButton(mContext, currentMac, keys.get(x));
                activityMainBinding.leftButtonLayout.addView(itemView, params);
            }
        }
        keys = layoutModel.getRightKey();
        activityMainBinding.rightButtonLayout.removeAllViews();
        if (keys != null) {
            for (int x = 0; x < keys.size(); x++) {
                ItemViewFunButton itemView = new ItemViewFunButton(mContext, currentMac, keys.get(x));
                activityMainBinding.rightButtonLayout.addView(itemView, params);
            }
        }
        activityMainBinding.leftCallBtnLayout.removeAllViews();
        // Call keys map a label to a function name. The label gets the call tip string appended,
        // and a HashMap gives no fixed order, so the order of the rows may differ between runs.
        HashMap<String, String> callkeys = layoutModel.getLeftCallKey();
        if (callkeys != null && !callkeys.isEmpty()) {
            for (String key : callkeys.keySet()) {
                String function = callkeys.get(key);
                ItemViewFunButton itemView = new ItemViewFunButton(mContext, key + getString(R.string.device_call_tip), function);
                activityMainBinding.leftCallBtnLayout.addView(itemView, params);
            }
        }
        activityMainBinding.rightCallBtnLayout.removeAllViews();
        callkeys = layoutModel.getRightCallKey();
        if (callkeys != null && !callkeys.isEmpty()) {
            for (String key : callkeys.keySet()) {
                String function = callkeys.get(key);
                ItemViewFunButton itemView = new ItemViewFunButton(mContext, key + getString(R.string.device_call_tip), function);
                activityMainBinding.rightCallBtnLayout.addView(itemView, params);
            }
        }
    }

    private void refreshView() {
        Log.e("refreshView");
        FileUtils fileUtils = FileUtils.INSTANCE;
        // The layout comes from a JSON asset named by the device, and its "layouts" array drives
        // every section built below. If the asset is missing or its JSON fails to parse,
        // controlerPanl keeps its previous value, and the section refreshes run only once a panel
        // exists.
        JSONObject obj = fileUtils.readJsonFromAsset("json/" + earphone.getControlPanPath());
        if (obj != null) {
            try {
                JSONArray array = obj.getJSONArray("layouts");
                controlerPanl = new ControlerPanl(array);
                // Saved key selections are stored per device and event under "<mac>_<eventID>".
                // For MAC "X" and event 3 the key is "X_3". Only non-negative stored values are
                // applied; anything else leaves the JSON default in place.
                ControlerPanl.KeyFunctionLayoutModel tempLayout = controlerPanl.getKfLayoutV2();
                if (tempLayout != null) {
                    if (tempLayout.getLeftKey() != null) {
                        for (EarphoneKey key : tempLayout.getLeftKey()) {
                            String k = String.format("%s_%d", currentMac, key.getEventID());
                            int dex = SPManager.getInstance().getIntValueFromSP(k);
                            if (dex >= 0) {
                                key.setCurSelect(dex);
                            }
                        }
                    }
                    if (tempLayout.getRightKey() != null) {
                        for (EarphoneKey key : tempLayout.getRightKey()) {
                            String k = String.format("%s_%d", currentMac, key.getEventID());
                            int dex = SPManager.getInstance().getIntValueFromSP(k);
                            if (dex >= 0) {
                                key.setCurSelect(dex);
                            }
                        }
                    }
                }
                // The same restore runs for the V1 layout, because refreshKeyFunLayout may pick
                // either version.
                tempLayout = controlerPanl.getKfLayoutV1();
                if (tempLayout != null) {
                    if (tempLayout.getLeftKey() != null) {
                        for (EarphoneKey key : tempLayout.getLeftKey()) {
                            String k = String.format("%s_%d", currentMac, key.getEventID());
                            int dex = SPManager.getInstance().getIntValueFromSP(k);
                            if (dex >= 0) {
                                key.setCurSelect(dex);
                            }
                        }
                    }
                    if (tempLayout.getRightKey() != null) {
                        for (EarphoneKey key : tempLayout.getRightKey()) {
                            String k = String.format("%s_%d", currentMac, key.getEventID());
                            int dex = SPManager.getInstance().getIntValueFromSP(k);
                            if (dex >= 0) {
                                key.setCurSelect(dex);
                            }
                        }
                    }
                }

                // The panel is published both to the shared manager, for views built elsewhere,
                // and to the view model, which derives the bound view data from it together with
                // the device.
                ControlpanelManager.getInstance().setControlerPanl(controlerPanl);
                mViewModel.setControlerPanl(controlerPanl, earphone);
                if (controlerPanl.getInfoLayoutModel() != null) {
                    String info = controlerPanl.getInfoLayoutModel().getInfo();
                    // Assumes a non-null info string. An empty one leaves the warning text view
                    // with its layout default.
                    if (!info.isEmpty()) {
                        activityMainBinding.warminfoTextview.setText(info);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (controlerPanl == null) {
            return;
        }
        // Images, keys, ANC, find and other settings are each rebuilt from the same panel. They
        // are independent, so the order only affects which section appears first while drawing.
        refreshImageLayout();
        refreshKeyFunLayout();
        refreshANCLayout();
        refreshFindEarLayout();
        refreshOtherSettingLayout();
    }

    private void refreshInfoLayout() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels battery polling and the SPP fallback so neither fires after the screen is gone.
        mHandler.removeMessages(16);
        mHandler.removeMessages(12);
        // Tells the background service to resume scanning now that this screen no longer drives
        // the connection.
        EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_SERVICE_SCAN));
        if (activityMainBinding.findearphoneView != null) {
            activityMainBinding.findearphoneView.onDestroy();
        }
        hideConnectingProgress();
        try {
            unregisterReceiver(mBatInfoReceiver);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scanning is paused while this screen is in front. onPause and onDestroy post the
        // matching scan message to resume it.
        EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_SERVICE_STOPSCAN));
        Log.e("QCYConnectManager", "mainActivity onResume");
        windowNoShow = true;
        Log.e("ReadWrite", "onResume " + windowNoShow);
        // If BLE is already up, the state reads are refreshed straight away. Otherwise the connect
        // flow runs, which may show the progress mask or the Bluetooth prompt.
        if (isBleConnected()) {
            bleConnectSuccess(currentMac);
        } else {
            findAndConnectBluetooth();

        }
        mHandler.removeMessages(16);
        // Battery polling starts 5 s after each resume. Removing the pending message first keeps a
        // single poll chain even when onResume repeats.
        mHandler.sendEmptyMessageDelayed(16, 5000);
    }

    @Override
    protected void onPause() {
        Log.e("MainActivity", "onPause");
        super.onPause();
        // Set to true here as well as in onResume. Only handler message 20 sets it back to false.
        windowNoShow = true;
        Log.e("ReadWrite", "onPause " + windowNoShow);

        if (activityMainBinding.findearphoneView != null) {
            activityMainBinding.findearphoneView.onPause();
        }
        EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_SERVICE_SCAN));
        mHandler.removeMessages(16);
        // Cancels the delayed SPP close and then closes SPP right away, so no classic link is left
        // open while the screen is hidden.
        mHandler.removeMessages(3);
        if (sppManager != null) {
            sppManager.closeSPPCom();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Opens classic SPP only when the classic connected device matches one of the pair's MACs. The
     * target is the first bonded of mac and otherMac, or else the connected device itself.
     * sppManager must already exist; handler message 12 creates it just before calling this.
     */
    private void openSPPConnect() {
        BluetoothAdapter blueToothAdapter = ClassisBluetoothManager.getInstance().getmBluetoothAdapter();
        BluetoothDevice bluetoothDevice = null;
        BluetoothDevice bondDevice = ClassicBtUtil.getConnectedBT(blueToothAdapter);
        if (bondDevice != null) {
            if (bondDevice.getAddress().equals(earphone.getMac()) || bondDevice.getAddress().equals(earphone.getOtherMac())) {
                bluetoothDevice = blueToothAdapter.getRemoteDevice(earphone.getMac());
                if (bluetoothDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                    bluetoothDevice = blueToothAdapter.getRemoteDevice(earphone.getOtherMac());
                    if (bluetoothDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                        bluetoothDevice = ClassicBtUtil.getConnectedBT(blueToothAdapter);
                    }
                }
                // For a pair with two distinct MACs, SPP is also opened to the other earbud when
                // it is bonded, so both sides get a link.
                if (!earphone.getMac().equals(earphone.getOtherMac())) {
                    BluetoothDevice otherDevice = blueToothAdapter.getRemoteDevice(earphone.getOtherMac());
                    if (otherDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                        Log.e("MainActivity", "openSPP0 mac = " + bluetoothDevice.getAddress());
                        sppManager.openSPPCom(otherDevice);
                    }
                }
                if (bluetoothDevice != null) {
                    Log.e("MainActivity", "openSPP mac = " + bluetoothDevice.getAddress());
                    sppManager.openSPPCom(bluetoothDevice);
                }
            }
        }
    }

    /**
     * 寻找并且连接蓝牙设备
     */
    private void findAndConnectBluetooth() {
        Log.e("开始搜索连接BLE " + currentMac);
        // With Bluetooth off, the request dialog is shown at most once at a time. Show errors, for
        // example when the window is not attached, are swallowed so the lifecycle calls do not
        // fail.
        if (!ClassisBluetoothManager.getInstance().isBluetoothEnable()) {
            try {
                if (requestBluetoothDialog == null) {

                    requestBluetoothDialog = DialogUtilsV2.createMessageDialog(this, getResources().getString(R.string.main_openbluetooth), getResources().getString(R.string.main_openbluetooth_tip),
                            getString(R.string.button_ok), getString(R.string.dialog_cancel), new DialogUtilsV2.CommonDialogListener() {
                                @Override
                                public boolean onOk() {
                                    ClassisBluetoothManager.getInstance().openBluetooth();
                                    requestBluetoothDialog = null;
                                    return true;
                                }

                                @Override
                                public boolean onCancel() {
                                    requestBluetoothDialog = null;
                                    return true;
                                }

                            });
                    requestBluetoothDialog.show();
                }
            } catch (Exception e) {
            }
        } else {
            // Already connected only clears the mask. While a connect is in progress, the call
            // returns so that a second connect does not start on top of it.
            if (isBleConnected()) {
                hideConnectingProgress();
            } else if (isBleConnecting()) {
                return;
            } else {
                mHandler.removeMessages(12);
                // Arms an 8 s fallback, message 12. If BLE has not connected by then, the handler
                // tries classic SPP; bleConnectSuccess cancels it. Removing first keeps only one
                // fallback pending.
                mHandler.sendEmptyMessageDelayed(12, 8000);
                Log.e("QCYConnectManager", "MainActivity findAndConnectBluetooth" + currentMac);
                showConnectingProgress();
                qcyConnectManager.connectBLE(currentMac);
            }
        }
    }


    @Override
    public void onMessageReceive(EventBusMessage messageEvent) {
        super.onMessageReceive(messageEvent);
        String value = "";
        switch (messageEvent.getCode()) {
            case EventBusMessage.EVENT_BLE_CONNECTED:
                // For connection events the message text is the device MAC, and only events for
                // the current device are handled.
                if (messageEvent.getMessage().equals(currentMac)) {
                    Log.e("MainActivity", currentMac + "--->BLE Connected");
                    earphone.setOnline(2);
                    qcyConnectManager.setSendTime(true);
                    bleConnectSuccess(currentMac);
                    Log.e("start ReadVersion4");
                    // After connecting, the earbud settings and the version are read, on top of
                    // the reads already started by bleConnectSuccess.
                    qcyConnectManager.getQcyHeadsetClient().readEarbudSetting(currentMac);
                    qcyConnectManager.readVersion(currentMac);
                    hideConnectingProgress();
                }
                break;
            case EventBusMessage.EVENT_BLE_DISCONNECTED:
                if (messageEvent.getMessage().equals(currentMac)) {
                    Log.e("MainActivity", currentMac + "--->BLE Disconnected");
                    earphone.setOnline(1);
                    // On disconnect the battery shown is zeroed, both battery views go offline and
                    // the disconnected banner appears. The cached device entry is dropped from the
                    // command manager.
                    QCYCmdManager.removeJLDevice(currentMac);
                    mViewModel.setBattery(0, 0, 0);
                    activityMainBinding.leftBatteryView.setOffLine();
                    activityMainBinding.rightBatteryView.setOffLine();
                    activityMainBinding.disconnectedText.setVisibility(View.VISIBLE);
                    Log.e("MainActivity", "BLE连接断开了！=>" + currentMac);
                }
                break;
            case EventBusMessage.EVENT_BLE_STARTCONNECTING:
                if (messageEvent.getMessage().equals(currentMac)) {
                    // A new connect attempt cancels any pending connect-failure timer, so the
                    // failure dialog is tied only to the latest attempt.
                    mHandler.removeMessages(2);
                    android.util.Log.e("QCYConnectManager", "connectBle Startconnecting" + currentMac);
                    showConnectingProgress();
                }
                break;
            case EventBusMessage.EVENT_BLE_ON_NOTIFY_BATTERY:
                value = messageEvent.getMessage();
                // Calling equals on currentMac keeps a null message text from throwing here.
                if (currentMac.equals(value)) {
                    refreshBattery();
                    mViewModel.setBattery(earphone.getLeftBatterySrc(), earphone.getRightBatterySrc(), earphone.getBoxBatterySrc());
                    EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_Battery_CONNECTED, earphone));
                    // The version is read only while it is still unknown, so battery notifies do
                    // not repeat the read once a real version has arrived.
                    if (curVersion != null && !curVersion.equals("0.0.0")) {
                        break;
                    }
                    Log.e("start ReadVersion4");
                    qcyConnectManager.readVersion(currentMac);
                }
                break;
            case EventBusMessage.EVENT_BLE_ON_NOTIFY_FUNV1:
                value = messageEvent.getMessage();
                if (currentMac.equals(value)) {
                    BleNotifyBean bleNotifyBean = (BleNotifyBean) messageEvent.getObj();
                    byte[] data = bleNotifyBean.getValue();
                    // Raw key-function bytes are re-posted under a different event code for views
                    // listening on the bus. This activity does not parse them.
                    EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_EARBUDS_FUNCHANGE, data));
                }
                break;
            case EventBusMessage.EVENT_BLE_CONNECTFINISH:
                if (messageEvent.getMessage().equals(currentMac)) {
                    mHandler.removeMessages(2);
                    // When connecting finishes, a 5 s failure timer, message 2, is armed. A BLE
                    // connected event within that time cancels it through bleConnectSuccess;
                    // otherwise the failure dialog appears.
                    mHandler.sendEmptyMessageDelayed(2, 5000);
                }
                break;
            case EventBusMessage.EVENT_BLE_ON_NOTIFY_VERSION:
                if (currentMac.equals(messageEvent.getMessage())) {
                    curVersion = earphone.getVarsionInfo();
                }
                break;
            case EventBusMessage.EVENT_BLE_ON_NOTIFY_NOSIC:
                value = messageEvent.getMessage();
                if (currentMac.equals(value)) {
                    int[] valueMode = (int[]) messageEvent.getObj();
                    // The first array element is the mode. It is stored only for the next ANC row
                    // build and does not redraw the current row.
                    curANCMode = valueMode[0];
                }
                break;
            case EventBusMessage.EVENT_BLE_ON_NOTIFY_VOLUME:
                value = messageEvent.getMessage();
                if (currentMac.equals(value)) {
                    int values[] = (int[]) messageEvent.getObj();
                    // Values come as left, right and maximum volume.
                    onVoiceValueChange(values[0], values[1], values[2]);
                }
                break;
            case EventBusMessage.EVENT_BLE_ON_NOTIFY_RUER: {
                value = messageEvent.getMessage();
                if (currentMac.equals(value)) {
                    onRuerChange((boolean) messageEvent.getObj());
                }
                break;
            }
            case EventBusMessage.EVENT_BLE_ON_NOTIFY_SLEEP: {
                value = messageEvent.getMessage();
                if (currentMac.equals(value)) {
                    onSleepChange((boolean) messageEvent.getObj());
                }
                break;
            }
            case EventBusMessage.EVENT_BLE_ON_NOTIFY_DIYANSHI: {
                value = messageEvent.getMessage();
                if (currentMac.equals(value)) {
                    onDiyanshiChangeChange((boolean) messageEvent.getObj());
                }
                break;
            }
            case EventBusMessage.EVENT_BLE_EQ_CHANGE: {
                // Not filtered by MAC. The new EQ index is matched against the preset list: a
                // match shows the preset name and returns, so the fallback below is skipped. For
                // example, index 7 with presets 0 to 4 shows the "more" label.
                ControlerPanl.EQLayoutModel eqModel = controlerPanl == null ? null : controlerPanl.getEqLayout();
                if (eqModel != null) {
                    ArrayList<SysEQSeted> array = eqModel.getSysEQs();
                    if (array != null && !array.isEmpty()) {
                        int index = (int) messageEvent.getValue();
                        for (SysEQSeted item : array) {
                            if (index == item.getIndex()) {
                                mViewModel.setEQString(item.getName());
                                return;
                            }
                        }
                        mViewModel.setEQString(getString(R.string.equalizer_more));
                    }
                }
                break;
            }
            case EventBusMessage.EVENT_BLE_ACTION_RELOADDATA:
                Log.e("QCYConnectManager", "updateBattery-3");
                // Reload repeats the same reads as bleConnectSuccess, including the language read
                // delayed by 500 ms, without touching timers or the banner.
                qcyConnectManager.readBattery(currentMac);
                qcyConnectManager.readKeyFunction(currentMac, null);
                qcyConnectManager.readEQData(currentMac, null);
                qcyConnectManager.readSettingStatus(currentMac);
                mHandler.postDelayed(() -> {
                    qcyConnectManager.readLanuage(currentMac);
                }, 500);
                break;
            case EventBusMessage.EVENT_RESET_BLESETTING: {
                // Only the low 16 bits of the vendor ID are compared. Each matching vendor gets
                // its own reset write, on its own characteristic UUID; other vendors get nothing.
                if ((this.earphone.getVendorIdInt() & 0xFFFF) == 19906 || (this.earphone.getVendorIdInt() & 0xFFFF) == 19649) {
                    qcyConnectManager.getQcyHeadsetClient().sendBleData(earphone.getBleMac(), "00001001-0000-1000-8000-00805f9b34fb", new byte[]{(byte) 0xFF, (byte) 0x03, (byte) 0x09, (byte) 0x01, (byte) 0x02});
                }
                if ((this.earphone.getVendorIdInt() & 0xFFFF) == 19746) {
                    qcyConnectManager.getQcyHeadsetClient().sendBleData(earphone.getBleMac(), "0000000F-0000-1000-8000-00805f9b34fb", new byte[]{(byte) 0x01});
                }
                Log.e("aaaabbbbb", "unPairDevices " + earphone.getMac() + earphone.getOtherMac());
                break;
            }
            case EventBusMessage.EVENT_READ_FUNCTION:
                qcyConnectManager.getQcyHeadsetClient().readEarbudSetting(currentMac);
                break;
            case EventBusMessage.EVENT_BLUETOOTH_CONNECTED:
                Log.e("ReadWrite", "EVENT_BLUETOOTH_CONNECTED " + windowNoShow);
                break;
            case EventBusMessage.EVENT_CLEAR_PAIRED:
                // Both MACs are unpaired because the pair may be bonded as two separate classic
                // devices.
                unPairDevices(earphone.getMac());
                unPairDevices(earphone.getOtherMac());
                Log.e("aaaabbbbb", "unPairDevices " + earphone.getMac() + earphone.getOtherMac());
                break;
        }
    }


    private void unPairDevices(String mac) {

        // Matching uses contains, so any bonded address containing the given MAC is unpaired.
        // Reflection failures are only printed, and the remaining devices are still tried.
        Set<BluetoothDevice> devices = ClassisBluetoothManager.getInstance().getmBluetoothAdapter().getBondedDevices();
        for (BluetoothDevice device : devices) {
            String bondeMac = device.getAddress();
            if (bondeMac != null && bondeMac.contains(mac)) {
                try {
                    // removeBond is hidden API, call it via reflection
                    Method m = device.getClass().getDeclaredMethod("removeBond");
                    m.invoke(device);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private void initView() {
        // The mask starts hidden; findAndConnectBluetooth or a start-connecting event shows it.
        activityMainBinding.connectProgressMask.setVisibility(View.GONE);
        connectingTextView = findViewById(R.id.dialog_msg);
        if (earphone != null) {
            activityMainBinding.earphoneName.setText(earphone.getName());
        }
        volumeProgressView = findViewById(R.id.volumeprogress);
        volumeProgressView.setOnProgressChangeListener(new VolumeProgressView.OnVolumeProgressChangeListener() {
            @Override
            public void onProgressChange(VolumeProgressView volumeProgressView, int progress) {
                // Dragging the volume bar sends the same level to both earbuds, and only while BLE
                // is connected. Otherwise the drag has no effect on the device.
                if (isBleConnected()) {
                    qcyConnectManager.getQcyHeadsetClient().setVoiceValue(currentMac, progress, progress);

                }
            }
        });
        // Runs after the views above are looked up, because the section refreshes add children to
        // binding containers.
        refreshView();
    }

    @Override
    public void onBackPressed() {
        mHandler.removeMessages(2);
        mHandler.removeMessages(12);
        // While the connecting mask is visible, back only hides it; the timers were already
        // cancelled above. A second back then leaves for the main control screen and finishes this
        // one.
        if (activityMainBinding.connectProgressMask.getVisibility() == View.VISIBLE) {
            activityMainBinding.connectProgressMask.setVisibility(View.GONE);
            return;
        }
        Log.e("MainActivity", "onBackPressed");
        Intent intent = new Intent(this, MainControlActivityNoShop.class);
        startActivity(intent);
        finish();
    }

    private void bleConnectSuccess(String mac) {
        // Cancels both the SPP fallback and the failure dialog timer, then requests battery, keys,
        // EQ and settings. The language read waits 500 ms after them.
        mHandler.removeMessages(12);
        mHandler.removeMessages(2);
        activityMainBinding.disconnectedText.setVisibility(View.GONE);
        earphone.getVendorIdInt();
        Log.e("MainActivity", "BLE连接成功！=>" + mac);
        Log.e("QCYConnectManager", "updateBattery-1");
        qcyConnectManager.readBattery(currentMac);
        qcyConnectManager.readKeyFunction(currentMac, null);
        qcyConnectManager.readEQData(currentMac, null);
        qcyConnectManager.readSettingStatus(currentMac);
        mHandler.postDelayed(() -> {
            qcyConnectManager.readLanuage(currentMac);
        }, 500);
    }

    /**
     * Three bytes are expected: left, right and box. The top bit of each is the charging flag and
     * the low 7 bits are the level. For example, 0x85 means charging at level 5. Shorter or null
     * data is ignored.
     */
    private void receiveBatteryData(byte[] data) {
        if (data == null || data.length < 3) {
            return;
        }
        earphone.setLeftCharging((data[0] & 0xff) >> 7 == 1);
        int lb = (data[0] & 0x7f);
        if (lb > 0) {
            earphone.setLeftBattery(lb);
        } else {
            earphone.setLeftBattery(0);
        }
        earphone.setRightCharging((data[1] & 0xff) >> 7 == 1);
        int rb = (data[1] & 0x7f);
        if (rb > 0) {
            earphone.setRightBattery(rb);
        } else {
            earphone.setRightBattery(0);
        }
        earphone.setBoxCharging((data[2] & 0xff) >> 7 == 1);
        int bb = data[2] & 0x7f;
        if (lb > 100 || bb <= 0) {
            earphone.setBoxBattery(0);
        } else {
            earphone.setBoxBattery(bb);
        }
        refreshBattery();
        mViewModel.setBattery(earphone.getLeftBatterySrc(), earphone.getRightBatterySrc(), earphone.getBoxBatterySrc());
        // Posts the updated device so other screens listening for battery changes can refresh.
        EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_Battery_CONNECTED, earphone));
    }


    public void backClick(View view) {
        onBackPressed();
    }

    @Override
    public void handlerManager(Message msg) {
        super.handlerManager(msg);
        Log.e("MainActivity", "handlerManager " + msg.what);
        if (msg.what == 3) {
            if (sppManager != null) {
                // Message 3: closes the SPP link 5 s after it opened, so the classic link is held
                // only briefly.
                sppManager.closeSPPCom();
            }
        } else if (msg.what == 12) {
            if (connectingTextView != null) {
                // Message 12: the BLE connect has taken 8 s. The mask text switches to the connect
                // tip and, for non-RD devices, a fresh SPP manager is set up before the link is
                // opened.
                connectingTextView.setText(R.string.dialog_connect_tip);
            }
            if (!earphone.isRDDevice()) {
                sppManager = new BluetoothSPPManager();
                sppManager.setListener(new BluetoothSPPManager.SPPListener() {
                    @Override
                    public void SPPDataReceive(byte[] data) {


                    }

                    @Override
                    public void SPPConnectSuccess(BluetoothDevice device, BluetoothSocket sppSocket) {
                        Log.e("SPP Open Success");
                        // A successful SPP open schedules its own close in 5 s through message 3.
                        mHandler.sendEmptyMessageDelayed(3, 5000);

                    }

                    @Override
                    public void SPPConnectFail(BluetoothDevice device) {
                        Log.e("SPP Open Fail");

                    }

                    @Override
                    public void SPPDisconnected(BluetoothDevice device) {
                        Log.e("SPP Disconnected");
                    }
                });
                openSPPConnect();
            }
        } else if (msg.what == 2) {
            // Message 2: the mask is hidden and the failure dialog is shown unless one is already
            // showing. Its cancel button restarts Bluetooth, turning it off and back on 1 s later.
            hideConnectingProgress();
            if (restartBluetoothDialog == null || !restartBluetoothDialog.isShowing()) {
                restartBluetoothDialog = DialogUtilsV2.createMessageDialog(mContext, getString(R.string.dialog_connect_fail), getString(R.string.dialog_connect_fail_tip),
                        getString(R.string.button_ok), getString(R.string.add_search_rebtn), new DialogUtilsV2.CommonDialogListener() {
                            @Override
                            public boolean onOk() {
                                return true;
                            }

                            @Override
                            public boolean onCancel() {
                                ClassisBluetoothManager.getInstance().closeBluetooth();
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ClassisBluetoothManager.getInstance().openBluetooth();
                                    }
                                }, 1000);
                                return true;
                            }
                        });
                restartBluetoothDialog.show();
            }
        } else if (msg.what == 16) {
            // Message 16 polls battery only for JL or QCC devices, and only those keep
            // rescheduling. It polls every 3 s while either earbud reads 0 or less, and every 10 s
            // after both report a level.
            if (earphone != null && (earphone.isJLDevice() || earphone.isQCCDevice())) {
                if (isBleConnected()) {
                    Log.e("QCYConnectManager", "updateBattery-2");
                    qcyConnectManager.readBattery(currentMac);
                }
                if (earphone.getLeftBatterySrc() <= 0 || earphone.getRightBatterySrc() <= 0) {
                    mHandler.sendEmptyMessageDelayed(16, 3000);
                } else {
                    mHandler.sendEmptyMessageDelayed(16, 10000);
                }
            }
        } else if (msg.what == 20) {
            // Message 20 clears windowNoShow, so a later A2DP connect no longer triggers
            // findAndConnectBluetooth, and resumes background scanning.
            windowNoShow = false;
            Log.e("ReadWrite", "Handler " + windowNoShow);
            EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_SERVICE_SCAN));
        } else if (msg.what == 26) {
            try {
                // Message 26 hides the volume bar with an animation. Visibility is set to GONE
                // only when the animation finishes.
                if (volumeProgressView != null && volumeProgressView.getVisibility() == View.VISIBLE) {
                    AnimationManager animationManager = new AnimationManager(mContext);
                    animationManager.simpleAnimation(volumeProgressView, R.anim.view_hide, new AnimationManager.AnimationFinishListener() {
                        @Override
                        public void onAnimationFinish(View view) {
                            volumeProgressView.setVisibility(View.GONE);
                        }
                    });
                }
            } catch (Exception e) {

            }
        }
    }


    private void showConnectingProgress() {
        Log.e("QCYConnectManager", "showConnectingProgress");
        activityMainBinding.connectProgressMask.setVisibility(View.VISIBLE);
        if (connectingTextView != null) {
            connectingTextView.setText(R.string.dialog_connecting);
        }
    }

    private void hideConnectingProgress() {
        Log.e("QCYConnectManager", "hideConnectingProgress");
        activityMainBinding.connectProgressMask.setVisibility(View.GONE);
    }

    private boolean isBleConnected() {
        // Both checks ask the headset client about currentMac, so they report the state of the
        // current device only.
        return qcyConnectManager.getQcyHeadsetClient().isBleConnected(currentMac);
    }

    private boolean isBleConnecting() {
        return qcyConnectManager.getQcyHeadsetClient().isBleConnecting(currentMac);
    }

    public void onVoiceValueChange(int left, int right, int max) {
        volumeProgressView.setMax(max);
        // Shows the average of both sides with integer division, for example left 10 and right 13
        // give 11. The bar then hides itself 6 s later unless another change comes in.
        volumeProgressView.setProgress((left + right) / 2);
        mHandler.removeMessages(26);
        mHandler.sendEmptyMessageDelayed(26, 6000);
    }

    public void onRuerChange(boolean ruer) {
        // Re-posted as a switch change with ID 6, so the matching switch view on the bus can
        // update.
        EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_SWITCH_CHANGE, "", 6, ruer));

    }

    public void onSleepChange(boolean sleep) {
        EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_SWITCH_CHANGE, "", 16, sleep));

    }

    public void onDiyanshiChangeChange(boolean open) {
        // The masked vendor ID must equal 0xd10. For example, 0x0D1A & 0xFF0 gives 0xD10, so game
        // mode follows the switch; any other device always has game mode cleared. Either way the
        // switch with ID 9 is updated.
        if (earphone != null && (earphone.getVendorIdInt() & 0xff0) == 0xd10) {
            qcyConnectManager.setQCCGameMode(open);
        } else {
            qcyConnectManager.setQCCGameMode(false);
        }
        EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_SWITCH_CHANGE, "", 9, open));

    }

    public void volumeAction(View view) {
        mHandler.removeMessages(26);
        // Toggles the bar. Opening it also asks the device for its settings so the volume notify
        // refreshes the level, and arms the 6 s auto-hide.
        if (volumeProgressView.getVisibility() == View.VISIBLE) {
            volumeProgressView.setVisibility(View.GONE);
        } else {
            volumeProgressView.setVisibility(View.VISIBLE);
            qcyConnectManager.getQcyHeadsetClient().readEarbudSetting(currentMac);
            mHandler.sendEmptyMessageDelayed(26, 6000);
        }
    }

    public void onRetryConnectAction(View view) {
        findAndConnectBluetooth();
    }

    public void onBatteryInfoAction(View view) {
        // Both button labels are empty strings, and both callbacks close the dialog.
        Dialog dialog = DialogUtilsV2.createMessageDialog(mContext, mContext.getString(R.string.common_tip), mContext.getString(R.string.battery_info_tip), "", "", new DialogUtilsV2.CommonDialogListener() {
            @Override
            public boolean onOk() {
                return true;
            }

            @Override
            public boolean onCancel() {
                return true;
            }
        });
        dialog.show();
    }

    public void onLeftMoreAction(View view) {
        mViewModel.changeLeftCallShow();
        int rowcount = this.activityMainBinding.leftCallBtnLayout.getChildCount();
        // The open height is 50 dp per call row. For example, density 3 and 4 rows give 600 px.
        // The view model's show flag is flipped before the height is used for the animation.
        int height = (int) (SCREEN_DENSITY * 50.0F * rowcount);
        animationManager.openAnimation(activityMainBinding.leftCallBtnLayout, mViewModel.isLeftCallShow(), height, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The bound view values refresh only after the animation ends, so the bound state
                // does not jump ahead of the motion.
                mViewModel.refreshViewValue();
            }
        });
    }

    public void onRightMoreAction(View view) {
        mViewModel.changeRightCallShow();
        int rowcount = this.activityMainBinding.rightCallBtnLayout.getChildCount();
        // Same calculation as the left side, using the right call container's row count.
        int height = (int) (SCREEN_DENSITY * 50.0F * rowcount);
        animationManager.openAnimation(activityMainBinding.rightCallBtnLayout, mViewModel.isRightCallShow(), height, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mViewModel.refreshViewValue();
            }
        });
    }

    public void onEqAction(View view) {
        // A QCC device whose connect status is not 3 gets the single-earbud tip instead of the
        // equalizer. Game mode also blocks it. Only then is BLE required, and the EQ layout is
        // passed along in the intent.
        if (earphone.isQCCDevice() && earphone.getEarphoneConnectStatus() != 3) {
            DialogUtilsV2.createMessageDialog(mContext, mContext.getString(R.string.dialog_single_tip), mContext.getString(R.string.dialog_msg_single_tip), mContext.getString(R.string.button_ok), "", new DialogUtilsV2.CommonDialogListener() {
                @Override
                public boolean onOk() {
                    return true;
                }

                @Override
                public boolean onCancel() {
                    return true;
                }
            }).show();
            return;
        }
        if (qcyConnectManager.isQCCGameMode()) {
            ToastManager.show(mContext, mContext.getString(R.string.toast_exitgamemode));
            return;
        }
        if (isBleConnected()) {
            Intent intent = new Intent(mContext, EqualizerActivity.class);
            intent.putExtra("deviceMac", earphone.getBleMac());
            intent.putExtra("EQlayout", controlerPanl.getEqLayout());
            mContext.startActivity(intent);
        } else {
            ToastManager.show(mContext, R.string.toast_noble);
        }
    }

    public void onVoiceAction(View view) {
        if (isBleConnected()) {
            // Here BLE is checked first, and the QCC status check runs only while connected.
            if (earphone.isQCCDevice() && earphone.getEarphoneConnectStatus() != 3) {
                DialogUtilsV2.createMessageDialog(mContext, mContext.getString(R.string.dialog_single_tip), mContext.getString(R.string.dialog_msg_single_tip), mContext.getString(R.string.button_ok), "", new DialogUtilsV2.CommonDialogListener() {
                    @Override
                    public boolean onOk() {
                        return true;
                    }

                    @Override
                    public boolean onCancel() {
                        return true;
                    }
                }).show();
                return;
            }
            Intent intent = new Intent(mContext, VoiceTypeActivity.class);
            intent.putExtra("deviceMac", earphone.getBleMac());
            mContext.startActivity(intent);
        } else {
            ToastManager.show(mContext, R.string.toast_noble);
        }
    }

    public void onTouchCheckAction(View view) {
        Intent intent = new Intent(mContext, TouchCheckActivity.class);
        intent.putExtra("Devicebind", earphone.getBleMac());
        // Passes the touch check JSON as a string; the layout must define it, since toString is
        // called on it directly.
        intent.putExtra("touchCheckJson", controlerPanl.getTouchCheckJson().toString());
        mContext.startActivity(intent);
    }

    public void onMapShowAction(View view) {
        Intent intent = new Intent(mContext, LocalMapActivity.class);
        // The whole device object goes into the intent, so Devicebind must fit one of the putExtra
        // object types.
        intent.putExtra("Devicebind", earphone);
        mContext.startActivity(intent);
    }

    public void onWarmCloseAction(View view) {
        if (controlerPanl != null && controlerPanl.getInfoLayoutModel() != null) {
            int index = controlerPanl.getInfoLayoutModel().getInfoIndex();
            // The dismissed info index is saved per vendor ID, for example key "info_showindex"
            // followed by the vendor ID. This lets the same notice stay hidden for that vendor.
            SPManager.getInstance().setIntValueToSP("info_showindex" + earphone.getVendorIdInt(), index);
            activityMainBinding.infoshowLayout.setVisibility(View.GONE);
        }
    }

    public void onWarmInfoAction(View view) {
        if (controlerPanl.getInfoLayoutModel() != null) {
            String info = controlerPanl.getInfoLayoutModel().getInfo();
            Dialog dialog = DialogUtilsV2.createMessageDialog(ControlPanelActivity.this, getString(R.string.common_tip), info, getString(R.string.button_ok), "", new DialogUtilsV2.CommonDialogListener() {
                @Override
                public boolean onOk() {
                    // Confirming the info dialog also dismisses the banner, through the same path
                    // as the close button.
                    onWarmCloseAction(null);
                    return true;
                }

                @Override
                public boolean onCancel() {
                    return true;
                }
            });
            dialog.show();
        }
    }
}
