/*
 * Holds the values the home layout binds to: three tip flags, whether to hide the help area,
 * whether the device list is empty, and two preformatted header strings.
 */
package com.renmeza.earphonesetup.ui.device;

public class DeviceMainFragmentViewData {
    /**
     * Filled by the fragment's checkTipStatus, which sets every item after the first closed one to
     * true.
     */
    private boolean isBluetoothOpen;
    private boolean isGPSOpen;
    private boolean isFlowWindowOpen;
    private boolean isHideHelp;

    /**
     * True when the device count is zero or less; deviceCount then holds the no-device text
     * instead of a count.
     */
    private boolean isEmpty;
    private String userName;
    private String deviceCount;

    public boolean isBluetoothOpen() {
        return isBluetoothOpen;
    }

    public boolean isFlowWindowOpen() {
        return isFlowWindowOpen;
    }

    public void setFlowWindowOpen(boolean flowWindowOpen) {
        isFlowWindowOpen = flowWindowOpen;
    }

    public void setBluetoothOpen(boolean bluetoothOpen) {
        isBluetoothOpen = bluetoothOpen;
    }

    public boolean isGPSOpen() {
        return isGPSOpen;
    }

    public void setGPSOpen(boolean GPSOpen) {
        isGPSOpen = GPSOpen;
    }

    public boolean isHideHelp() {
        return isHideHelp;
    }

    public void setHideHelp(boolean hideHelp) {
        isHideHelp = hideHelp;
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public void setEmpty(boolean empty) {
        isEmpty = empty;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDeviceCount() {
        return deviceCount;
    }

    public void setDeviceCount(String deviceCount) {
        this.deviceCount = deviceCount;
    }
}
