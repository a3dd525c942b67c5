package com.renmeza.earphonesetup.model;

/**
 * Raw bytes of a BLE notification, carried on event 46 (EVENT_BLE_ON_NOTIFY_FUNV1).
 */
public class BleNotifyBean {
    private byte[] value;

    public BleNotifyBean(byte[] value) {
        this.value = value;
    }

    public byte[] getValue() {
        return value;
    }
}
