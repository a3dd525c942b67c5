// Stand-in replacement for BluetoothKit's BleReadResponse: result of BluetoothClient.read.
package com.inuker.bluetooth.library.connect.response;

public interface BleReadResponse {
    /** code 0 with the value read; a negative code and null on failure. */
    void onResponse(int code, byte[] data);
}
