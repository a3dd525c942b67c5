/*
 * Names a device by its Bluetooth address. Its state starts DISCONNECTED.
 */
package com.renmeza.earphonesetup.ota.qcc3046.repository.connection;

import com.qualcomm.qti.gaiaclient.core.bluetooth.data.ConnectionState;

/**
 * A device ConnectionRepository connects to, with its last known connection state.
 */
public class Device {
    private final String name;
    private final String address;
    private ConnectionState state = ConnectionState.DISCONNECTED;

    public Device(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public ConnectionState getState() {
        return state;
    }

    /**
     * Package-private, so only code in this package, such as ConnectionRepository, changes the
     * state.
     */
    void setState(ConnectionState state) {
        this.state = state;
    }
}
