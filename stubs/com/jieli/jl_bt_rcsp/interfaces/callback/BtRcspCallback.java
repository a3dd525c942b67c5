// Plain stand-in for the JieLi RCSP SDK's BtRcspCallback: device events; override the ones wanted.
package com.jieli.jl_bt_rcsp.interfaces.callback;

import android.bluetooth.BluetoothDevice;

import com.jieli.jl_bt_rcsp.data.model.BroadcastMessage;
import com.jieli.jl_bt_rcsp.data.model.base.BaseError;
import com.jieli.jl_bt_rcsp.data.model.base.CommandBase;
import com.jieli.jl_bt_rcsp.data.model.command.DataCmd;
import com.jieli.jl_bt_rcsp.data.model.device.EqInfo;
import com.jieli.jl_bt_rcsp.data.model.device.MusicInfo;
import com.jieli.jl_bt_rcsp.data.model.device.MusicStatusInfo;
import com.jieli.jl_bt_rcsp.data.model.device.PlayModeInfo;
import com.jieli.jl_bt_rcsp.data.model.device.VolumeInfo;
import com.jieli.jl_bt_rcsp.data.model.response.ADVInfoResponse;

public abstract class BtRcspCallback {
    public void onAdapterStatus(boolean enabled) {
    }

    public void onDeviceCommand(BluetoothDevice device, CommandBase command) {
    }

    public void onDeviceDataCmd(BluetoothDevice device, DataCmd dataCmd) {
    }

    public void onAdvBroadcast(BroadcastMessage message) {
    }

    public void onAdvNeedReboot() {
    }

    public void onDeviceModeChange(byte deviceMode) {
    }

    public void onMusicChange(MusicInfo info) {
    }

    public void onMusicStatusChange(MusicStatusInfo info) {
    }

    public void onMandatoryUpgrade(BluetoothDevice device) {
    }

    public void onError(BaseError error) {
    }

    public void onEqChange(EqInfo info) {
    }

    public void onAdvChange(ADVInfoResponse response) {
    }

    public void onPlayModeChange(PlayModeInfo info) {
    }

    public void onVolumeChange(VolumeInfo info) {
    }
}
