/*
 * Guides the user through adding a pair of earphones. Step pages built from the intent's "step"
 * JSON are shown in a ViewPager, and reaching the last page starts a BLE scan whose results arrive
 * as EventBus messages in onMessageReceive. Pressing the action on the last page runs a classic
 * Bluetooth search, which bonds or connects the matching device and arms a 30-second timeout.
 * Completion can come from an already-connected device, a bonded and connected search hit, an A2DP
 * connected broadcast, or a BLE discovery whose classic address equals deviceMac; each of these
 * saves the Devicebind, makes it current, opens ControlPanelActivity and finishes. Handler
 * messages 2, 23 and 24 drive the connect timeout, the search timeout and the offer to restart
 * Bluetooth.
 */
package com.renmeza.earphonesetup.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.renmeza.base.BaseActivity;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.adapter.MyFragmentPagerAdapter;
import com.renmeza.earphonesetup.fragment.StepFragment;
import com.renmeza.earphonesetup.manager.AnimationManager;
import com.renmeza.earphonesetup.manager.BleScanManager;
import com.renmeza.earphonesetup.manager.ClassisBluetoothManager;
import com.renmeza.earphonesetup.manager.EarphoneListManager;
import com.renmeza.earphonesetup.model.Devicebind;
import com.renmeza.earphonesetup.model.EventBusMessage;
import com.renmeza.earphonesetup.ui.device.ControlPanelActivity;
import com.renmeza.earphonesetup.utils.ClassicBtUtil;
import com.renmeza.earphonesetup.utils.DialogUtils;
import com.renmeza.manager.ToastManager;
import com.renmeza.utils.LogToFile;
import com.renmeza.utils.QCYLog;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 连接耳机界面。
 */
public class AddEarphoneActivity extends BaseActivity {

    /**
     * Model title from the intent; it is shown in the header and copied onto every Devicebind
     * built from a BLE discovery.
     */
    private String name;
    private String controlPanPath;
    /**
     * Model entries with keys flageID, vendorID, animationName and icon, matched against BLE
     * advertising data. It is empty when the intent has no "earphones" extra, so in that mode no
     * BLE discovery is ever matched.
     */
    private JSONArray jsonArray;
    private BleScanManager scanManager;
    private TextView titleView;
    /**
     * Candidates checked against classic addresses by every completion path. In auto-connect mode
     * it is seeded with the single Devicebind passed in the intent; otherwise it grows as BLE
     * discoveries match a vendor ID.
     */
    private ArrayList<Devicebind> foundEarphones;
    private ViewPager viewPager;
    private LinearLayout connectLayout, searchLayout;
    private TextView actionText;
    private ImageView rightImage;
    private QCYLog Log = new QCYLog("AddEarphone", false);
    /**
     * Created only when the connect action runs, so it can still be null when the timeout or
     * onDestroy reaches it.
     */
    private Dialog connectingDialog;
    public BluetoothClient mBluetoothClien;   //用于搜索和连接经典蓝牙设备。
    private BroadcastReceiver mBluetoothReceiver;
    /**
     * Address of the last classic device reported as A2DP connected. It is kept even when no
     * candidate matches, so a later BLE discovery can still complete the flow.
     */
    public String deviceMac;
    /**
     * Set when the connect action starts and cleared only by the connect timeout; while it is set,
     * BLE matches and onResume do not re-enable the action button.
     */
    private boolean isConnecting;
    /**
     * Step entries, each read for "pic", "describe" and "action".
     */
    public JSONArray stepArray;
    /**
     * True when the intent carries a ready Devicebind instead of an "earphones" list; the connect
     * action then fires from onResume without user input.
     */
    private boolean isAutoConnect;

    private AnimationManager animationManager;
    private ImageView leidaImageView;
    private TextView searchInfoTextView;
    /**
     * Time in milliseconds of the latest BLE discovery of any vendor, read by the message 24
     * check.
     */
    private long lastSearchTime;
    /**
     * Set by the restart dialog so that the following Bluetooth-off broadcast turns the adapter
     * back on.
     */
    private boolean isBluetoothRestart;

