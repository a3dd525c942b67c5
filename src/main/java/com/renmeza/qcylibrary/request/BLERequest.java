package com.renmeza.qcylibrary.request;

import com.inuker.bluetooth.library.BluetoothClient;
import com.renmeza.qcylibrary.worker.BaseWorker;

import java.util.Objects;
import java.util.UUID;

/**
 * A queued GATT operation on one characteristic of the headset service. Two requests of the same
 * class for the same device and characteristic are equal.
 */
public abstract class BLERequest extends BaseWorker {
    public static final UUID SERVICE_UUID = UUID.fromString("0000A001-0000-1000-8000-00805f9b34fb");

    protected String Mac;
    protected BluetoothClient mClient;
    protected String uuidString;

    public BLERequest(String mac, BluetoothClient client, String uuid) {
        this.Mac = mac;
        this.mClient = client;
        this.uuidString = uuid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BLERequest that = (BLERequest) o;
        return Objects.equals(Mac, that.Mac) && uuidString != null && uuidString.equalsIgnoreCase(that.uuidString);
    }

    @Override
    public int hashCode() {
        return Objects.hash(Mac, uuidString == null ? null : uuidString.toUpperCase());
    }
}
