package com.renmeza.earphonesetup.ota;

import android.bluetooth.BluetoothDevice;

import com.renmeza.earphonesetup.model.Devicebind;

/**
 * Base of the per-chip update presenters. A subclass sets earphone in its constructor, opens its
 * link and reports through listener, which onDestroy clears so that late callbacks are dropped.
 */
public abstract class OTAPresenter {
    protected OTAListener listener;
    protected Devicebind earphone;
    /**
     * The side to update when only one side can take the image (RTK: the side without power).
     */
    protected boolean isLeft;

    public OTAPresenter(OTAListener listener) {
        this.listener = listener;
    }

    public Devicebind getEarphone() {
        return earphone;
    }

    public void setLeft(boolean left) {
        isLeft = left;
    }

    protected void onResume() {
    }

    protected void onPause() {
    }

    protected void onDestroy() {
        listener = null;
    }

    public abstract void startOta(String filePath);

    public abstract boolean isConnected();

    /**
     * Opens the presenter's classic link to the device; presenters that connect otherwise ignore
     * it.
     */
    public void connectSPP(BluetoothDevice device) {
    }
}
