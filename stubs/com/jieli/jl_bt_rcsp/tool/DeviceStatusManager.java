// Plain stand-in for the JieLi RCSP SDK's DeviceStatusManager: the target info each device gave BtRcspOpImpl when its link came up.
package com.jieli.jl_bt_rcsp.tool;

import android.bluetooth.BluetoothDevice;

import com.jieli.jl_bt_rcsp.data.model.response.TargetInfoResponse;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceStatusManager {
    private static final DeviceStatusManager INSTANCE = new DeviceStatusManager();
    private final Map<String, TargetInfoResponse> mInfo = new ConcurrentHashMap<>();

    public static DeviceStatusManager getInstance() {
        return INSTANCE;
    }

    public TargetInfoResponse getDeviceInfo(BluetoothDevice device) {
        return device == null ? null : mInfo.get(device.getAddress());
    }

    public void putDeviceInfo(BluetoothDevice device, TargetInfoResponse info) {
        mInfo.put(device.getAddress(), info);
    }
}
