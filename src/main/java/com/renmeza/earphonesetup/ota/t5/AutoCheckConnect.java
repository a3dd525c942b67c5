/*
 * Runs at most one polling thread at a time, checking once a second. It checks the earphone's own
 * mac, then its other mac, for a classic connection. The poll ends when it hands a device to
 * connectSPP, when isConnecting is set, or when its thread is interrupted.
 */
package com.renmeza.earphonesetup.ota.t5;

import android.bluetooth.BluetoothAdapter;
import android.util.Log;

import com.renmeza.earphonesetup.model.Devicebind;
import com.renmeza.earphonesetup.utils.ClassicBtUtil;

/**
 * Waits for the presenter's earphone to have a classic connection and then opens the SPP link
 * through T5OTAPresenter.connectSPP. Polling stops once isConnecting is set: by connectSPP, or by
 * the presenter's onPause.
 */
public class AutoCheckConnect {
    private static final long CHECK_INTERVAL = 1000;

    private final T5OTAPresenter presenter;
    /**
     * Volatile because the poll thread reads it while other threads set it.
     */
    public volatile boolean isConnecting;
    private Thread checker;

    public AutoCheckConnect(T5OTAPresenter presenter) {
        this.presenter = presenter;
    }

    public BluetoothAdapter getAdatper() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Starts polling, or keeps the running poll going.
     */
    public synchronized void checkBTState() {
        // Cleared first, so a live poll keeps going after an earlier stop instead of a second
        // thread being started.
        isConnecting = false;
        if (checker != null && checker.isAlive()) {
            return;
        }
        checker = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!isConnecting) {
                    Devicebind earphone = presenter.getEarphone();
                    BluetoothAdapter adapter = getAdatper();
                    // With no earphone or Bluetooth off, the poll only sleeps and tries again.
                    if (earphone != null && adapter != null && adapter.isEnabled()) {
                        // The earphone's own mac wins when both sides have a classic connection.
                        String mac = ClassicBtUtil.isClassicBtConnected(earphone.getMac(), adapter) ? earphone.getMac()
                                : ClassicBtUtil.isClassicBtConnected(earphone.getOtherMac(), adapter) ? earphone.getOtherMac() : null;
                        if (mac != null) {
                            Log.e("T5OTA", "classic connected " + mac);
                            presenter.connectSPP(adapter.getRemoteDevice(mac));
                            return;
                        }
                    }
                    try {
                        Thread.sleep(CHECK_INTERVAL);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        checker.start();
    }
}
