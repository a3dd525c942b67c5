// Stand-in replacement for BluetoothKit's BleNotifyResponse: result of BluetoothClient.notify and the values notified afterwards.
package com.inuker.bluetooth.library.connect.response;

import java.util.UUID;

public interface BleNotifyResponse {
    void onNotify(UUID service, UUID character, byte[] value);

    void onResponse(int code);
}
