// Plain stand-in for the Qualcomm GAIA client's ConnectionState: the state of a device link.
package com.qualcomm.qti.gaiaclient.core.bluetooth.data;

public enum ConnectionState {
    DISCONNECTED, CONNECTING, CONNECTED
}
