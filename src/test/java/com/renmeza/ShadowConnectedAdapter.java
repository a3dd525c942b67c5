package com.renmeza;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host setting for Robolectric: the adapter-wide connection state (a hidden call that
 * Robolectric's adapter leaves out, read by the find button and the upgrade links) is connected
 * while a bonded device is.
 */
@Implements(BluetoothAdapter.class)
public class ShadowConnectedAdapter extends ShadowBluetoothAdapter {
    @Implementation
    protected int getConnectionState() {
        for (BluetoothDevice device : getBondedDevices()) {
            if (ReflectionHelpers.<Boolean>callInstanceMethod(device, "isConnected")) {
                return BluetoothAdapter.STATE_CONNECTED;
            }
        }
        return BluetoothAdapter.STATE_DISCONNECTED;
    }
}
