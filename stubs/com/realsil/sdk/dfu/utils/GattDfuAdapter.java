// Plain stand-in for the Realsil DFU SDK's GattDfuAdapter: opens no GATT link; connecting reports ready, and an upgrade with a loaded image reports its process states and progress to 100 on the main looper.
package com.realsil.sdk.dfu.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.realsil.sdk.dfu.model.DfuConfig;
import com.realsil.sdk.dfu.model.DfuProgressInfo;
import com.realsil.sdk.dfu.model.OtaDeviceInfo;
import com.realsil.sdk.dfu.model.Throughput;

public class GattDfuAdapter extends DfuAdapter {
    private static final int STEP_MS = 100;
    private static GattDfuAdapter sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile DfuHelperCallback mCallback;
    private OtaDeviceInfo mDeviceInfo;

    private GattDfuAdapter() {
    }

    public static synchronized GattDfuAdapter getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GattDfuAdapter();
        }
        return sInstance;
    }

    public void initialize(DfuHelperCallback callback) {
        mCallback = callback;
    }

    /**
     * Unlike the SDK adapter, which links to the address in params, this one reports STATE_READY
     * for any address on the next main-looper turn.
     */
    public void connectDevice(ConnectParams params) {
        mHandler.post(() -> {
            mDeviceInfo = new OtaDeviceInfo();
            DfuHelperCallback callback = mCallback;
            if (callback != null) {
                callback.onStateChanged(STATE_READY);
            }
        });
    }

    public OtaDeviceInfo getOtaDeviceInfo() {
        return mDeviceInfo;
    }

    public void disconnect() {
        mDeviceInfo = null;
    }

    /** False, and nothing reported, without device info or a loaded image path in the config. */
    public boolean startOtaProcedure(DfuConfig config, OtaDeviceInfo deviceInfo, boolean active) {
        if (deviceInfo == null || config.getFilePath() == null) {
            return false;
        }
        // The reports run on a fixed timeline rather than at link speed: preparing at 0 ms,
        // transferring at 100, progress 0 to 100 by tens from 200 to 1200, activating at 1300 and
        // completed at 1400.
        report(PROCESS_PREPARING, 0);
        report(PROCESS_TRANSFERRING, STEP_MS);
        for (int i = 0; i <= 10; i++) {
            final int progress = i * 10;
            mHandler.postDelayed(() -> {
                DfuHelperCallback callback = mCallback;
                if (callback != null) {
                    callback.onProgressChanged(new DfuProgressInfo(progress));
                }
            }, (i + 2) * STEP_MS);
        }
        report(PROCESS_ACTIVATING, 13 * STEP_MS);
        report(PROCESS_COMPLETED, 14 * STEP_MS);
        return true;
    }

    public void abort() {
        mHandler.removeCallbacksAndMessages(null);
    }

    public void close() {
        abort();
        mCallback = null;
        mDeviceInfo = null;
    }

    private void report(final int processState, long delayMs) {
        mHandler.postDelayed(() -> {
            DfuHelperCallback callback = mCallback;
            if (callback != null) {
                callback.onProcessStateChanged(processState, new Throughput());
            }
        }, delayMs);
    }
}
