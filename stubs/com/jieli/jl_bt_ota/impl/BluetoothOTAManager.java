// Plain stand-in for the JieLi OTA SDK's BluetoothOTAManager: speaks no OTA protocol; an upgrade checks the firmware file, then reports start, progress up to 100 and stop on the main looper.
package com.jieli.jl_bt_ota.impl;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jieli.jl_bt_ota.interfaces.CommandCallback;
import com.jieli.jl_bt_ota.interfaces.IActionCallback;
import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback;
import com.jieli.jl_bt_ota.model.BluetoothOTAConfigure;
import com.jieli.jl_bt_ota.model.base.BaseError;
import com.jieli.jl_bt_ota.model.base.CommandBase;
import com.jieli.jl_bt_ota.model.response.TargetInfoResponse;
import com.jieli.jl_bt_ota.tool.DeviceStatusManager;

import java.io.File;

public abstract class BluetoothOTAManager {
    private static final String TAG = "BluetoothOTAManager";
    private static final int STEP_MS = 100;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BluetoothOTAConfigure mOption = new BluetoothOTAConfigure();

    public BluetoothOTAManager(Context context) {
    }

    public abstract void errorEventCallback(BaseError error);

    public abstract BluetoothDevice getConnectedDevice();

    public abstract BluetoothGatt getConnectedBluetoothGatt();

    public abstract void connectBluetoothDevice(BluetoothDevice device);

    public abstract void disconnectBluetoothDevice(BluetoothDevice device);

    public abstract boolean sendDataToDevice(BluetoothDevice device, byte[] data);

    public void configure(BluetoothOTAConfigure option) {
        mOption = option;
    }

    public BluetoothOTAConfigure getBluetoothOption() {
        return mOption;
    }

    /** Never mandatory here: answers onSuccess with whatever device info is known (none). */
    public void queryMandatoryUpdate(final IActionCallback<TargetInfoResponse> callback) {
        mHandler.post(() -> callback.onSuccess(DeviceStatusManager.getInstance().getDeviceInfo(getConnectedDevice())));
    }

    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        Log.d(TAG, "mtu " + mtu + ", status " + status);
    }

    public void onReceiveDeviceData(BluetoothDevice device, byte[] data) {
        Log.d(TAG, "received " + (data == null ? 0 : data.length) + " bytes");
    }

    /** Every command is answered as accepted. */
    public void sendCommandAsync(final CommandBase command, int timeoutMs, final CommandCallback callback) {
        mHandler.post(() -> callback.onCommandResponse(command));
    }

    public void startOTA(final IUpgradeCallback callback) {
        String path = mOption.getFirmwareFilePath();
        final String problem = getConnectedDevice() == null ? "no connected device"
                : (path == null || !new File(path).isFile()) ? "firmware file not found: " + path : null;
        if (problem != null) {
            mHandler.post(() -> callback.onError(new BaseError(1, 1, problem)));
            return;
        }
        mHandler.post(callback::onStartOTA);
        for (int i = 0; i <= 10; i++) {
            final float progress = i * 10;
            mHandler.postDelayed(() -> callback.onProgress(0, progress), (i + 1) * STEP_MS);
        }
        mHandler.postDelayed(callback::onStopOTA, 12 * STEP_MS);
    }

    /** Drops every pending answer and upgrade step. */
    public void release() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
