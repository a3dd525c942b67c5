/*
 * Scans Bluetooth LE advertisements for manufacturer data under ID 21036 and posts payloads of 20
 * or more bytes to EventBus as EVENT_QCYBLE_FOUND. The adapter and its enabled state come from
 * ClassisBluetoothManager. Scanning runs only in low-latency mode or when the stored isShowWindow
 * preference (default true) allows it. A fresh start begins at once, and one within 3 s of the
 * previous start also queues handler message 15. The handler starts again only after long silence.
 * A KeepScanRunnable restarts the scan after 10 s without results, and onScanFailed retries after
 * 10 s, sharing the same flags and timestamps across threads.
 */
package com.renmeza.earphonesetup.manager;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.inuker.bluetooth.library.utils.ByteUtils;
import com.renmeza.base.MyApplication;
import com.renmeza.earphonesetup.model.EventBusMessage;
import com.renmeza.manager.ThreadPoolManager;
import com.renmeza.utils.LogToFile;
import com.renmeza.utils.QCYLog;
import com.renmeza.utils.SPManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 *单例---搜索蓝牙设备
 */
public class BleScanManagerV2 {

    /**
     * 蓝牙的上下文
     */
    private Context mContext;
    private boolean isScaning;
    private boolean isLowLatency;
    private MyHandler mHandler;

    private KeepScanRunnable keepScanRunnable;

    private static BleScanManagerV2 instance = null;
    /**
     * 最后一次扫描到设备
     */
    private long lastScanTime = 0;

    //开始扫描的时间
    private long lastStartScan = 0;


    /**
     * Log here is a QCYLog instance, so every Log.e call in this class goes to it rather than to
     * android.util.Log.
     */
    private QCYLog Log = new QCYLog("BleScanManager", false);
    /**
     * Supplies both the adapter and the enabled check used throughout; fetched once in the
     * constructor.
     */
    private final ClassisBluetoothManager classisBluetoothManager;
    private BluetoothLeScanner scanner;
    private List<ScanFilter> scanFilterList;

    /**
     * 单例模式
     */
    public static BleScanManagerV2 getInstance(Context mContext) {
        if (instance == null) {
            synchronized (BleScanManagerV2.class) {
                if (instance == null) {
                    instance = new BleScanManagerV2(mContext);
                }
            }
        }
        return instance;
    }

    /**
     * 是否正在扫描
     */
    public boolean isScaning() {
        return isScaning;
    }

    public boolean isLowLatency() {
        return isLowLatency;
    }

    private BleScanManagerV2(Context mContext) {
        if (mContext == null) {
            this.mContext = MyApplication.getContext();
        } else {
            this.mContext = mContext;
        }
        classisBluetoothManager = ClassisBluetoothManager.getInstance();
        // Taken once here; scanBleDevice fetches it again on a fresh start while it is null.
        scanner = classisBluetoothManager.getmBluetoothAdapter().getBluetoothLeScanner();
        mHandler = new MyHandler(this);
        scanFilterList = new ArrayList<>();
        ScanFilter.Builder builder = new ScanFilter.Builder();
        // An empty data array with no mask only requires that manufacturer data under ID 21036 is
        // present.
        builder.setManufacturerData(21036, new byte[]{});

        scanFilterList.add(builder.build());

    }


    /**
     * Synchronized with scanBleDevice. It stops the scan and ends the current keeper loop but
     * leaves any queued message 15 in place.
     */
    public synchronized void stopScanBle() {
        Log.e("ScanBle Stop");
        isScaning = false;
        if (scanner != null && classisBluetoothManager.getmBluetoothAdapter() != null && classisBluetoothManager.isBluetoothEnable()) {
            scanner.stopScan(scanCallback);
        }
        if (keepScanRunnable != null) {
            keepScanRunnable.stop();
        }

    }

    public void scanBleDevice() {
        scanBleDevice(isLowLatency);
    }

