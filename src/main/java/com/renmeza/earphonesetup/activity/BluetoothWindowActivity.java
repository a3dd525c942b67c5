/*
 * Shows a floating window for one earphone that walks through not-paired, waiting-for-pair,
 * connecting and connected states, then shows left, right and case battery levels. onCreate reads
 * the earphone, its two classic MACs, its name, image URLs and animation frame values from the
 * launching intent, builds the views and plays the entry animation, whose end checks bond and
 * classic connection state to choose the first step. Progress then arrives from three sources that
 * all funnel into showViewStep and refreshView: a broadcast receiver for bond, ACL and A2DP
 * changes, EventBus messages, and a classic device search started by startClassicBluetooth. A
 * weak-referenced handler runs timed messages 17, 18, 19 and 22 for auto-close, timeout texts and
 * delayed reconnects, and hideAnim plays the exit animation and finishes.
 */
package com.renmeza.earphonesetup.activity;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.work.WorkManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.renmeza.base.MyApplication;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.manager.AnimationManager;
import com.renmeza.earphonesetup.manager.BleScanManager;
import com.renmeza.earphonesetup.manager.ClassisBluetoothManager;
import com.renmeza.earphonesetup.manager.EarphoneListManager;
import com.renmeza.earphonesetup.manager.QCYConnectManager;
import com.renmeza.earphonesetup.manager.RemoteViewManager;
import com.renmeza.earphonesetup.model.Devicebind;
import com.renmeza.earphonesetup.model.EventBusMessage;
import com.renmeza.earphonesetup.ui.MainControlActivityNoShop;
import com.renmeza.earphonesetup.ui.device.ControlPanelActivity;
import com.renmeza.earphonesetup.utils.ClassicBtUtil;
import com.renmeza.earphonesetup.utils.DialogUtilsV2;
import com.renmeza.earphonesetup.view.BatteryImageViewPop;
import com.renmeza.earphonesetup.view.BatteryValueTextView;
import com.renmeza.earphonesetup.view.MyGLView;
import com.renmeza.manager.ThreadPoolManager;
import com.renmeza.utils.LogToFile;
import com.renmeza.utils.MusicControlUtils;
import com.renmeza.utils.SPManager;
import com.renmeza.utils.StringUtils;

import java.lang.reflect.Method;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Pop-up window that shows the pairing and connection state of an earphone
 * and its battery levels once connected.
 */
public class BluetoothWindowActivity extends AppCompatActivity {

