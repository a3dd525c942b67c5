// Plain stand-in for the Airoha FOTA SDK's AirohaFotaMgrEx: sends nothing to the device; start checks the image file and reports progress up to 100 and the transfer's end, the commit reports reboot and completion, on the main looper.
package com.airoha.libfota;

import android.os.Handler;
import android.os.Looper;

import com.airoha.liblinker.AirohaLinker;
import com.airoha.liblinker.model.SppLinkParam;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AirohaFotaMgrEx {
    private static final int STEP_MS = 100;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final SppLinkParam mLinkParam;
    private final Map<String, AirohaFotaExListener> mExListeners = new LinkedHashMap<>();
    private final Map<String, AirohaFotaListener> mListeners = new LinkedHashMap<>();
    private volatile String mFilePath;

    public AirohaFotaMgrEx(String address, AirohaLinker linker, SppLinkParam linkParam) {
        mLinkParam = linkParam;
    }

    public SppLinkParam getLinkParam() {
        return mLinkParam;
    }

    public synchronized void addAirohaFotaListener(String tag, AirohaFotaExListener listener) {
        mExListeners.put(tag, listener);
    }

    public synchronized void addListener(String tag, AirohaFotaListener listener) {
        mListeners.put(tag, listener);
    }

    /** Both sides get the same image here; the left path is the one checked. */
    public void setFilePath(String leftPath, String rightPath) {
        mFilePath = leftPath;
    }

    /**
     * The link, the battery threshold and the three flags are ignored, so only a missing image can
     * fail. Progress 0 to 100 in steps of 10 arrives at 100 ms intervals, and the transfer ends at
     * 1.2 s.
     */
    public void start(SppLinkParam linkParam, int batteryThreshold, boolean a, boolean b, boolean c) {
        String path = mFilePath;
        if (path == null || !new File(path).isFile()) {
            mHandler.post(() -> {
                for (AirohaFotaExListener l : exListeners()) {
                    l.onFailed(-1, -1);
                }
            });
            return;
        }
        for (int i = 0; i <= 10; i++) {
            final int progress = i * 10;
            mHandler.postDelayed(() -> {
                for (AirohaFotaExListener l : exListeners()) {
                    l.onProgressChanged(0, progress);
                }
            }, (i + 1) * STEP_MS);
        }
        mHandler.postDelayed(() -> {
            for (AirohaFotaExListener l : exListeners()) {
                l.onTransferCompleted();
            }
        }, 12 * STEP_MS);
    }

    public void startCommitProcess() {
        mHandler.postDelayed(() -> {
            for (AirohaFotaExListener l : exListeners()) {
                l.onDeviceRebooted();
                l.onCompleted();
            }
            for (AirohaFotaListener l : listeners()) {
                l.notifyCompleted("completed");
            }
        }, STEP_MS);
    }

    /** Drops the listeners and every pending report. */
    public synchronized void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        mExListeners.clear();
        mListeners.clear();
    }

    private synchronized List<AirohaFotaExListener> exListeners() {
        return new ArrayList<>(mExListeners.values());
    }

    private synchronized List<AirohaFotaListener> listeners() {
        return new ArrayList<>(mListeners.values());
    }
}