    /**
     * Any exception during the decision or start clears isScaning so the next call starts fresh.
     */
    public synchronized void scanBleDevice(boolean latency) {
        try {

            if (!classisBluetoothManager.isBluetoothEnable()) {
                return;
            }

            // Read on every call, so a changed preference takes effect at the next scanBleDevice
            // call.
            boolean isShowWindow = SPManager.getInstance().getBooleanValueFromSP("isShowWindow", true);

            // 既不显示弹窗也不是低延时搜索时，停止搜索
            if (!latency && !isShowWindow) {

                // Example: latency false with isShowWindow false stops everything here; latency
                // true scans whatever the preference says.
                isScaning = false;
                if (scanner != null) {
                    scanner.stopScan(scanCallback);
                }
                if (keepScanRunnable != null) {
                    keepScanRunnable.stop();
                }
                return;
            }

            long now = new Date().getTime();
            Log.e("ScanBle Start" + isScaning + ", " + isLowLatency + ", " + latency + ", " + lastScanTime);
            if (isScaning) {

                // Example: same mode and last result 6 s ago keeps the running scan untouched.
                if (this.isLowLatency == latency && now - lastScanTime < 10 * 1000) {
                    Log.e("当前正在搜索，并且在过去10S内搜索到了设备");
                    return;
                } else {
                    // The running scan keeps its current mode; the stored mode is used at the next
                    // start, such as the keeper's restart.
                    this.isLowLatency = latency;
                    // Stopping the old keeper first means its loop exits at its next check instead
                    // of restarting alongside the new one.
                    if (keepScanRunnable != null) {
                        keepScanRunnable.stop();
                    }

                    keepScanRunnable = new KeepScanRunnable();
                    ThreadPoolManager.getNormalThreadPoolProxy().execute(keepScanRunnable);
                }
            } else {
                isScaning = true;
                if (scanner == null) {
                    scanner = classisBluetoothManager.getmBluetoothAdapter().getBluetoothLeScanner();
                }
                if (scanner != null) {


                    if (classisBluetoothManager.isBluetoothEnable()) {
                        // Stops any earlier registration of this callback, since starting with a
                        // callback already in use fails as already started.
                        scanner.stopScan(scanCallback);
                    }

                    mHandler.removeMessages(15);
                    if (now - lastStartScan < 3 * 1000) {
                        // Example: previous start 2 s ago queues message 15 after 3000 ms; the
                        // start below still runs immediately.
                        mHandler.sendEmptyMessageDelayed(15, 5 * 1000 - (now - lastStartScan));
                    }
                    // Stamped whether or not the start below actually runs.
                    lastStartScan = new Date().getTime();
                    if (this.isLowLatency) {
                        ScanSettings.Builder builder = new ScanSettings.Builder();
                        builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
                        ScanSettings scanSettings = builder.build();
                        if (classisBluetoothManager.isBluetoothEnable()) {
                            scanner.startScan(scanFilterList, scanSettings, scanCallback);
                        }
                    } else {
                        if (classisBluetoothManager.isBluetoothEnable()) {
                            ScanSettings.Builder builder = new ScanSettings.Builder();
                            builder.setScanMode(ScanSettings.SCAN_MODE_BALANCED);
                            ScanSettings scanSettings = builder.build();
                            scanner.startScan(scanFilterList, scanSettings, scanCallback);
                        }
                    }
                }
            }
        } catch (Exception ignored) {
            isScaning = false;
        }
    }


    /**
     * 保持搜索
     */
    private class KeepScanRunnable implements Runnable {
        private boolean isRun = true;

        public void stop() {
            isRun = false;
        }