    private String animationName, picUrl;
    /**
     * Both default to 0 when the intent lacks them.
     */
    private int vendorID, flageID;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        animationManager = new AnimationManager(mContext);
        leidaImageView = (ImageView) this.findViewById(R.id.leida_img);
        foundEarphones = new ArrayList<>();
        name = intent.getStringExtra("title");
        controlPanPath = intent.getStringExtra("controlFile");
        scanManager = BleScanManager.getInstance(this);
        animationName = intent.getStringExtra("animationName");
        vendorID = intent.getIntExtra("vendorID", 0);
        flageID = intent.getIntExtra("flageID", 0);
        picUrl = intent.getStringExtra("imgurl");

        try {
            String step = intent.getStringExtra("step");
            if (step == null) {
                stepArray = new JSONArray();
            } else {
                stepArray = new JSONArray(step);
            }

            // A missing "earphones" extra selects auto-connect mode with the passed Devicebind as
            // the only candidate.
            String earphoneString = intent.getStringExtra("earphones");
            if (earphoneString == null) {
                jsonArray = new JSONArray();
                isAutoConnect = true;
                Devicebind deviceBind = (Devicebind) intent.getSerializableExtra("deviceBind");
                foundEarphones.add(deviceBind);
            } else {
                jsonArray = new JSONArray(earphoneString);
                isAutoConnect = false;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        //用于搜索和连接经典蓝牙设备。
        if (mBluetoothClien == null)
            mBluetoothClien = new BluetoothClient(this);
        // Registered before any scan or connect so that adapter-on and A2DP broadcasts are caught;
        // onDestroy unregisters it.
        registerBluetoothReceiver();
        // Must run after stepArray is parsed, since it builds one page per step.
        initView();

        // When Bluetooth is off the user is offered to turn it on; the later STATE_ON broadcast
        // schedules a BLE scan.
        if (!ClassisBluetoothManager.getInstance().isBluetoothEnable()) {
            LogToFile.log("AddEarphone", "mBluetoothAdapter.isEnabled() = false");
            DialogUtils.createCommonDialog(this, getResources().getString(R.string.dialog_openbluetooth),
                    getResources().getString(R.string.dialog_open_tip), new DialogUtils.CommonDialogListener() {
                        @Override
                        public void onOk() {
                            ClassisBluetoothManager.getInstance().openBluetooth();
                        }

                        @Override
                        public void onCancel() {

                        }
                    }).show();
        }
        checkLocationPermissions();
    }


    /**
     * Calls itself again from the finish callback, so the radar image keeps spinning for as long
     * as completions are reported.
     */
    private void startLeidaAnimation() {
        Log.e("animation", "动画启动中");
        animationManager.simpleAnimation(leidaImageView, R.anim.view_leida_rotate, new AnimationManager.AnimationFinishListener() {
            @Override
            public void onAnimationFinish(View imageView) {
                startLeidaAnimation();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeMessages(2);
        mHandler.removeMessages(23);
        mHandler.removeMessages(24);
        // Clearing every pending message and callback, including the delayed scanBleDevice
        // runnables, keeps timeouts and scans from reaching views after destroy.
        mHandler.removeCallbacksAndMessages(null);
        if (connectingDialog != null && connectingDialog.isShowing()) {
            // Dismiss failures are ignored so teardown continues.
            try {
                connectingDialog.dismiss();
            } catch (Exception err) {

            }
        }
        Log.e("BleScanManager", "addEarphoneActivity Destroy scan");
        // Stops the BLE scan started by scanBleDevice.
        scanManager.scanBleDevice(false);
        unregisterReceiver(mBluetoothReceiver);
        // Tells EventBus subscribers, with EVENT_SERVICE_SCAN, that this screen's scanning has
        // ended.
        EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_SERVICE_SCAN));
        LogToFile.log("AddEarphone", "OnDestroy ");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("AddDeviceActivity", "EarphoneActivity onResume");
        windowNoShow = true;

        // callOnClick runs the listener even while the button is disabled. The isConnecting check
        // keeps a resume during a connection from starting a second search and a second 30-second
        // timeout.
        if (isAutoConnect) {
            if (!isConnecting) {
                actionText.callOnClick();
            }
        } else {
            // With zero or one step the user never selects a later page, so onPageSelected never
            // starts the scan; it is started here after one second instead. Example: with one
            // step, page 0 is already the last page.
            if (stepArray.length() <= 1) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scanBleDevice();
                    }
                }, 1000);
            } else if (!isConnecting) {
                setActionEnable(true);
            }
        }

    }

    /**
     * Enabled means an active button, a lit arrow, a white row and a hidden search indicator;
     * disabled reverses all four. The last page disables it while scanning, and a vendor ID match
     * in onMessageReceive enables it again.
     */
    private void setActionEnable(boolean enable) {
        if (enable) {
            actionText.setEnabled(true);
            rightImage.setImageResource(R.drawable.vector_drawable_right2);
            connectLayout.setBackgroundColor(0xFFFFFFFF);
            searchLayout.setVisibility(View.GONE);
        } else {
            actionText.setEnabled(false);
            rightImage.setImageResource(R.drawable.vector_drawable_right_unlight);
            connectLayout.setBackgroundColor(0xfffbfbfb);
            searchLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        titleView = findViewById(R.id.title_text);
        titleView.setText(getResources().getString(R.string.addearphone_title, name));
        searchInfoTextView = findViewById(R.id.searchinfo_txt);
        viewPager = findViewById(R.id.viewpager);
        List<Fragment> listFragments = new ArrayList<>();
        // A fragment is added even when its keys are missing, so page indices stay aligned with
        // stepArray.
        for (int i = 0; i < stepArray.length(); i++) {
            StepFragment stepFragment = new StepFragment();
            try {
                stepFragment.setData(stepArray.getJSONObject(i).getString("pic"), stepArray.getJSONObject(i).getString("describe"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listFragments.add(stepFragment);
        }

        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), listFragments);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(2);
        // Auto-connect jumps straight to the last page with no animation. The page listener is
        // attached afterwards, so this jump does not fire onPageSelected, which would otherwise
        // touch actionText before it is bound.
        if (isAutoConnect) {
            viewPager.setCurrentItem(stepArray.length()-1, false);
        } else {
            viewPager.setCurrentItem(0, false);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                try {
                    String actionStr = stepArray.getJSONObject(position).getString("action");
                    actionText.setText(actionStr);
                    if (viewPager.getCurrentItem() < stepArray.length() - 1) {
                        setActionEnable(true);

                    } else {
                        setActionEnable(false);
                        scanBleDevice();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        connectLayout = findViewById(R.id.connect_layout);
        searchLayout = findViewById(R.id.search_layout);
        actionText = findViewById(R.id.action_text);
        actionText.setOnClickListener(view -> {
            //连接耳机
            if (viewPager.getCurrentItem() < stepArray.length() - 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);

            } else {
                // Connect sequence: classic search, lock the button, mark connecting, and schedule
                // message 2 after 30 × 1000 = 30000 ms. Every completion path removes that message
                // before it fires.
                startClassicBluetooth();
                setActionEnable(false);
                isConnecting = true;
                mHandler.sendEmptyMessageDelayed(2, 30 * 1000);

                try {
                    // windowNoShow comes from the base class and is set true in onResume; failures
                    // to show the dialog are only logged.
                    if (windowNoShow) {
                        connectingDialog = DialogUtils.createProgressDialog(mContext, getResources().getString(R.string.dialog_connecting));
                        connectingDialog.show();
                    }
                } catch (Exception err) {
                    err.printStackTrace();
                }

            }
        });
        rightImage = findViewById(R.id.ic_next_img);

        try {
            // Sets the label for page 0 here, because the initial selection never reaches
            // onPageSelected.
            if(stepArray.length() > 0) {
                actionText.setText(stepArray.getJSONObject(0).getString("action"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        startLeidaAnimation();
    }


    /**
     * 广播接收器，监听各种蓝牙连接发出的广播。
     */
    private class BluetoothChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                String action = intent.getAction();
                LogToFile.log("AddEarphone", "BluetoothChangeReceiver " + action);
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Waits 2 seconds after the adapter reports STATE_ON before starting the BLE scan.
                if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    int btState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    if (btState == BluetoothAdapter.STATE_ON) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scanBleDevice();
                            }
                        }, 2000);

                    } else if (btState == BluetoothAdapter.STATE_OFF) {
                        // Reopens Bluetooth only for a restart requested from the message 24
                        // dialog. Clearing the flag keeps a later switch-off by the user from
                        // being undone.
                        if (isBluetoothRestart) {
                            ClassisBluetoothManager.getInstance().openBluetooth();
                            isBluetoothRestart = false;
                        }
                    }
                } else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                    if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                    }
                } else if (action.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)) {
                    BluetoothDevice devicestate = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    LogToFile.log("AddEarphone", "ACTION_CONNECTION_STATE_CHANGED" + intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, -1));
                    // Defaults to -1 when the state extra is missing, and only STATE_CONNECTED is
                    // handled.
                    int state = intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, -1);
                    switch (state) {
                        case BluetoothA2dp.STATE_CONNECTED:
                            deviceMac = devicestate.getAddress();
                            LogToFile.log("AddEarphone", "connected " + deviceMac);
                            for (Devicebind earphone : foundEarphones) {
                                LogToFile.log("AddEarphone", "foundEarphones " + earphone.getMac() + "--" + earphone.getOtherMac());
                                // Either earbud's classic address completes the match.
                                if (earphone.getMac().equals(deviceMac) || earphone.getOtherMac().equals(deviceMac)) {
                                    mHandler.removeMessages(2);
                                    earphone.saveToDB(true);
                                    EarphoneListManager.getInstance().addEarphone(earphone);
                                    EarphoneListManager.getInstance().setCurDevice(earphone);
                                    LogToFile.log("AddEarphone", "currentMac=" + deviceMac + "; earphone.MAC="
                                            + earphone.getMac() + "; earphone.otherMAC=" + earphone.getOtherMac());
                                    Intent newIntent = new Intent(AddEarphoneActivity.this, ControlPanelActivity.class);
                                    newIntent.putExtra("BLEMac", earphone.getBleMac());
                                    newIntent.putExtra("device", earphone);
                                    startActivity(newIntent);
                                    finish();
                                    // Returns after the first matching candidate, so only one
                                    // control panel is opened.
                                    return;
                                }
                            }
                            break;
                    }
                }
            }
        }
    }

    private void registerBluetoothReceiver() {
        // Reuses one receiver instance, which is the same object that onDestroy unregisters.
        if (mBluetoothReceiver == null) {
            mBluetoothReceiver = new BluetoothChangeReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        registerReceiver(mBluetoothReceiver, filter);
    }

    /**
     * Description 取消配对指定MAC的设备
     */
    private void unPairDevices(String macTarget) {
        // Matches by substring, so any bonded address containing macTarget is unbonded. removeBond
        // is not public API and is called through reflection; a failure for one device is logged
        // and the loop moves on.
        Set<BluetoothDevice> set = ClassisBluetoothManager.getInstance().getmBluetoothAdapter().getBondedDevices();
        for (BluetoothDevice device : set) {
            String mac = device.getAddress();
            if (mac != null && mac.contains(macTarget)) {
                try {
                    //反射取消配对
                    Method method = device.getClass().getDeclaredMethod("removeBond");
                    method.invoke(device);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 检查耳机是否已经连接
     *
     * @return 如果已连接则返回耳机信息。
     */
    private Devicebind checkConnected() {
        // Checks candidates in list order, main address before other address, and returns the
        // first connected one. It returns null for an empty list or when none is connected.
        for (Devicebind device : foundEarphones) {
            if (ClassicBtUtil.isClassicBtConnected(device.getMac(), ClassisBluetoothManager.getInstance().getmBluetoothAdapter())) {
                return device;
            } else if (ClassicBtUtil.isClassicBtConnected(device.getOtherMac(), ClassisBluetoothManager.getInstance().getmBluetoothAdapter())) {
                return device;
            }
        }

        return null;
    }

    private void startClassicBluetooth() {

        // A device that is already connected skips the search and goes straight to the control
        // panel.
        Devicebind alreadyConnected = checkConnected();
        if (alreadyConnected != null) {
            mHandler.removeMessages(2);
            Log.e("Watch333", "DeviceFound--->");
            alreadyConnected.saveToDB(true);
            EarphoneListManager.getInstance().addEarphone(alreadyConnected);
            EarphoneListManager.getInstance().setCurDevice(alreadyConnected);
            Intent newIntent = new Intent(this, ControlPanelActivity.class);
            newIntent.putExtra("BLEMac", alreadyConnected.getBleMac());
            newIntent.putExtra("device", alreadyConnected);
            startActivity(newIntent);
            finish();
            return;
        }

        // Classic-only search, 10000 ms per round, 3 rounds.
        SearchRequest request = new SearchRequest.Builder().searchBluetoothClassicDevice(10000, 3).build();
        mBluetoothClien.search(request, new SearchResponse() {
            @Override
            public void onSearchStarted() {
                LogToFile.log("AddEarphone", "onSearchStarted");
            }

            @Override
            public void onDeviceFounded(SearchResult device) {
                String tempMac = device.getAddress();
                //过滤掉不是经典蓝牙的设备
                if (device.device.getType() != BluetoothDevice.DEVICE_TYPE_CLASSIC && device.device.getType() != BluetoothDevice.DEVICE_TYPE_DUAL) {
                    return;
                }
                LogToFile.log("AddEarphone", "================" + tempMac + "========================");

                for (Devicebind earphone : foundEarphones) {
                    LogToFile.log("AddEarphone", earphone.getMac() + "==" + earphone.getOtherMac());
                    // A hit on either candidate address stops the search before any bond or
                    // connect attempt.
                    if (earphone.getMac().equals(tempMac) || earphone.getOtherMac().equals(tempMac)) {
                        mBluetoothClien.stopSearch();
                        // Unbonded devices are bonded. If createBond returns false, an existing
                        // bond for that address is removed.
                        if (device.device.getBondState() == BluetoothDevice.BOND_NONE) {
                            boolean result = device.device.createBond();

                            LogToFile.log("AddEarphone", device.getAddress() + "createBond() " + result);

                            if (!result) {
                                //配对失败时取消该设备的已有配对
                                unPairDevices(device.getAddress());
                            }

                        } else {
                            if (ClassicBtUtil.isClassicBtConnected(device.getAddress(), ClassisBluetoothManager.getInstance().getmBluetoothAdapter())) {
                                mHandler.removeMessages(2);
                                Log.e("Watch333", "DeviceFound--->");
                                earphone.saveToDB(true);
                                EarphoneListManager.getInstance().addEarphone(earphone);
                                EarphoneListManager.getInstance().setCurDevice(earphone);
                                LogToFile.log("AddEarphone", "currentMac=" + deviceMac + "; earphone.MAC="
                                        + earphone.getMac() + "; earphone.otherMAC=" + earphone.getOtherMac());
                                Intent newIntent = new Intent(AddEarphoneActivity.this, ControlPanelActivity.class);
                                newIntent.putExtra("BLEMac", earphone.getBleMac());
                                newIntent.putExtra("device", earphone);
                                startActivity(newIntent);
                                finish();
                            } else {
                                LogToFile.log("AddEarphone", device.getAddress() + "connectHeadsetAndA2dp");
                                ClassicBtUtil.connectHeadsetAndA2dp(device.getAddress(), ClassisBluetoothManager.getInstance().getmBluetoothAdapter(),
                                        ClassisBluetoothManager.getInstance().getmBluetoothHeadset(), ClassisBluetoothManager.getInstance().getmBluetoothA2dp());
                            }
                        }
                    }
                }
                LogToFile.log("AddEarphone", "///////////////////" + device.getAddress() + "/////////////////////////");
            }

            @Override
            public void onSearchStopped() {

            }

            @Override
            public void onSearchCanceled() {

            }
        });
    }

    /**
     * Removes message 23 before re-sending it, so repeated calls restart the 20-second search
     * timeout instead of stacking copies. It does nothing when scanManager is null.
     */
    public void scanBleDevice() {
        Log.e("BleScanManager", "addEarphoneActivity scan");
        if (scanManager != null) {
            scanManager.scanBleDevice(true);
            mHandler.removeMessages(23);
            mHandler.sendEmptyMessageDelayed(23, 20000);
            searchInfoTextView.setText(R.string.addearphone_searching);
        }
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_addearphone;
    }

    @Override
    protected void onMessageReceive(EventBusMessage message) {
        super.onMessageReceive(message);
        // The message text is the BLE address and the object is the advertising bytes.
        if (message.getCode() == EventBusMessage.EVENT_QCYBLE_FOUND) {
            String mac = message.getMessage();
            byte[] deviceData = (byte[]) message.getObj();
            // Updated on every discovery, even one that matches no entry, so the message 24 check
            // only sees silence when nothing is advertising.
            lastSearchTime = new Date().getTime();
            if (jsonArray == null) {
                int flageID = this.flageID;
                int vendorID = this.vendorID;
                String animationName = this.animationName;
                String imgurl = this.picUrl;
            } else {
                // Entries are tried in order; the first vendor ID match ends the method.
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        int flageID = jsonArray.getJSONObject(i).getInt("flageID");
                        int vendorID = jsonArray.getJSONObject(i).getInt("vendorID");
                        String animationName = jsonArray.getJSONObject(i).getString("animationName");
                        String icon = jsonArray.getJSONObject(i).getString("icon");
                        //广播包前两个字节合并成vendorID，与配置中的vendorID比较
                        int deviceVendorID = ((deviceData[0] << 8) & 0xff00) + (deviceData[1] & 0xff);

                        LogToFile.log("AddEarphone", "beaconByte " + deviceVendorID + "； " + vendorID);
                        if (deviceVendorID == vendorID) {
                            if (!isConnecting) {
                                setActionEnable(true);
                            }
                            Devicebind newEarphone = new Devicebind(deviceData);
                            newEarphone.setName(name);
                            newEarphone.setControlPanPath(controlPanPath);
                            newEarphone.setAnimationName(animationName);
                            newEarphone.setCompantID(flageID);
                            newEarphone.setBleMac(mac);
                            newEarphone.setIcon(icon);

                            // Duplicates are found by case-insensitive BLE address and return
                            // before the timers or the list change.
                            for (Devicebind device : foundEarphones) {
                                if (device.getBleMac().equalsIgnoreCase(newEarphone.getBleMac())) {
                                    return;
                                }
                            }
                            // A new device cancels the search timeout and the restart check.
                            mHandler.removeMessages(24);
                            mHandler.removeMessages(23);
                            foundEarphones.add(newEarphone);
                            Log.e("AddEarphone", "foundEarphones.size=" + foundEarphones.size());
                            // deviceMac is set only by an earlier A2DP connect; while it is null
                            // both comparisons are false and the device just waits in the list.
                            if (newEarphone.getMac().equals(deviceMac) || newEarphone.getOtherMac().equals(deviceMac)) {
                                mHandler.removeMessages(2);
                                newEarphone.saveToDB(true);
                                EarphoneListManager.getInstance().addEarphone(newEarphone);
                                EarphoneListManager.getInstance().setCurDevice(newEarphone);
                                LogToFile.log("AddEarphone", "currentMac=" + deviceMac + "; earphone.MAC="
                                        + newEarphone.getMac() + "; earphone.otherMAC=" + newEarphone.getOtherMac());
                                Intent newIntent = new Intent(AddEarphoneActivity.this, ControlPanelActivity.class);
                                newIntent.putExtra("BLEMac", newEarphone.getBleMac());
                                newIntent.putExtra("device", newEarphone);
                                startActivity(newIntent);
                                finish();
                            }
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void backClick(View view) {
        onBackPressed();
    }

    @Override
    public void handlerManager(Message msg) {
        super.handlerManager(msg);

        //搜索设备超时
        if (msg.what == 23) {
            searchInfoTextView.setText(R.string.addsearch_timeout);
            mHandler.removeMessages(24);
            mHandler.sendEmptyMessageDelayed(24, 20 * 1000);
        }
        //20秒内没搜索到设备，连续2次。
        else if (msg.what == 24) {
            // Offers a Bluetooth restart only if no device was discovered in the last 20000 ms.
            // Example: last discovery at t, check at t + 25000, and 25000 > 20000 shows the
            // dialog. Otherwise the check is rescheduled, so it repeats every 20 s while
            // discoveries continue.
            if ((new Date().getTime() - lastSearchTime) > 1000 * 20) {
                try {
                    DialogUtils.createMessageDialog(mContext, getString(R.string.common_tip),
                            getString(R.string.add_search_rebluetooth), getString(R.string.add_search_rebtn), getString(R.string.dialog_cancel), new DialogUtils.CommonDialogListener() {
                        @Override
                        public void onOk() {
                            // Only switches off and sets the flag; BluetoothChangeReceiver turns
                            // the adapter back on and its STATE_ON handling rescans.
                            isBluetoothRestart = true;
                            ClassisBluetoothManager.getInstance().closeBluetooth();
                        }

                        @Override
                        public void onCancel() {

                        }
                    }).show();
                } catch (Exception err) {
                }
            } else {
                mHandler.sendEmptyMessageDelayed(24, 20 * 1000);
            }
        }
        //连接超时
        else if (msg.what == 2) {
            // Connect timeout. Auto-connect re-enables the button directly; in list mode the next
            // vendor match re-enables it. The failed dialog step is ignored when connectingDialog
            // was never created.
            isConnecting = false;
            if (isAutoConnect) {
                setActionEnable(true);
            }

            scanBleDevice();

            try {
                connectingDialog.dismiss();
                DialogUtils.createSimpleDialog(this,
                        getResources().getString(R.string.common_tip),
                        getResources().getString(R.string.dialog_connect_timeout), null).show();
            } catch (Exception err) {
            }
        }
    }

    /**
     * Opens the release build of a mini program through the WeChat OpenSDK when the app is
     * installed, and shows a toast otherwise; the sendReq result is only logged.
     */
    public void shopingAction(View view) {
        if (isWeixinAvilible(this)) {

            IWXAPI api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID");
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = "MINI_PROGRAM_ID"; // 填小程序原始id
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
            boolean result = api.sendReq(req);
            Log.e("ABC", "result = " + result);

        } else {
            ToastManager.show(this, R.string.addearphone_nowx);
        }
    }

    /**
     * Scans every installed package for com.tencent.mm. It returns false when the list is null or
     * has no such entry.
     */
    public static boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();//获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

}
