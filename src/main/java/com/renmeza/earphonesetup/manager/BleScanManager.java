/*
 * Runs one app-wide Bluetooth LE scan that matches advertisements carrying manufacturer data under
 * ID 21036. Each payload of at least 20 bytes is posted to EventBus as an EVENT_QCYBLE_FOUND
 * message with the device address, RSSI and bytes. scanBleDevice does one of three things: it
 * keeps a live scan that recently saw a result, stops it and hands the restart to a
 * KeepScanRunnable, or starts fresh. A fresh start within 10 s of the previous one is deferred
 * through handler message 15. The runnable restarts the scan when results dry up, and onScanFailed
 * retries after 10 s. The flags and timestamps are shared by callers, the main-looper handler,
 * pool threads and the scan callback.
 */
package com.renmeza.earphonesetup.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;

import com.inuker.bluetooth.library.utils.ByteUtils;
import com.renmeza.base.MyApplication;
import com.renmeza.earphonesetup.model.EventBusMessage;
import com.renmeza.manager.ThreadPoolManager;
import com.renmeza.utils.LogToFile;
import com.renmeza.utils.QCYLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 单例---搜索蓝牙设备
 */
public class BleScanManager {

    //用于发现蓝牙设备
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * 蓝牙的上下文
     */
    private final Context mContext;
    private boolean isScaning;
    private boolean isLowLatency;
    private final MyHandler mHandler;

    private KeepScanRunnable keepScanRunnable;

    /**
     * Set once by getInstance; volatile so a thread that skips the lock sees a fully built
     * instance.
     */
    private static volatile BleScanManager instance = null;
    /**
     * 最后一次扫描到设备
     */
    private long lastScanTime = 0;

    //开始扫描的时间
    private long lastStartScan = 0;

    final private QCYLog qcylog = new QCYLog("BleScanManager", false);
    private BluetoothLeScanner scanner;
    private final List<ScanFilter> scanFilterList;

