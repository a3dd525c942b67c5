// Plain stand-in for the Qualcomm GAIA client's BluetoothStatus: why a connection failed.
package com.qualcomm.qti.gaiaclient.core.bluetooth.data;

public enum BluetoothStatus {
    CONNECTION_FAILED
}
