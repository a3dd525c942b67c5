// Stand-in replacement for BluetoothKit's BleUnnotifyResponse: result of BluetoothClient.unnotify.
package com.inuker.bluetooth.library.connect.response;

public interface BleUnnotifyResponse {
    void onResponse(int code);
}
