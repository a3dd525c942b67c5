/*
 * Watches for bound earphones through two inputs, EventBus messages from the BLE scan and system
 * broadcasts for classic links and the screen, and opens BluetoothWindowActivity when one is heard
 * for the first time or again after a silence longer than GONE_TIME. The lastSeen map and
 * shownEarphone are the shared state: onEarphoneSeen writes both, and the repeating goneCheck
 * reads them to close the window. A classic disconnect of a bound earphone also starts a single
 * location fix that is stored in SPManager. The receiver, the EventBus subscriber and goneCheck
 * all run on the main thread, so this state is never touched concurrently.
 */
package com.renmeza.earphonesetup.activity;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.renmeza.base.BaseActivity;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.manager.BleScanManager;
import com.renmeza.earphonesetup.manager.EarphoneListManager;
import com.renmeza.earphonesetup.manager.QCYConnectManager;
import com.renmeza.earphonesetup.manager.RemoteViewManager;
import com.renmeza.earphonesetup.model.Devicebind;
import com.renmeza.earphonesetup.model.EventBusMessage;
import com.renmeza.earphonesetup.ui.MainControlActivityNoShop;
import com.renmeza.earphonesetup.utils.ClassicBtUtil;
import com.renmeza.utils.FileUtils;
import com.renmeza.utils.SPManager;
import com.renmeza.utils.StringUtils;
import com.ycbjie.notificationlib.NotificationUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Foreground service behind the connection pop-up. It keeps a background BLE scan going, and when
 * a bound earphone shows up (its advertisement, code 24, or a classic link) it opens
 * BluetoothWindowActivity. It then feeds that window: code 2 with the advertised battery (value 1
 * when the classic link comes up), 3 on screen off, 6 on a classic disconnect and 1 once the
 * earphone is gone.
 */
public class BluetoothDisplayService extends Service {
    private static final String TAG = "DisplayService";
    /**
     * manager.NotificationManager uses ids 3 and 4.
     */
    private static final int NOTIFICATION_ID = 5;
    /**
     * An earphone not heard for this long is gone; heard again after that, it pops up again.
     */
    private static final long GONE_TIME = 30 * 1000;

    /**
     * Static flag set in onCreate and cleared in onDestroy, so other code can tell whether the
     * service is running; onBind returns null, so there is no binder to ask.
     */
    public static boolean isStarted;

    /**
     * Last time each bound earphone was heard, by its classic MAC.
     */
    private final HashMap<String, Long> lastSeen = new HashMap<>();
    /**
     * Bound to the main looper so goneCheck runs on the same thread as onReceive and the MAIN-mode
     * subscriber, which keeps lastSeen and shownEarphone single-threaded.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Earphone whose window was opened last. It is set in openWindow and cleared by goneCheck, and
     * it is compared with equals to choose between updating the open window and opening a new one.
     */
    private Devicebind shownEarphone;
    /**
     * Set and cleared by EVENT_OTAING and EVENT_NOT_OTA. While it is true, canShowWindow refuses,
     * although sightings are still recorded in lastSeen.
     */
    private boolean isOtaing;
    /**
     * True from startForeground until a CloseNotification broadcast. While it is false, a
     * remote-view refresh does not repost the notification, so a dismissed notification stays gone
     * until the next onStartCommand.
     */
    private boolean isForeground;
    /**
     * Lazily read "earphones" array from the raw json. If the key is missing, it stays null and
     * the file is read again on each lookup.
     */
    private JSONArray earphoneInfos;

