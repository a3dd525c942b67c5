// Plain stand-in for the JieLi RCSP SDK's ADVInfoResponse: the device settings (battery, key functions, in-ear check, sleep mode, language).
package com.jieli.jl_bt_rcsp.data.model.response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ADVInfoResponse {
    private final List<KeySettings> keySettingsList = new ArrayList<>();
    /** Left, right and box as the device gives them: the level in the low 7 bits, charging in bit 7. */
    private byte[] battery = new byte[3];
    private int inEarSettings;
    private int sleepMode;
    private String language;

    public void setBattery(byte[] battery) {
        this.battery = Arrays.copyOf(battery, 3);
    }

    public int getLeftDeviceQuantity() {
        return battery[0] & 0x7F;
    }

    public int getRightDeviceQuantity() {
        return battery[1] & 0x7F;
    }

    public int getChargingBinQuantity() {
        return battery[2] & 0x7F;
    }

    public boolean isLeftCharging() {
        return battery[0] < 0;
    }

    public boolean isRightCharging() {
        return battery[1] < 0;
    }

    public boolean isDeviceCharging() {
        return battery[2] < 0;
    }

    public List<KeySettings> getKeySettingsList() {
        return keySettingsList;
    }

    /** Replaces the function of one key and action. */
    public void putKeySettings(int keyNum, int action, int function) {
        for (KeySettings key : keySettingsList) {
            if (key.keyNum == keyNum && key.action == action) {
                key.function = function;
                return;
            }
        }
        keySettingsList.add(new KeySettings(keyNum, action, function));
    }

    public int getInEarSettings() {
        return inEarSettings;
    }

    public void setInEarSettings(int inEarSettings) {
        this.inEarSettings = inEarSettings;
    }

    public int getSleepMode() {
        return sleepMode;
    }

    public void setSleepMode(int sleepMode) {
        this.sleepMode = sleepMode;
    }

    public String getLanguage() {
        return language;
    }

    @Override
    public String toString() {
        return "ADVInfoResponse{keys=" + keySettingsList + ", inEar=" + inEarSettings + ", sleep=" + sleepMode
                + ", language=" + language + "}";
    }

    public static class KeySettings {
        private final int keyNum;
        private final int action;
        private int function;

        KeySettings(int keyNum, int action, int function) {
            this.keyNum = keyNum;
            this.action = action;
            this.function = function;
        }

        public int getKeyNum() {
            return keyNum;
        }

        public int getAction() {
            return action;
        }

        public int getFunction() {
            return function;
        }

        @Override
        public String toString() {
            return keyNum + "/" + action + "=" + function;
        }
    }
}