        @Override
        public void run() {
            while (isRun) {
                try {
                    // Wakes every 20 s to check how long ago the last result arrived.
                    Thread.sleep(20000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                long now = new Date().getTime();
                // Example: last result 15 s ago triggers a stop, a 5 s pause and a fresh start; 4
                // s ago just sleeps again.
                if (now - lastScanTime > 10000 && isRun) {
                    Log.e("长时间没有搜到设备，重新开始" + toString());
                    // stopScanBle stops the runnable held in keepScanRunnable, so this one is
                    // re-armed right after and its loop goes on past this restart.
                    synchronized (BleScanManagerV2.this) {
                        stopScanBle();
                        isRun = true;
                    }
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // isScaning is false here, so this takes the fresh-start branch, still subject
                    // to the isShowWindow check. A stop during the sleep skips it.
                    if (isRun) {
                        scanBleDevice(isLowLatency);
                    }
                }
            }
        }
    }


    protected static class MyHandler extends Handler {

        private WeakReference<BleScanManagerV2> mManager;

        public MyHandler(BleScanManagerV2 manager) {
            mManager = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 15) {

                if (mManager != null && mManager.get() != null) {
                    BleScanManagerV2 manager = mManager.get();
                    if (manager.scanner != null && manager.classisBluetoothManager.isBluetoothEnable()) {
                        long now = new Date().getTime();
                        // Starts only when no result came for over 10 s and the last start is over
                        // 20 s old.
                        if (now - manager.lastScanTime > 10 * 1000 && now - manager.lastStartScan > 20 * 1000) {
                            try {
                                if (manager.isLowLatency) {
                                    ScanSettings.Builder builder = new ScanSettings.Builder();
                                    builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
                                    ScanSettings scanSettings = builder.build();
                                    manager.scanner.startScan(manager.scanFilterList, scanSettings, manager.scanCallback);
                                } else {
                                    ScanSettings.Builder builder = new ScanSettings.Builder();
                                    builder.setScanMode(ScanSettings.SCAN_MODE_BALANCED);
                                    ScanSettings scanSettings = builder.build();
                                    manager.scanner.startScan(manager.scanFilterList, scanSettings, manager.scanCallback);
                                }
                            } catch (Exception e) {
                            }

                            // Stamped even when startScan threw, so the next handler attempt waits
                            // the full 20 s.
                            manager.lastStartScan = now;
                        }
                    }
                }
            }
        }
    }


    /** 新的using the Android 5.0+ scanning API扫描蓝牙设备 */
    private final ScanCallback scanCallback = new ScanCallback() {

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);

            Log.e("未过滤设备：" + result.getDevice().getName());
            // Stamped for every result before the payload checks, so short or empty payloads still
            // count as activity.
            lastScanTime = new Date().getTime();
            if (result.getScanRecord() == null) {
                return;
            }
            byte[] data;
            try {
                data = result.getScanRecord().getManufacturerSpecificData(21036);
            } catch (Exception e) {
                return;
            }

            // Payloads under 20 bytes are dropped; only full payloads reach EventBus subscribers.
            if (data != null && data.length >= 20) {
                Log.e("收到数据：" + ByteUtils.byteToString(data));
                EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_QCYBLE_FOUND, result.getDevice().getAddress(), result.getRssi(), data));
            }

        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            // No report delay is set in the settings used here, so batches are not expected and
            // are only logged.
            LogToFile.log("AddEarphone", "onBatchScanResults");

        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            Log.e("搜索失败，重新搜索。" + errorCode);

            // Stops the failed registration before the delayed retry registers the callback again.
            if (scanner != null && classisBluetoothManager.isBluetoothEnable()) {
                scanner.stopScan(scanCallback);
            }
            // The retry waits 10 s on a pool thread. A stopScanBle during that wait clears
            // isScaning and cancels it.
            ThreadPoolManager.getNormalThreadPoolProxy().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (isScaning) {
                        // Zeroing lastScanTime and clearing isScaning make scanBleDevice take the
                        // fresh-start branch, which starts the scan again.
                        lastScanTime = 0;
                        isScaning = false;
                        scanBleDevice(isLowLatency);
                    }
                }
            });
        }
    };
}
