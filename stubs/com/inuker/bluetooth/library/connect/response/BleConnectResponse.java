// Stand-in replacement for BluetoothKit's BleConnectResponse: result of BluetoothClient.connect.
package com.inuker.bluetooth.library.connect.response;

import com.inuker.bluetooth.library.model.BleGattProfile;

public interface BleConnectResponse {
    /** code 0 on success, with the discovered services; a negative code and null otherwise. */
    void onResponse(int code, BleGattProfile data);
}
