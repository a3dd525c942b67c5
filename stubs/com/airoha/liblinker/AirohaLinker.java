// Plain stand-in for the Airoha linker SDK's AirohaLinker: opens no link; connect, init and disconnect are reported to the host listeners on the main looper.
package com.airoha.liblinker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.airoha.liblinker.host.HostStateListener;
import com.airoha.liblinker.model.SppLinkParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AirohaLinker {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, List<HostStateListener>> mListeners = new HashMap<>();

    /**
     * The context is ignored, and no Bluetooth socket is ever opened.
     */
    public AirohaLinker(Context context) {
    }

    /**
     * Connecting succeeds with no device present. A second connect for the same address replaces
     * its listeners, and onHostWaitingConnectable and onHostError are never sent.
     */
    public void connect(SppLinkParam param, HashMap<String, HostStateListener> listeners) {
        synchronized (mListeners) {
            mListeners.put(param.getLinkAddress(), new ArrayList<>(listeners.values()));
        }
        final List<HostStateListener> targets = listenersOf(param.getLinkAddress());
        mHandler.post(() -> {
            for (HostStateListener l : targets) {
                l.onHostConnected();
            }
        });
    }

    public void init(String address) {
        final List<HostStateListener> targets = listenersOf(address);
        mHandler.post(() -> {
            for (HostStateListener l : targets) {
                l.onHostInitialized();
            }
        });
    }

    public void disconnect(String address) {
        final List<HostStateListener> targets = listenersOf(address);
        synchronized (mListeners) {
            mListeners.remove(address);
        }
        mHandler.post(() -> {
            for (HostStateListener l : targets) {
                l.onHostDisconnected();
            }
        });
    }

    /** The stand-in's links have no host object of their own: the linker stands for them. */
    public AirohaLinker getHost(String address) {
        return this;
    }

    private List<HostStateListener> listenersOf(String address) {
        synchronized (mListeners) {
            List<HostStateListener> list = mListeners.get(address);
            return list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
    }
}
