// Stand-in replacement for BluetoothKit's BleWriteResponse: result of BluetoothClient.write.
package com.inuker.bluetooth.library.connect.response;

public interface BleWriteResponse {
    void onResponse(int code);
}