    @Override
    public void onCreate() {
        super.onCreate();
        isStarted = true;
        EventBus.getDefault().register(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // SCREEN_OFF is delivered only to receivers registered at runtime, which is why all four
        // actions go through registerReceiver here.
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction("CloseNotification");
        registerReceiver(receiver, filter);
        BleScanManager.getInstance(this).scanBleDevice(false);
        // The first gone check runs one full GONE_TIME after creation; goneCheck then reschedules
        // itself every GONE_TIME / 3, which is 10 s.
        mHandler.postDelayed(goneCheck, GONE_TIME);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every startForegroundService needs its startForeground, also when already running.
        startForeground(NOTIFICATION_ID, buildNotification());
        isForeground = true;
        // START_STICKY asks the system to recreate the service after it kills it for memory.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isStarted = false;
        // Drops the pending goneCheck, which would otherwise keep rescheduling itself on the main
        // looper after the service is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        unregisterReceiver(receiver);
        stopForeground(true);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The custom view is RemoteViewManager's background view, which the window fills in (code 59).
     */
    private Notification buildNotification() {
        // FLAG_UPDATE_CURRENT makes a rebuild replace the extras of an existing PendingIntent with
        // the same request code instead of creating a second one.
        PendingIntent open = PendingIntent.getActivity(this, NOTIFICATION_ID,
                new Intent(this, MainControlActivityNoShop.class), PendingIntent.FLAG_UPDATE_CURRENT);
        return new NotificationUtils(this).setOngoing(true)
                .setContentIntent(open)
                .setContent(RemoteViewManager.getInstance().getBackgroundView())
                .getNotification(getString(R.string.app_name), "", R.mipmap.ic_launcher);
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            // Null for the screen-off and CloseNotification actions, which never read it.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            switch (action) {
                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    // Matches either the earphone's own MAC or its other MAC, so a link to either
                    // bud finds the same bound entry.
                    Devicebind earphone = findBound(device.getAddress());
                    if (earphone == null) {
                        return;
                    }
                    // If this earphone's window is already open, it is only updated. Otherwise the
                    // link counts as a sighting and opens a window if the earphone was silent for
                    // longer than GONE_TIME.
                    if (earphone.equals(shownEarphone)) {
                        EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_UPDATEWINDOW, "", 1, earphone));
                    } else {
                        onEarphoneSeen(earphone);
                    }
                    QCYConnectManager connectManager = QCYConnectManager.getInstance(context);
                    // The battery is read only when the stored BLE MAC is well-formed and
                    // QCYConnectManager reports connect state 2 for it.
                    if (StringUtils.isBleMac(earphone.getBleMac()) && connectManager.getConnectState(earphone.getBleMac()) == 2) {
                        // The answer comes back as code 45, which the window shows.
                        connectManager.readBattery(earphone.getBleMac());
                    }
                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    // Posted for every disconnected device, bound or not, before the bound lookup.
                    EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_BLUETOOTH_DISCONNECTED, device));
                    earphone = findBound(device.getAddress());
                    if (earphone != null) {
                        // Only bound earphones get their place recorded.
                        storePlace(earphone);
                    }
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_SCREEN_OFF));
                    break;
                case "CloseNotification":
                    // The next start of the service brings the notification back.
                    stopForeground(true);
                    isForeground = false;
                    break;
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageReceive(EventBusMessage message) {
        switch (message.getCode()) {
            case EventBusMessage.EVENT_QCYBLE_FOUND: {
                // The message object must be the advertisement's byte array; the sender's BLE MAC
                // travels in the message text.
                Devicebind advertised = new Devicebind((byte[]) message.getObj());
                advertised.setBleMac(message.getMessage());
                // Advertisements from unbound devices return null here and are ignored.
                Devicebind earphone = EarphoneListManager.getInstance().getDeviceItemFromDeviceBind(advertised);
                if (earphone != null) {
                    // Copies the advertised battery and charging state into the bound object,
                    // which is the object handed to the window.
                    earphone.setLeftBattery(advertised.getLeftBatterySrc());
                    earphone.setRightBattery(advertised.getRightBatterySrc());
                    earphone.setBoxBattery(advertised.getBoxBatterySrc());
                    earphone.setLeftCharging(advertised.isLeftCharging());
                    earphone.setRightCharging(advertised.isRightCharging());
                    earphone.setBoxCharging(advertised.isBoxCharging());
                    onEarphoneSeen(earphone);
                }
                break;
            }
            case EventBusMessage.EVENT_SERVICE_SCAN:
            case EventBusMessage.EVENT_HIDE_ALL:
                // A panel or the app's pages went away, so the background scan takes over again.
                BleScanManager.getInstance(this).scanBleDevice(false);
                break;
            case EventBusMessage.EVENT_SERVICE_STOPSCAN:
                BleScanManager.getInstance(this).stopScanBle();
                break;
            case EventBusMessage.EVENT_OTAING:
                isOtaing = true;
                break;
            case EventBusMessage.EVENT_NOT_OTA:
                isOtaing = false;
                break;
            case EventBusMessage.EVENT_BLE_REFRESH_REMOTEVIEW:
                // The window filled the notification's texts and images.
                if (isForeground) {
                    ((android.app.NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, buildNotification());
                }
                break;
        }
    }

    private void onEarphoneSeen(Devicebind earphone) {
        // elapsedRealtime keeps counting through sleep and ignores wall-clock changes, so the gap
        // test is not fooled by a clock change.
        long now = SystemClock.elapsedRealtime();
        // Records the sighting even when the window is blocked, and put returns the previous time.
        // Example: heard at 0 s, a window opens; heard at 20 s (a gap of 20 ≤ 30), the window is
        // only updated; heard next at 65 s (a gap of 45 > 30), it opens again. A sighting blocked
        // by canShowWindow still resets the timer, so a repeat within 30 s does not open the
        // window.
        Long last = lastSeen.put(earphone.getMac(), now);
        if (last == null || now - last > GONE_TIME) {
            if (canShowWindow()) {
                openWindow(earphone);
            }
        } else if (earphone.equals(shownEarphone)) {
            EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_UPDATEWINDOW, earphone));
        }
    }

    /**
     * The pop-up switch is on, no pause ("showWindowTime") runs, and neither one of the app's own
     * pages nor an update has the earphone.
     */
    private boolean canShowWindow() {
        // "showWindowTime" is compared with wall-clock milliseconds, so the window stays blocked
        // until the current time reaches the stored value.
        return SPManager.getInstance().getBooleanValueFromSP("isShowWindow", true)
                && System.currentTimeMillis() >= SPManager.getInstance().getLongValueFromSP("showWindowTime")
                && !BaseActivity.windowNoShow && !isOtaing;
    }

    private void openWindow(Devicebind earphone) {
        Log.e(TAG, "open window " + earphone.getMac());
        // Model description looked up by the earphone's vendor id; may be null.
        JSONObject info = findEarphoneInfo(earphone.getVendorIdInt());
        Intent intent = new Intent(this, BluetoothWindowActivity.class);
        // Required to start an activity from a Service context, which has no task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("macAddress", earphone.getMac());
        intent.putExtra("otherAddress", earphone.getOtherMac());
        intent.putExtra("name", earphone.getName());
        intent.putExtra("animationName", earphone.getAnimationName());
        intent.putExtra("earphone", earphone);
        intent.putExtra("animation", info == null ? "" : info.optString("animation"));
        // The json entry's image wins when it has the key; otherwise the earphone's own URL is
        // used. The box image is sent only when the json has one.
        intent.putExtra("leftUrl", info != null && info.has("leftImg") ? info.optString("leftImg") : earphone.getLeftImg());
        intent.putExtra("rightUrl", info != null && info.has("rightImg") ? info.optString("rightImg") : earphone.getRightImg());
        if (info != null && info.has("boxImg")) {
            intent.putExtra("boxUrl", info.optString("boxImg"));
        }
        intent.putExtra("startTime", System.currentTimeMillis());
        // Set before starting the activity so a sighting that follows goes down the update path.
        shownEarphone = earphone;
        startActivity(intent);
    }

    /**
     * Takes one location fix and stores it as the earphone's last known place, under its MAC as
     * LocalMapActivity.showMark reads it.
     */
    private void storePlace(final Devicebind earphone) {
        // A new client is created for each disconnect, and the listener destroys it after its
        // single callback.
        final AMapLocationClient locationClient = new AMapLocationClient(this);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // One fix, GPS first: a network fix needs cell or Wi-Fi data.
        option.setOnceLocation(true);
        option.setGpsFirst(true);
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                Log.e(TAG, "earphone place " + earphone.getMac() + " " + amapLocation.getErrorCode() + " " + amapLocation.getLatitude() + ", " + amapLocation.getLongitude());
                // The place is stored only on a successful fix; a failed fix leaves the previous
                // coordinates in place.
                if (amapLocation.getErrorCode() == 0) {
                    SPManager.getInstance().setStringValueToSP(earphone.getMac() + "longitude", String.valueOf(amapLocation.getLongitude()));
                    SPManager.getInstance().setStringValueToSP(earphone.getMac() + "latitude", String.valueOf(amapLocation.getLatitude()));
                }
                // Runs on success and on failure alike, so each client is released after its one
                // fix.
                locationClient.onDestroy();
            }
        });
        locationClient.startLocation();
    }

    /**
     * Linear, case-insensitive search over the bound devices; returns the first match or null.
     */
    private Devicebind findBound(String address) {
        HashMap<String, Devicebind> devices = EarphoneListManager.getInstance().getDevicemap();
        for (Devicebind earphone : devices.values()) {
            if (address.equalsIgnoreCase(earphone.getMac()) || address.equalsIgnoreCase(earphone.getOtherMac())) {
                return earphone;
            }
        }
        return null;
    }

    /**
     * The model's entry in the earphone description json (res/raw/qcy_earphone), or null.
     */
    private JSONObject findEarphoneInfo(int vendorID) {
        if (earphoneInfos == null) {
            earphoneInfos = FileUtils.INSTANCE.readJsonFromInputStream(getResources().openRawResource(R.raw.qcy_earphone)).optJSONArray("earphones");
        }
        for (int i = 0; earphoneInfos != null && i < earphoneInfos.length(); i++) {
            JSONObject info = earphoneInfos.optJSONObject(i);
            // optInt gives 0 for a missing or non-numeric "vendorID", so a vendor id of 0 would
            // match such an entry.
            if (info != null && info.optInt("vendorID") == vendorID) {
                return info;
            }
        }
        return null;
    }

    /**
     * Closes the window (code 1) once its earphone is neither heard nor connected.
     */
    private final Runnable goneCheck = new Runnable() {
        @Override
        public void run() {
            if (shownEarphone != null) {
                Long last = lastSeen.get(shownEarphone.getMac());
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                // A classic link on either MAC keeps the window open even when no advertisements
                // arrive.
                boolean connected = ClassicBtUtil.isClassicBtConnected(shownEarphone.getMac(), adapter)
                        || ClassicBtUtil.isClassicBtConnected(shownEarphone.getOtherMac(), adapter);
                // Closes only when the earphone is not connected and was never heard, or was last
                // heard more than GONE_TIME ago. With a check every 10 s, a window closes between
                // 30 and 40 s after the last sighting.
                if (!connected && (last == null || SystemClock.elapsedRealtime() - last > GONE_TIME)) {
                    EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_CLOSEWINDOW, shownEarphone));
                    shownEarphone = null;
                }
            }
            // Reschedules on every run, including when nothing is shown; only onDestroy stops the
            // loop.
            mHandler.postDelayed(this, GONE_TIME / 3);
        }
    };
}
