// Plain stand-in for the JieLi OTA SDK's BluetoothOTAConfigure: the upgrade settings; the stand-in keeps only the firmware path, as nothing else applies to it.
package com.jieli.jl_bt_ota.model;

public class BluetoothOTAConfigure {
    private String firmwareFilePath;

    public void setPriority(int priority) {
    }

    public void setUseAuthDevice(boolean useAuthDevice) {
    }

    public void setBleIntervalMs(int bleIntervalMs) {
    }

    public void setTimeoutMs(int timeoutMs) {
    }

    public void setMtu(int mtu) {
    }

    public void setScanFilterData(String scanFilterData) {
    }

    public void setUseJLServer(boolean useJLServer) {
    }

    public String getFirmwareFilePath() {
        return firmwareFilePath;
    }

    public void setFirmwareFilePath(String firmwareFilePath) {
        this.firmwareFilePath = firmwareFilePath;
    }
}
