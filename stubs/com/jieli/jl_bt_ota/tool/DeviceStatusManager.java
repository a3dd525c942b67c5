// Plain stand-in for the JieLi OTA SDK's DeviceStatusManager: the stand-in reads no target info from a device, so there is none to give.
package com.jieli.jl_bt_ota.tool;

import android.bluetooth.BluetoothDevice;

import com.jieli.jl_bt_ota.model.response.TargetInfoResponse;

public class DeviceStatusManager {
    private static final DeviceStatusManager INSTANCE = new DeviceStatusManager();

    public static DeviceStatusManager getInstance() {
        return INSTANCE;
    }

    public TargetInfoResponse getDeviceInfo(BluetoothDevice device) {
        return null;
    }
}
