// Stand-in replacement for BluetoothKit's BleChangeMtuResponse: result of BluetoothClient.changeMTU.
package com.inuker.bluetooth.library.connect.response;

public interface BleChangeMtuResponse {
    /** data is the ATT MTU in force afterwards (23 when nothing was negotiated). */
    void onResponse(int code, Integer data);
}
