// Stand-in replacement for BluetoothKit's BleConnectStatusListener: told when a device gets connected (16) or disconnected (32).
package com.inuker.bluetooth.library.connect.listener;

public interface BleConnectStatusListener {
    void onConnectStatusChanged(String mac, int status);
}
