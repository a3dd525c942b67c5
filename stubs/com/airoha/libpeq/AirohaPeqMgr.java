// Plain stand-in for the Airoha PEQ SDK's AirohaPeqMgr: sends nothing to the device; a real-time update is logged and reported completed on the main looper.
package com.airoha.libpeq;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.airoha.liblinker.AirohaLinker;
import com.airoha.liblinker.model.SppLinkParam;
import com.airoha.libpeq.model.PeqUiDataStru;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AirohaPeqMgr {
    public enum Action {
        REALTIME_UPDATE
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mAddress;
    private final SppLinkParam mLinkParam;
    private final Map<String, AirohaPeqListener> mListeners = new LinkedHashMap<>();

    /**
     * The linker is ignored; nothing is sent through it.
     */
    public AirohaPeqMgr(String address, AirohaLinker host, SppLinkParam linkParam) {
        mAddress = address;
        mLinkParam = linkParam;
    }

    public SppLinkParam getLinkParam() {
        return mLinkParam;
    }

    public synchronized void addListener(String tag, AirohaPeqListener listener) {
        mListeners.put(tag, listener);
    }

    /**
     * No error or timeout is ever reported, even with no earphone. EqualizerActivityTest reads
     * this log line back to check the bands sent.
     */
    public void startRealtimeUpdate(PeqUiDataStru data) {
        Log.d("AirohaPeqMgr", mAddress + " PEQ " + data);
        mHandler.post(() -> {
            for (AirohaPeqListener l : listeners()) {
                l.OnActionCompleted(Action.REALTIME_UPDATE);
            }
        });
    }

    public synchronized void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        mListeners.clear();
    }

    private synchronized List<AirohaPeqListener> listeners() {
        return new ArrayList<>(mListeners.values());
    }
}
