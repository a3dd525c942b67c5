/*
 * Holds the state of the permission wizard for data binding. The activity reads and writes curStep
 * to track which page is showing, and isSkip reports true only on steps 1 and 2. The three
 * permission flags start false and are plain properties.
 */
package com.renmeza.earphonesetup.activity;

public class BackgroundSettingViewData {
    private boolean batteryEnable = false;
    private boolean popEnable = false;
    private boolean locationEnable = false;
    private int curStep = 0;

    public boolean isBatteryEnable() {
        return batteryEnable;
    }

    public void setBatteryEnable(boolean batteryEnable) {
        this.batteryEnable = batteryEnable;
    }

    public boolean isPopEnable() {
        return popEnable;
    }

    public void setPopEnable(boolean popEnable) {
        this.popEnable = popEnable;
    }

    public boolean isLocationEnable() {
        return locationEnable;
    }

    public void setLocationEnable(boolean locationEnable) {
        this.locationEnable = locationEnable;
    }

    public int getCurStep() {
        return curStep;
    }

    public void setCurStep(int curStep) {
        this.curStep = curStep;
    }

    /**
     * Example: at step 1 or 2 this gives true, and at 0, 3, 4, or 5 it gives false.
     */
    public boolean isSkip() {
        return curStep == 1
                || curStep == 2;
    }
}