    /** 单例模式 */
    public static BleScanManager getInstance(Context context) {
        // Double-checked locking: the unlocked check skips the monitor once built, and the locked
        // re-check stops two threads both constructing. The context passed on later calls is
        // ignored.
        if (instance == null) {
            synchronized (BleScanManager.class) {
                if (instance == null) {
                    instance = new BleScanManager(context);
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

    private BleScanManager(Context context) {
        // A null context falls back to the application context.
        if (context == null) {
            this.mContext = MyApplication.getContext();
        } else {
            this.mContext = context;
        }
        if (mBluetoothAdapter == null) {
            final BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }
        // scanner stays null when there is no adapter; scanBleDevice tries to fetch it again on a
        // fresh start.
        if (mBluetoothAdapter != null) {
            scanner = mBluetoothAdapter.getBluetoothLeScanner();
        }
        mHandler = new MyHandler(this);
        scanFilterList = new ArrayList<>();
        ScanFilter.Builder builder = new ScanFilter.Builder();
        // An empty data array with no mask constrains no bytes, so the filter only requires
        // manufacturer data under ID 21036 to be present.
        builder.setManufacturerData(21036, new byte[]{});

        scanFilterList.add(builder.build());


    }

    /**
     * Synchronized with scanBleDevice so a stop cannot interleave with a start. Removing message
     * 15 keeps a deferred start from undoing this stop, and the current keeper loop is told to
     * end.
     */
    public synchronized void stopScanBle() {
        qcylog.e("ScanBle Stop");
        isScaning = false;
        mHandler.removeMessages(15);
        if (scanner != null && mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            Log.e("性能监听", "停止搜索");
            scanner.stopScan(scanCallback);
        }
        if (keepScanRunnable != null) {
            keepScanRunnable.stop();
        }

    }

    /**
     * Repeats the scan with whatever mode was last stored.
     */
    public void scanBleDevice() {
        qcylog.e("scanBleDevice " + 0);
        scanBleDevice(isLowLatency);
    }

    /**
     * Returns early when the adapter is off. If a scan is running in the same mode and saw a
     * result within 10 s, it is kept. Any other running case restarts, and the not-scanning case
     * starts fresh.
     */
    public synchronized void scanBleDevice(boolean latency) {
        try {
            if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
                return;
            }
            long now = new Date().getTime();
            qcylog.e("ScanBle Start" + isScaning + ", " + isLowLatency + ", " + latency + ", " + lastScanTime);
            if (isScaning) {
                // Example: scanning balanced, last result 4 s ago; a call with false returns here,
                // while a call with true changes mode and takes the restart branch.
                if (isLowLatency == latency && now - lastScanTime < 10 * 1000) {
                    qcylog.e("当前正在搜索，并且在过去10S内搜索到了设备");
                    return;
                } else {
                    // The mode is stored before stopping, so the later restart uses it. This
                    // branch only stops; the new runnable does the next start after its 30 s and 5
                    // s sleeps.
                    isLowLatency = latency;
                    stopScanBle();
                    qcylog.e("当前正在搜索，并且在过去10S内没有搜索到设备，停止上一次，重新开始");
                    keepScanRunnable = new KeepScanRunnable();
                    ThreadPoolManager.getNormalThreadPoolProxy().execute(keepScanRunnable);
                }
            } else {
                isScaning = true;
                if (scanner == null) {
                    scanner = mBluetoothAdapter.getBluetoothLeScanner();
                }

                if (scanner != null) {
                    if (mBluetoothAdapter.isEnabled()) {
                        Log.e("性能监听", "准备开始下一轮搜索，停止上一次的搜索");
                        // Starting with a callback that is still registered fails as already
                        // started, so any earlier scan on this callback is stopped first.
                        scanner.stopScan(scanCallback);
                    }
                    mHandler.removeMessages(15);
                    // 距上次开始搜索不足10秒时，延后到满10秒再开始
                    if (now - lastStartScan < 10 * 1000) {
                        // Example: previous start 4 s ago gives a 6000 ms delay; isScaning is
                        // already true, so the handler performs the start.
                        mHandler.sendEmptyMessageDelayed(15, 10 * 1000 - (now - lastStartScan));
                        return;
                    }

                    qcylog.e("开始搜索");
                    // Only real starts move this stamp, here and in the handler, so the 10 s
                    // spacing counts from the last actual start.
                    lastStartScan = now;
                    // Low latency scans more aggressively; balanced is used otherwise. Both are
                    // skipped if the adapter was turned off meanwhile.
                    if (isLowLatency) {
                        ScanSettings.Builder builder = new ScanSettings.Builder();
                        builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
                        ScanSettings scanSettings = builder.build();
                        if (mBluetoothAdapter.isEnabled()) {
                            qcylog.e("开始低延时搜索BLE设备：" + now);
                            scanner.startScan(scanFilterList, scanSettings, scanCallback);
                        }
                    } else {
                        if (mBluetoothAdapter.isEnabled()) {
                            ScanSettings.Builder builder = new ScanSettings.Builder();
                            builder.setScanMode(ScanSettings.SCAN_MODE_BALANCED);
                            ScanSettings scanSettings = builder.build();
                            qcylog.e("开始正常搜索BLE设备：" + now);
                            scanner.startScan(scanFilterList, scanSettings, scanCallback);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Clearing the flag makes the next call take the fresh-start branch instead of being
            // treated as already scanning.
            isScaning = false;
            qcylog.e(e.getLocalizedMessage());
        }
    }

    /**
     * 保持搜索
     */
    private class KeepScanRunnable implements Runnable {
        /**
         * Cleared by stop(); run sets it back after its own stopScanBle call, so only an outside
         * stop ends the loop.
         */
        private boolean isRun = true;

        public void stop() {
            isRun = false;
        }

        @Override
        public void run() {
            while (isRun) {
                try {
                    Thread.sleep(30000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                qcylog.e("20秒定时");
                long now = new Date().getTime();
                // Example: at wake-up the last result was 12 s ago, so the scan restarts; at 3 s
                // ago the loop just sleeps again. Checking isRun skips the restart if stopped
                // during the sleep.
                if (now - lastScanTime > 10000 && isRun) {
                    qcylog.e("长时间没有搜索到设备，停止搜索后重启搜索");
                    // stopScanBle also stops the runnable held in keepScanRunnable, so this one
                    // is re-armed right after and its loop goes on past this restart.
                    synchronized (BleScanManager.this) {
                        stopScanBle();
                        isRun = true;
                    }
                    try {
                        // Leaves a 5 s gap between stopping and starting again.
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // isScaning is false here, so this takes the fresh-start branch, still subject
                    // to the 10 s spacing. A stop during the sleep skips it.
                    if (isRun) {
                        scanBleDevice(isLowLatency);
                    }
                }
            }
        }
    }



    /**
     * Static with a weak reference so queued messages do not keep the manager reachable. The
     * no-argument Handler binds to the creating thread's looper, so the first getInstance call
     * needs a thread with a looper.
     */
    protected static class MyHandler extends Handler {

        private final WeakReference<BleScanManager> mManager;

        public MyHandler(BleScanManager manager) {
            mManager = new WeakReference<BleScanManager>(manager);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Message 15 is the deferred start posted by scanBleDevice. isScaning is not checked
            // here, and stopScanBle removes this message.
            if (msg.what == 15) {
                if (mManager != null && mManager.get() != null) {
                    BleScanManager manager = mManager.get();
                    if (manager.scanner != null && manager.mBluetoothAdapter.isEnabled()) {
                        // Stamped before starting so the 10 s spacing in scanBleDevice counts from
                        // this deferred start.
                        manager.lastStartScan = new Date().getTime();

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
                            // A failed start is only logged; isScaning stays true.
                            manager.qcylog.e(e.getLocalizedMessage());
                        }
                    }
                }
            }
        }
    }

    /**
     * 新的using the Android 5.0+ scanning API扫描蓝牙设备
     */
    private final ScanCallback scanCallback = new ScanCallback() {

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            Log.e("性能监听", "未过滤设备 " + result.getDevice().getName() + ", " + result.getDevice().getAddress());
            // Stamped for every delivered result, before the payload checks, so the 10 s activity
            // checks count results that are not posted.
            lastScanTime = new Date().getTime();
            if (result.getScanRecord() == null) {
                return;
            }
            byte[] data;
            try {
                // Returns null when the record has no data under this ID; that case is filtered
                // out below.
                data = result.getScanRecord().getManufacturerSpecificData(21036);
            } catch (Exception e) {
                return;
            }

            // Payloads shorter than 20 bytes are dropped but still refreshed lastScanTime above.
            if (data != null && data.length >= 20) {
                qcylog.e("收到数据：" + ByteUtils.byteToString(data));
                EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_QCYBLE_FOUND, result.getDevice().getAddress(), result.getRssi(), data));
            }

        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            // The settings built here set no report delay, so matches arrive through onScanResult;
            // batches are only logged.
            LogToFile.log("AddEarphone", "onBatchScanResults");

        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            qcylog.e("搜索失败，重新搜索。" + errorCode);

            // Stops the failed registration before the delayed retry starts a new one.
            if (scanner != null && mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                Log.e("性能监听", "搜索失败，停止搜索");
                scanner.stopScan(scanCallback);
            }
            // Retries on a pool thread after 10 s so the callback thread is not blocked. A
            // stopScanBle during the wait clears isScaning and cancels the retry.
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
