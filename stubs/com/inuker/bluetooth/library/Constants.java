// Stand-in replacement for BluetoothKit's Constants: the response codes that BluetoothClient gives.
package com.inuker.bluetooth.library;

public class Constants {

    public static final int REQUEST_SUCCESS = 0;
    public static final int REQUEST_FAILED = -1;
}