    /**
     * Shared connect manager used for the BLE connection, battery reads, bond-state queries and
     * the classic device search.
     */
    private QCYConnectManager qcyConnectManager;
    private ConstraintLayout rootView;
    /**
     * Frame animation view; onCreate gives it its root path and frame values, showViewStep starts
     * frame group 0 or 3, and step 3 fades it out after 1800 ms.
     */
    private MyGLView mAminationView;
    //Shown when the earphone is not paired
    private View noPairView;
    //Waiting for pairing
    private TextView waitPairView;
    //Connecting state
    private TextView connectingView;
    //Connect successfully
    private View connectedView;
    private BatteryImageViewPop leftChargImg;
    private BatteryImageViewPop rightChargImg;
    private BatteryValueTextView leftBatteryTxt;
    private BatteryValueTextView rightBatteryTxt;
    private SimpleDraweeView leftImg;
    private SimpleDraweeView rightImg;
    private BatteryImageViewPop boxChargImg;
    private BatteryValueTextView boxBatteryTxt;
    private SimpleDraweeView boxImage;
    private LinearLayout mConnectdeLayout;
    private BleScanManager scanManager;
    //The step of current page display
    private int showStep = 0;
    private TextView mTitle;
    private TextView foundConnectText;
    private TextView okButton;
    private TextView moreButton;
    /**
     * Comes from the "earphone" intent extra and is replaced by every refreshView call; most
     * callbacks dereference it and match events against its two MACs.
     */
    private Devicebind curEarphone;
    private LinearLayout menuLayout;
    private String earName;
    private String leftUrl;
    private String rightUrl;
    private String boxUrl;
    private String animationName;
    /**
     * Second classic address of the earphone; disconnect events and bond-state checks compare
     * against both this and currentMac.
     */
    private String otherMac;
    private String currentMac;
    /**
     * Three integer strings passed to setRootPath after parsing; onCreate falls back to a
     * per-vendor triple when the extra does not give exactly three.
     */
    private String[] animationArray;
    private TextView batteryInfoLayout;
    private View backgroundView;
    private long lastUpdateLeftTime;
    private long lastUpdateRightTime;
    private Devicebind lastRightDevice;
    private Devicebind lastLeftDevice;
    private AnimationManager animationUtils;
    /**
     * Set while hideLayout's animator runs so a second call cannot start another; cleared in its
     * finish callback.
     */
    private boolean isHideAnimation;
    /**
     * Files directory plus a trailing slash, used as the root folder handed to the animation view.
     */
    private String filePath;
    AnimationManager animationManager = new AnimationManager(this);
    /**
     * Posts delayed codes: 17 closes the window, 18 and 19 swap in timeout texts, and 22 retries a
     * classic connection to an already bonded device.
     */
    Handler mHandler = new MyHandler(this);
    private ImageView playImageView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A missing extra reads as 0, so the age check below is then far above 5000 and the
            // window never appears.
            long startTime = getIntent().getLongExtra("startTime", 0);
            // Launched more than 5 s ago, for example 6000 ms, opens the main control screen
            // instead and finishes; the catch lets the window continue if reading the extra
            // throws.
            if (System.currentTimeMillis() - startTime > 5000) {
                startActivity(new Intent(this, MainControlActivityNoShop.class));
                finish();
                return;
            }
        } catch (Exception e) {
        }

        Log.e("WindowActivity444", "onCreate =====" + getIntent().getExtras());
        Window window = getWindow();
        // Lays the content out behind the status bar, which is then made transparent, so the
        // pop-up covers the full screen.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.activity_window);
        qcyConnectManager = QCYConnectManager.getInstance(MyApplication.getContext());
        if (filePath == null) {
            filePath = getFilesDir() + "/";
        }
        animationUtils = new AnimationManager(this);
        scanManager = BleScanManager.getInstance(this);
        // The identity extras are read only when a MAC is supplied; the "animation" extra is a
        // comma-separated list split into the frame values.
        if (getIntent().hasExtra("macAddress")) {
            currentMac = getIntent().getStringExtra("macAddress");
            otherMac = getIntent().getStringExtra("otherAddress");
            earName = getIntent().getStringExtra("name");
            animationName = getIntent().getStringExtra("animationName");
            curEarphone = (Devicebind) getIntent().getSerializableExtra("earphone");
            String name = getIntent().getStringExtra("animation");
            Log.e("WindowActivity", "animation string " + name);
            if (!name.isEmpty()) {
                animationArray = name.split(",");
            }
        }

        // Registers onMessageReceive before the receiver and views exist; onDestroy unregisters
        // it.
        EventBus.getDefault().register(this);
        if (getIntent().hasExtra("leftUrl")) {
            leftUrl = getIntent().getStringExtra("leftUrl");
            LogToFile.log("WindowActivity", "leftUrl " + leftUrl);
        }
        if (getIntent().hasExtra("rightUrl")) {
            rightUrl = getIntent().getStringExtra("rightUrl");
        }
        if (getIntent().hasExtra("boxUrl")) {
            boxUrl = getIntent().getStringExtra("boxUrl");
        }
        MyGLView.resetView();
        LogToFile.log("WindowActivity", "window Create: currentMAC->" + currentMac + "; otherMAC->" + otherMac);
        // The receiver is registered before initView, so its callbacks rely on curEarphone and
        // mHandler rather than on view fields.
        registerBluetoothReceiver();
        initView();
        // Each image is set only when its URL extra was present; otherwise the layout's own
        // drawable stays.
        if (leftUrl != null) {
            leftImg.setImageURI(leftUrl);
        }
        if (rightUrl != null) {
            rightImg.setImageURI(rightUrl);
        }
        if (boxUrl != null) {
            boxImage.setImageURI(boxUrl);
        }

        // Fallback when the extra is missing or does not split into exactly three values; the
        // choice is keyed on the earphone's vendor ID, and the default branch uses the same triple
        // as the first group.
        if (animationArray == null || animationArray.length != 3) {
            switch (curEarphone.getVendorID()) {
                case T5:
                case T5S:
                    animationArray = new String[]{"51", "178", "233"};
                    break;
                case T1S:
                case T4:
                    animationArray = new String[]{"46", "136", "227"};
                    break;
                default:
                    animationArray = new String[]{"51", "178", "233"};
                    break;
            }
        }
        // Integer.parseInt throws NumberFormatException here if any of the three entries is not a
        // whole number.
        mAminationView.setRootPath(filePath, animationName.toLowerCase(), Integer.parseInt(animationArray[0]), Integer.parseInt(animationArray[1]), Integer.parseInt(animationArray[2]));
        mTitle.setText(earName);

        // The first step is not chosen here; showAnim picks it when the entry animation ends.
        showAnim();

    }

    /**
     * Starts a BLE link only for earphones flagged as QCC devices; called from step 3 so battery
     * data can follow over BLE.
     */
    private void connectQCCBle() {
        if (curEarphone != null && curEarphone.isQCCDevice()) {

            qcyConnectManager.connectBLE(curEarphone.getBleMac());
        }

    }

    /**
     * Only logs; extras of a new intent are not read, so a reused window keeps showing its first
     * earphone.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("WindowActivity", "onNewIntent =====");
    }

    @Override
    public void onBackPressed() {
        // Back does not finish directly; it plays the hide animation once, and presses while that
        // animation has started are ignored, so finish happens only at its end.
        if (hideAnimation == null || !hideAnimation.hasStarted())
            hideAnim();
    }

    /**
     * Null until hideAnim runs; its hasStarted state is the check every caller uses to avoid
     * starting a second exit.
     */
    Animation hideAnimation;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.e("WindowActivity", keyCode + "----" + event.getAction());
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The try block keeps destroy from crashing if unregistering the receiver throws, for
        // example when onCreate returned early before registering it; in that case the scan check
        // is skipped.
        super.onDestroy();
        LogToFile.log("QCYConnectManager", "window Destroy");
        EventBus.getDefault().unregister(this);
        try {
            unregisterReceiver(mBluetoothReceiver);
            // Only a running low-latency scan is stopped, leaving any other scan mode running.
            if (scanManager.isScaning() && scanManager.isLowLatency()) {
                scanManager.scanBleDevice(false);
            }
            Log.e("BleScanManager", "popWindow Destroy scan");
            LogToFile.log("WindowActivity", "window Destroy");

        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards lifecycle to the GL view so its rendering pauses and resumes with the activity.
        mAminationView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAminationView.onPause();
    }

    private BroadcastReceiver mBluetoothReceiver;

    /**
     * Listens for bond changes, A2DP connection changes, ACL connections and close-system-dialogs,
     * which carries home and recents presses.
     */
    private void registerBluetoothReceiver() {
        if (mBluetoothReceiver == null) {
            mBluetoothReceiver = new BluetoothChangeReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        registerReceiver(mBluetoothReceiver, intentFilter);
    }

    /**
     * Display the view of the corresponding status
     * 0. Not paired
     * 1. Waiting for pairing
     * 2, 21. Connecting
     * 3. Connected
     */
    public void showViewStep(int step) {
        // Clearing code 19 first cancels any pending connecting timeout, so leaving step 2 or 21
        // stops the 40 s text change, and re-entering step 2 schedules a fresh one.
        showStep = step;
        mHandler.removeMessages(19);
        switch (step) {
            // Not paired: plays frame group 0 and titles the window with the place-link string
            // built from the earphone name.
            case 0:
                mAminationView.setVisibility(View.VISIBLE);
                mAminationView.startAnimation(0);
                mConnectdeLayout.setVisibility(View.GONE);
                mTitle.setText(getResources().getString(R.string.window_placelink, earName));
                noPairView.setVisibility(View.VISIBLE);
                waitPairView.setVisibility(View.GONE);
                connectingView.setVisibility(View.GONE);
                connectedView.setVisibility(View.GONE);
                break;
            // Connected: besides the views, this saves the earphone, registers it as the current
            // device, updates the notification and starts BLE; callers guard against repeating it
            // with showStep checks.
            case 3:
                mAminationView.setVisibility(View.VISIBLE);
                mAminationView.startAnimation(3);
                mTitle.setText(earName);
                noPairView.setVisibility(View.GONE);
                waitPairView.setVisibility(View.GONE);
                connectingView.setVisibility(View.GONE);
                connectedView.setVisibility(View.VISIBLE);
                // refreshView also starts the 60 s auto-close timer, so the connected window
                // closes on its own unless battery updates keep arriving.
                refreshView(curEarphone);
                // The callback posts EVENT_BLE_REFRESH_REMOTEVIEW once the notification background
                // info is set.
                RemoteViewManager.getInstance().setBackgroundInfo(getBaseContext(), curEarphone.getName(), getBaseContext().getResources().getString(R.string.notification_info)
                        , curEarphone.getLeftImg(), curEarphone.getRightImg(), () -> {

                            EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_BLE_REFRESH_REMOTEVIEW));
                        });

                Log.e("Watch333", "弹窗蓝牙连接添加设备--->" + (curEarphone.getBleMac()));
                curEarphone.saveToDB(true);
                EarphoneListManager.getInstance().addEarphone(curEarphone);
                EarphoneListManager.getInstance().setCurDevice(curEarphone);

                connectQCCBle();
                //Fade the animation out and the connected layout in
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Animation animation1 = AnimationUtils.loadAnimation(BluetoothWindowActivity.this,
                                R.anim.view_hide);
                        Animation animation2 = AnimationUtils.loadAnimation(BluetoothWindowActivity.this,
                                R.anim.view_show);
                        mAminationView.startAnimation(animation1);
                        mConnectdeLayout.startAnimation(animation2);
                        animation2.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                // The layout was GONE, so it is made visible as the fade-in starts
                                // or the animation would not be seen.
                                mConnectdeLayout.setVisibility(View.VISIBLE);

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        animation1.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Removing the GL view after its fade leaves the battery layout
                                // alone on screen.
                                mAminationView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                    }
                }, 1800);
                break;
            // Step 21 shows the same connecting view as step 2; the difference is that
            // EVENT_UPDATEWINDOW promotes 21 to 3, while A2DP connected does not because 21 is not
            // below 3.
            case 21:
            case 2:
                mConnectdeLayout.setVisibility(View.GONE);
                mTitle.setText(earName);
                noPairView.setVisibility(View.GONE);
                waitPairView.setVisibility(View.GONE);
                connectingView.setVisibility(View.VISIBLE);
                connectedView.setVisibility(View.GONE);
                // Connecting timeout: after 40000 ms code 19 swaps the text and schedules closing
                // 60 s later.
                mHandler.sendEmptyMessageDelayed(19, 40000);
                break;
            // Waiting for pairing; its 10 s timeout, code 18, is scheduled by the connect button
            // rather than here.
            case 1:
                mConnectdeLayout.setVisibility(View.GONE);
                mTitle.setText(earName);
                noPairView.setVisibility(View.GONE);
                waitPairView.setVisibility(View.VISIBLE);
                connectingView.setVisibility(View.GONE);
                connectedView.setVisibility(View.GONE);
                break;
            // Other values are stored in showStep but change no view.
            default:
        }
    }


    private void hideLayout(View top) {
        // Only one hide animation runs at a time; the view goes GONE when the animator reports
        // finish.
        if (!isHideAnimation) {
            isHideAnimation = true;
            animationUtils.simpleObjectAnimation(top, R.animator.view_deleteitem, new AnimationManager.AnimationFinishListener() {
                @Override
                public void onAnimationFinish(View smallGroup) {
                    isHideAnimation = false;
                    top.setVisibility(View.GONE);
                }
            });
        }
    }

    private void showLayout(View top) {
        // Made visible before the animator starts so the show animation is on screen.
        top.setVisibility(View.VISIBLE);
        animationUtils.simpleObjectAnimation(top, R.animator.view_show, new AnimationManager.AnimationFinishListener() {
            @Override
            public void onAnimationFinish(View smallGroup) {
            }
        });
    }


    /**
     * Update battery status
     */
    public void refreshView(final Devicebind devicebind) {
        // Each battery update restarts the 60 s auto-close; updates at 0 s and 30 s, for example,
        // close the window at 90 s.
        mHandler.removeMessages(17);
        mHandler.sendEmptyMessageDelayed(17, 60000);
        curEarphone = devicebind;
        // Each battery image and its percent text use the same source value, such as 80 giving
        // "80%".
        leftChargImg.setBatteryValue(devicebind.getLeftBatterySrc());
        leftBatteryTxt.setText(devicebind.getLeftBatterySrc() + "%", TextView.BufferType.NORMAL);

        rightChargImg.setBatteryValue(devicebind.getRightBatterySrc());
        rightBatteryTxt.setText(devicebind.getRightBatterySrc() + "%", TextView.BufferType.NORMAL);

        boxChargImg.setBatteryValue(devicebind.getBoxBatterySrc());
        boxBatteryTxt.setText(devicebind.getBoxBatterySrc() + "%", TextView.BufferType.NORMAL);

        // The case row is shown only for a value from 1 to 100; otherwise the image is hidden with
        // its value reset to 0 and the text is made invisible, which keeps its space.
        if (devicebind.getBoxBattery() > 0 && devicebind.getBoxBattery() <= 100) {
            boxChargImg.setVisibility(View.VISIBLE);
            boxBatteryTxt.setVisibility(View.VISIBLE);
        } else {
            boxChargImg.setVisibility(View.GONE);
            boxChargImg.setBatteryValue(0);
            boxBatteryTxt.setVisibility(View.INVISIBLE);
        }


        leftChargImg.setChanage(curEarphone.isLeftCharging());
        // Left and right texts follow the same 1 to 100 rule, so a 0 reading, for example, leaves
        // the text invisible while the image stays.
        if (curEarphone.getLeftBatterySrc() > 0 && devicebind.getLeftBatterySrc() <= 100) {
            leftBatteryTxt.setVisibility(View.VISIBLE);
        } else {
            leftBatteryTxt.setVisibility(View.INVISIBLE);
        }
        rightChargImg.setChanage(curEarphone.isRightCharging());
        if (curEarphone.getRightBattery() > 0 && devicebind.getRightBattery() <= 100) {
            rightBatteryTxt.setVisibility(View.VISIBLE);
        } else {
            rightBatteryTxt.setVisibility(View.INVISIBLE);
        }
        boxChargImg.setChanage(curEarphone.isBoxCharging());
    }


    private void changeConnectText() {
        // Set by handler code 19 when connecting has not finished within 40 s.
        connectingView.setText(R.string.pop_unconnect_mode);
    }

    private void changeFoundText() {
        // Set by handler code 18 when the search has not found the earphone within 10 s.
        waitPairView.setText(R.string.pop_unpair_mode);
    }


    /**
     * Initialize view
     */
    private void initView() {
        rootView = (ConstraintLayout) findViewById(R.id.rootview);
        // Tapping empty space closes the cancel menu and the battery tip; both fields are assigned
        // below before any tap can arrive.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuLayout.setVisibility(View.GONE);
                batteryInfoLayout.setVisibility(View.GONE);
            }
        });
        batteryInfoLayout = (TextView) findViewById(R.id.battery_tip_layout);
        menuLayout = (LinearLayout) findViewById(R.id.cancelmenu_layout);
        backgroundView = findViewById(R.id.background_view);
        // Tapping the dimmed background closes the window through the hide animation.
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTitle = (TextView) findViewById(R.id.title);
        foundConnectText = (TextView) findViewById(R.id.connect_btn);
        // Manual connect: shows the waiting step, starts a classic search and restarts the 10 s
        // not-found timeout, code 18.
        foundConnectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menuLayout.getVisibility() == View.VISIBLE) {
                    menuLayout.setVisibility(View.GONE);
                }

                showViewStep(1);
                startClassicBluetooth();
                mHandler.removeMessages(18);
                mHandler.sendEmptyMessageDelayed(18, 10000);

            }
        });

        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        leftChargImg = (BatteryImageViewPop) findViewById(R.id.left_charen_img);
        rightChargImg = (BatteryImageViewPop) findViewById(R.id.right_charen_img);
        leftBatteryTxt = (BatteryValueTextView) findViewById(R.id.left_battery);
        rightBatteryTxt = (BatteryValueTextView) findViewById(R.id.right_battery);
        leftImg = (SimpleDraweeView) findViewById(R.id.left_img);
        rightImg = (SimpleDraweeView) findViewById(R.id.right_img);
        boxChargImg = (BatteryImageViewPop) findViewById(R.id.box_charen_img);
        boxBatteryTxt = (BatteryValueTextView) findViewById(R.id.box_battery);
        boxImage = (SimpleDraweeView) findViewById(R.id.box_img);
        okButton = (TextView) findViewById(R.id.ok_btn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        moreButton = (TextView) findViewById(R.id.more_btn);
        // Registers the earphone as current and opens the control panel in a new task with
        // StartType 2, then finishes at once without the exit animation.
        moreButton.setOnClickListener(v -> {
            if (menuLayout.getVisibility() == View.VISIBLE) {
                menuLayout.setVisibility(View.GONE);
            }
            EarphoneListManager.getInstance().addEarphone(curEarphone);
            EarphoneListManager.getInstance().setCurDevice(curEarphone);
            Intent i = new Intent(this, ControlPanelActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("BLEMac", curEarphone.getBleMac());
            i.putExtra("device", curEarphone);
            i.putExtra("StartType", 2);
            startActivity(i);
            finish();
        });
        mConnectdeLayout = (LinearLayout) findViewById(R.id.connected_show);
        mAminationView = (MyGLView) findViewById(R.id.animation_glview);
        noPairView = findViewById(R.id.nopair_view);
        waitPairView = (TextView) findViewById(R.id.waitpair_view);
        connectingView = (TextView) findViewById(R.id.connecting_view);
        connectedView = findViewById(R.id.connected_view);
        // Tapping any battery value shows the battery tip; tapping the root hides it again.
        leftBatteryTxt.setOnClickListener(v -> {
            batteryInfoLayout.setVisibility(View.VISIBLE);
        });
        rightBatteryTxt.setOnClickListener(v -> {
            batteryInfoLayout.setVisibility(View.VISIBLE);
        });
        boxBatteryTxt.setOnClickListener(v -> {
            batteryInfoLayout.setVisibility(View.VISIBLE);
        });
        playImageView = findViewById(R.id.play_img);
        // The play button starts in the icon matching whether music is currently active.
        if (MusicControlUtils.isMusicActivity()) {
            playImageView.setImageResource(R.mipmap.icon_music_pause);
        } else {
            playImageView.setImageResource(R.mipmap.icon_music_play);
        }

    }

    /**
     * Handles EventBus messages
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageReceive(EventBusMessage msg) {
        // Runs on the main thread, so it can change views and showStep directly.
        switch (msg.getCode()) {
            // Screen off is only logged; the window stays open.
            case EventBusMessage.EVENT_SCREEN_OFF:
                LogToFile.log("WindowActivity", "hideAnim =>EVENT_SCREEN_OFF");
                break;
            case EventBusMessage.EVENT_CLOSEWINDOW:
                Devicebind devicebind = (Devicebind) msg.getObj();
                // Closes only if either address of the event's earphone equals currentMac, and
                // only if no exit animation has started.
                if (devicebind.getMac().equals(currentMac) || devicebind.getOtherMac().equals(currentMac)) {
                    if (hideAnimation == null || !hideAnimation.hasStarted()) {
                        LogToFile.log("WindowActivity", "hideAnim =>EVENT_CLOSEWINDOW");
                        hideAnim();
                    }
                }


                break;
            case EventBusMessage.EVENT_BLUETOOTH_DISCONNECTED:
                BluetoothDevice bluetoothDevice = (BluetoothDevice) msg.getObj();
                // A disconnect closes the window when the device matches either of the earphone's
                // two addresses.
                if (bluetoothDevice.getAddress().equals(currentMac) || bluetoothDevice.getAddress().equals(otherMac)) {
                    if (hideAnimation == null || !hideAnimation.hasStarted()) {
                        LogToFile.log("WindowActivity", "hideAnim =>EVENT_CLOSEWINDOW");
                        hideAnim();
                    }
                }
                break;
            case EventBusMessage.EVENT_UPDATEWINDOW:
                // From step 21 the window first moves to 3, so the same message then falls into
                // the battery refresh below.
                if (showStep == 21) {
                    showViewStep(3);
                }
                if (showStep == 3) {
                    Devicebind devicebind1 = (Devicebind) msg.getObj();
                    // Battery updates for other earphones are ignored while connected.
                    if (devicebind1.getMac().equals(currentMac) || devicebind1.getOtherMac().equals(currentMac)) {

                        devicebind1.logBattery();
                        refreshView(devicebind1);
                    }
                } else {

                    // Before connecting, a value of 1 signals that search or pairing started; it
                    // cancels the 10 s not-found timeout and shows the check-connected tip.
                    boolean isStart = msg.getValue() == 1;
                    Log.e("连接监听", "正在搜索连接配对" + isStart);
                    if (isStart) {
                        mHandler.removeMessages(18);
                        waitPairView.setText(R.string.tip_check_connected);
                    }
                }
                break;
            case EventBusMessage.EVENT_BLE_CONNECTED:
                // Reading battery once BLE connects; the result comes back as
                // EVENT_BLE_ON_NOTIFY_BATTERY.
                qcyConnectManager.readBattery(curEarphone.getBleMac());
                break;
            case EventBusMessage.EVENT_BLE_ON_NOTIFY_BATTERY:
                // Refreshes with the posted earphone without checking its MACs, and restarts the
                // auto-close timer.
                refreshView((Devicebind) msg.getObj());
                break;


        }
    }

    /**
     * Maps each action to a small event code, then handles the code; unknown actions map to -1 and
     * fall through with no effect.
     */
    private class BluetoothChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            String action = intent.getAction();
            int currentEvent;
            LogToFile.log("WindowActivity", action);
            switch (action) {
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                    currentEvent = 0;
                    break;
                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    currentEvent = 1;
                    break;
                case BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED:
                    currentEvent = 2;
                    break;
                case Intent.ACTION_CLOSE_SYSTEM_DIALOGS:
                    currentEvent = 3;
                    break;
                default:
                    currentEvent = -1;
            }
            switch (currentEvent) {
                case 0:

                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Only BOND_BONDED is acted on; bonding in progress and other states are
                    // ignored.
                    switch (device.getBondState()) {

                        case BluetoothDevice.BOND_BONDING://配对中
                            break;

                        case BluetoothDevice.BOND_BONDED://已配对

                            // Matches with contains on either earphone address, then stops the
                            // search and connects both the headset and A2DP profiles.
                            if (device.getAddress().contains(curEarphone.getMac()) || device.getAddress().contains(curEarphone.getOtherMac())) {
                                qcyConnectManager.stopSearch();
                                LogToFile.log("WindowActivity", device.getAddress() + "connectHeadsetAndA2dp");
                                ClassicBtUtil.connectHeadsetAndA2dp(device.getAddress(), ClassisBluetoothManager.getInstance().getmBluetoothAdapter(), ClassisBluetoothManager.getInstance().getmBluetoothHeadset(), ClassisBluetoothManager.getInstance().getmBluetoothA2dp());

                            }
                            break;
                    }
                    break;
                case 1:
                    BluetoothDevice device1 = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    LogToFile.log("WindowActivity", "ACTION_ACL_CONNECTED" + intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, -1));
                    // The link to this earphone is already up, so the pending delayed reconnect,
                    // code 22, is dropped.
                    if (device1.getAddress().contains(curEarphone.getMac()) || device1.getAddress().contains(curEarphone.getOtherMac())) {
                        mHandler.removeMessages(22);
                    }
                    break;
                case 2:
                    BluetoothDevice device2 = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    LogToFile.log("WindowActivity", "ACTION_CONNECTION_STATE_CHANGED" + intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, -1));
                    // A2DP changes for a null device or any other device are ignored.
                    if (device2 == null || !(device2.getAddress().contains(curEarphone.getMac()) || device2.getAddress().contains(curEarphone.getOtherMac()))) {
                        return;
                    }
                    switch (intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, -1)) {
                        case BluetoothProfile.STATE_DISCONNECTED:
                            Log.e("WindowActivity", "hideAnim =>STATE_DISCONNECTED");
                            break;
                        case BluetoothProfile.STATE_CONNECTING:
                            // A connection is already under way, so the delayed reconnect is
                            // cancelled.
                            mHandler.removeMessages(22);
                            break;
                        case BluetoothProfile.STATE_CONNECTED:
                            LogToFile.log("WindowActivity", "connected ");
                            mHandler.removeMessages(22);
                            // Moves to connected only from steps 0, 1 or 2; step 21 waits for
                            // EVENT_UPDATEWINDOW instead.
                            if (showStep < 3) {
                                qcyConnectManager.stopSearch();
                                showViewStep(3);
                            }
                            break;
                    }
                    break;
                case 3:
                    // Home and recent-apps presses finish the window at once without the exit
                    // animation; lock and long-press home leave it open.
                    String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                    if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                        //Home key pressed
                        finish();
                    } else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
                        //Recent apps opened
                        finish();
                    } else if (SYSTEM_DIALOG_REASON_LOCK.equals(reason)) {
                        //Lock the screen
                    } else if (SYSTEM_DIALOG_REASON_ASSIST.equals(reason)) {
                        //Press & hold the home button
                    }
                    break;
            }
        }
    }

    /**
     * Key and reason values for the close-system-dialogs broadcast, shared by both receivers.
     */
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
    private static final String SYSTEM_DIALOG_REASON_LOCK = "lock";
    private static final String SYSTEM_DIALOG_REASON_ASSIST = "assist";
    /**
     * Checks the same close-system-dialogs reasons as the main receiver but takes no action for
     * any of them.
     */
    private BroadcastReceiver homeWatcherReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                    //Home key pressed
                } else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
                    //Recent apps opened
                } else if (SYSTEM_DIALOG_REASON_LOCK.equals(reason)) {
                    //Lock the screen
                } else if (SYSTEM_DIALOG_REASON_ASSIST.equals(reason)) {
                    //Press & hold the home button
                }
            }
        }
    };

    /**
     * Plays the entry animation; the end callback reads bond and connection state and picks the
     * first step.
     */
    public void showAnim() {
        LogToFile.log("WindowActivity", "showAnim =>" + curEarphone.getMac());
        Animation window_show = AnimationUtils.loadAnimation(this, R.anim.window_show);
        rootView.startAnimation(window_show);
        window_show.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                Log.e("BleScanManager", "PopWindow scan");

                mAminationView.setVisibility(View.VISIBLE);

                // Bond state of both addresses; when neither is bonded, the not-paired step is
                // shown.
                int leftStatus = qcyConnectManager.getBoundState(currentMac);
                int rightStatus = qcyConnectManager.getBoundState(otherMac);
                if (leftStatus == BluetoothDevice.BOND_NONE && rightStatus == BluetoothDevice.BOND_NONE) {
                    LogToFile.log("WindowActivity", "showViewStep(0);");

                    showViewStep(0);
                } else {
                    // With at least one bonded address, a live classic connection on either means
                    // the earphone is already connected.
                    boolean isConnectClassic = ClassicBtUtil.isClassicBtConnected(currentMac, ClassisBluetoothManager.getInstance().getmBluetoothAdapter());
                    boolean isConnectClassicOther = ClassicBtUtil.isClassicBtConnected(otherMac, ClassisBluetoothManager.getInstance().getmBluetoothAdapter());
                    if (isConnectClassic || isConnectClassicOther) {
                        LogToFile.log("WindowActivity", "showViewStep(3);");
                        // With a valid BLE MAC the window goes straight to connected; otherwise it
                        // shows the connecting view as step 21 until EVENT_UPDATEWINDOW arrives.
                        if (StringUtils.isBleMac(curEarphone.getBleMac())) {
                            LogToFile.log("WindowActivity", "3showViewStep(3);");
                            showViewStep(3);
                        } else {
                            LogToFile.log("WindowActivity", "2showViewStep(2);");
                            showViewStep(21);
                        }
                    } else {
                        LogToFile.log("WindowActivity", "showViewStep(1);");

                        // Bonded but not connected: shows connecting and searches, so the search
                        // callback can schedule a reconnect.
                        showViewStep(2);
                        startClassicBluetooth();
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    public void hideAnim() {
        // Replaces hideAnimation on each call; message 17 calls this without the hasStarted guard
        // used elsewhere.
        LogToFile.log("WindowActivity", "hideAnim =>" + curEarphone.getMac());
        hideAnimation = AnimationUtils.loadAnimation(this, R.anim.window_hide);
        rootView.startAnimation(hideAnimation);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the root, finishes and suppresses the activity transition so the slide-out
                // animation is the only exit effect.
                rootView.setVisibility(View.GONE);
                finish();
                overridePendingTransition(0, 0);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Toggles the cancel menu.
     */
    public void moreCancelAction(View view) {
        if (menuLayout.getVisibility() == View.VISIBLE) {
            menuLayout.setVisibility(View.GONE);
        } else {
            menuLayout.setVisibility(View.VISIBLE);
        }
    }

    public void nolongerAction(View view) {
        // Stores false for "isShowWindow", cancels all scheduled WorkManager work and stops the
        // display service, then closes this window.
        SPManager.getInstance().setBooleanValueToSP("isShowWindow", false);
        stopWindow();
        onBackPressed();
    }

    private void stopWindow() {
        WorkManager.getInstance().cancelAllWork();
        stopService(new Intent(this, BluetoothDisplayService.class));
    }

    public void oneDayAction(View view) {
        // Hides the window for a day: now plus 24 × 60 × 60 × 1000 = 86,400,000 ms is saved as
        // "showWindowTime".
        long tim = new Date().getTime() + 24 * 60 * 60 * 1000;
        SPManager.getInstance().setLongValueToSP("showWindowTime", tim);
        onBackPressed();
    }

    public void oneHourAction(View view) {
        // Same as oneDayAction with 3,600,000 ms, one hour.
        long tim = new Date().getTime() + 1000 * 60 * 60;
        SPManager.getInstance().setLongValueToSP("showWindowTime", tim);
        onBackPressed();
    }

    private void connectDevice(String address) {
        // Disconnects every bonded device that is currently connected before connecting the given
        // address through headset and A2DP.
        Set<BluetoothDevice> set = ClassisBluetoothManager.getInstance().getmBluetoothAdapter().getBondedDevices();
        for (BluetoothDevice device : set) {
            if (ClassicBtUtil.isClassicBtConnected(device.getAddress(), ClassisBluetoothManager.getInstance().getmBluetoothAdapter())) {
                ClassicBtUtil.disconnectHeadsetAndA2dp(device.getAddress(), ClassisBluetoothManager.getInstance().getmBluetoothAdapter(), ClassisBluetoothManager.getInstance().getmBluetoothHeadset(), ClassisBluetoothManager.getInstance().getmBluetoothA2dp());
            }

        }
        LogToFile.log("WindowActivity", address);
        ClassicBtUtil.connectHeadsetAndA2dp(address, ClassisBluetoothManager.getInstance().getmBluetoothAdapter(), ClassisBluetoothManager.getInstance().getmBluetoothHeadset(), ClassisBluetoothManager.getInstance().getmBluetoothA2dp());
    }

    private void unPairDevices(String macFilter) {
        // Removes the bond, through the hidden removeBond method called by reflection, from every
        // bonded device whose address contains the filter; failures are only printed.
        Set<BluetoothDevice> set = ClassisBluetoothManager.getInstance().getmBluetoothAdapter().getBondedDevices();
        for (BluetoothDevice device : set) {
            String deviceName = device.getAddress();
            if (deviceName != null && deviceName.contains(macFilter)) {
                try {
                    Method createBondMethod = device.getClass().getDeclaredMethod("removeBond");
                    createBondMethod.invoke(device);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
    }

    private void startClassicBluetooth() {
        // Classic device search of 10000 ms repeated 3 times; results arrive in onDeviceFounded.
        SearchRequest request = new SearchRequest.Builder().searchBluetoothClassicDevice(10000,
                3).build();
        qcyConnectManager.startSearchDevice(request, new SearchResponse() {
            @Override
            public void onSearchStarted() {

            }

            @Override
            public void onDeviceFounded(SearchResult result) {

                LogToFile.log("WindowActivity", result.getAddress() + " onDeviceFounded showStep = " + showStep);
                // Acts only while waiting or connecting, steps 1 and 2, and only for either of the
                // earphone's addresses.
                if ((showStep == 1 || showStep == 2) && (curEarphone.getMac().equals(result.getAddress()) || curEarphone.getOtherMac().equals(result.getAddress()))) {
                    // BLE-only results for the same address are skipped, since pairing needs a
                    // classic or dual device.
                    if (result.device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC || result.device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) {

                        qcyConnectManager.stopSearch();
                        mHandler.removeMessages(18);
                        // An unbonded device gets createBond; if that returns false the address is
                        // unbonded so a later attempt can start clean, and if it returns true the
                        // view advances to connecting when below step 2.
                        if (result.device.getBondState() == BluetoothDevice.BOND_NONE) {
                            boolean result1 = result.device.createBond();

                            LogToFile.log("WindowActivity", result.getAddress() + "createBond() " + result1);
                            if (!result1) {
                                unPairDevices(result.getAddress());
                            } else {
                                if (showStep < 2) {

                                    LogToFile.log("WindowActivity", "found showViewStep(2);");
                                    showViewStep(2);
                                }
                            }
                        } else {
                            // Already bonded: a reconnect is scheduled in 7000 ms with the address
                            // in obj, and it is cancelled if ACL or A2DP reports this earphone
                            // first.
                            Message message = mHandler.obtainMessage(22, result.getAddress());
                            mHandler.sendMessageDelayed(message, 7000);
                        }

                    }
                }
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
     * Static with a weak reference so delayed messages, up to 60 s, do not keep a destroyed window
     * alive; messages arriving after it is collected are dropped.
     */
    protected static class MyHandler extends Handler {
        private final WeakReference<BluetoothWindowActivity> mActivity;

        public MyHandler(BluetoothWindowActivity activity) {
            mActivity = new WeakReference<BluetoothWindowActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mActivity == null || mActivity.get() == null) {
                return;
            }
            BluetoothWindowActivity activity = mActivity.get();
            // Code 17 closes the window through the hide animation.
            if (msg.what == 17) {
                activity.hideAnim();
            } else if (msg.what == 18) {
                activity.changeFoundText();
                activity.mHandler.removeMessages(17);
                activity.mHandler.sendEmptyMessageDelayed(17, 60000);
            } else if (msg.what == 19) {
                activity.changeConnectText();
                activity.mHandler.removeMessages(17);
                activity.mHandler.sendEmptyMessageDelayed(17, 60000);
            } else if (msg.what == 22) {
                // The delayed reconnect runs only if the address can still take a classic
                // connection.
                if (ClassicBtUtil.isCanBtConnect((String) msg.obj, ClassisBluetoothManager.getInstance().getmBluetoothAdapter())) {
                    LogToFile.log("WindowActivity", msg.obj + " connectHeadsetAndA2dp");
                    ClassicBtUtil.connectHeadsetAndA2dp((String) msg.obj, ClassisBluetoothManager.getInstance().getmBluetoothAdapter(), ClassisBluetoothManager.getInstance().getmBluetoothHeadset(), ClassisBluetoothManager.getInstance().getmBluetoothA2dp());

                }

            }

        }
    }

    public void previousAction(View view) {
        // Skips to the previous track.
        MusicControlUtils.previousMusic();
    }

    public void playAction(View view) {
        // Pauses if music is playing and shows the play icon; otherwise starts music.
        if (MusicControlUtils.isMusicActivity()) {
            MusicControlUtils.pauseMusic();
            playImageView.setImageResource(R.mipmap.icon_music_play);
        } else {
            MusicControlUtils.startMusic();
            // If no music started after a second, offer to open a music player
            ThreadPoolManager.getNormalThreadPoolProxy().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (!MusicControlUtils.isMusicActivity()) {
                        runOnUiThread(() -> {
                            try {
                                DialogUtilsV2.createMessageDialog(MyApplication.getContext(), getString(R.string.common_tip), getString(R.string.openmusic), getString(R.string.dialog_ok), getString(R.string.dialog_cancel), new DialogUtilsV2.CommonDialogListener() {
                                    @Override
                                    public boolean onOk() {
                                        try {
                                            // Fires the generic music player action; a failure to
                                            // start it is ignored.
                                            Intent intent = new Intent("android.intent.action.MUSIC_PLAYER");
                                            startActivity(intent);
                                        } catch (Exception e) {

                                        }
                                        return true;
                                    }

                                    @Override
                                    public boolean onCancel() {
                                        return true;
                                    }
                                }).show();
                            } catch (Exception e) {

                            }
                        });
                    }
                }

            });
            // The pause icon is set right away, before the one-second check finishes.
            playImageView.setImageResource(R.mipmap.icon_music_pause);
        }
    }

    public void nextAction(View view) {
        // Skips to the next track.
        MusicControlUtils.nextMusic();
    }
}
