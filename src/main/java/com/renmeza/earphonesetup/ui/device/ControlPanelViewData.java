/*
 * Holds the device control panel's display state. It records which feature sections are shown, an
 * info banner, the title of the EQ/voice area, battery levels for the box and both earbuds, and
 * the current EQ and voice labels. ControlPanelViewModel sets these fields from a panel
 * description and from device updates, then posts the object to observers. The class itself
 * validates nothing.
 */
package com.renmeza.earphonesetup.ui.device;

public class ControlPanelViewData {

    /**
     * Set by ControlPanelViewModel.enableVirtual, which never clears it; it starts false on every
     * new instance.
     */
    private boolean isVirtual;
    // 音量调节
    private boolean isVolumeShow;
    // 触控功能
    private boolean isKeyFunLayoutShow;
    // EQ和Voice调节显示
    private String eqLayoutTitle;
    // info显示
    private boolean isInfoShow;
    private String infoString;
    // 各个button的显示控制
    private boolean isEQLayoutShow;
    private boolean isVoiceLayoutShow;
    private boolean isAncLayoutShow;
    /**
     * The view model's resetValue sets this to true, unlike the other flags. A panel without a
     * find layout sets it back to false.
     */
    private boolean isFindEar;
    private boolean isTouchTestShow;

    // 耳机电量
    private int boxBattery;
    private int leftBattery;
    private int rightBattery;
    /**
     * Both start false, and the view model flips them with changeLeftCallShow and
     * changeRightCallShow.
     */
    private boolean isLeftMoreShow;
    private boolean isRightMoreShow;

    /**
     * Null until the view model's setEQString or setVoiceString is called.
     */
    private String curEQString;
    private String curVoiceString;


    public boolean isVirtual() {
        return isVirtual;
    }

    public void setVirtual(boolean virtual) {
        isVirtual = virtual;
    }

    public boolean isVolumeShow() {
        return isVolumeShow;
    }

    public void setVolumeShow(boolean volumeShow) {
        isVolumeShow = volumeShow;
    }

    public boolean isKeyFunLayoutShow() {
        return isKeyFunLayoutShow;
    }

    public void setKeyFunLayoutShow(boolean keyFunLayoutShow) {
        isKeyFunLayoutShow = keyFunLayoutShow;
    }

    public String getEqLayoutTitle() {
        return eqLayoutTitle;
    }

    public void setEqLayoutTitle(String eqLayoutTitle) {
        this.eqLayoutTitle = eqLayoutTitle;
    }

    public boolean isInfoShow() {
        return isInfoShow;
    }

    public void setInfoShow(boolean infoShow) {
        isInfoShow = infoShow;
    }

    public String getInfoString() {
        return infoString;
    }

    public void setInfoString(String infoString) {
        this.infoString = infoString;
    }

    public boolean isEQLayoutShow() {
        return isEQLayoutShow;
    }

    public boolean isFindEar() {
        return isFindEar;
    }

    public void setFindEar(boolean findEar) {
        isFindEar = findEar;
    }

    public void setEQLayoutShow(boolean EQLayoutShow) {
        isEQLayoutShow = EQLayoutShow;
    }

    public boolean isVoiceLayoutShow() {
        return isVoiceLayoutShow;
    }

    public void setVoiceLayoutShow(boolean voiceLayoutShow) {
        isVoiceLayoutShow = voiceLayoutShow;
    }

    public boolean isAncLayoutShow() {
        return isAncLayoutShow;
    }

    public void setAncLayoutShow(boolean ancLayoutShow) {
        isAncLayoutShow = ancLayoutShow;
    }

    public int getBoxBattery() {
        return boxBattery;
    }

    public void setBoxBattery(int boxBattery) {
        this.boxBattery = boxBattery;
    }

    public int getLeftBattery() {
        return leftBattery;
    }

    public void setLeftBattery(int leftBattery) {
        this.leftBattery = leftBattery;
    }

    public int getRightBattery() {
        return rightBattery;
    }

    public void setRightBattery(int rightBattery) {
        this.rightBattery = rightBattery;
    }

    /**
     * Appends a percent sign to the raw value, so 85 gives "85%" and -1 gives "-1%", with no
     * clamping.
     */
    public String getRightBatteryString(){
        return rightBattery+"%";
    }

    public String getLeftBatteryString(){
        return leftBattery+"%";
    }

    public boolean isRightMoreShow() {
        return isRightMoreShow;
    }

    public void setRightMoreShow(boolean rightMoreShow) {
        isRightMoreShow = rightMoreShow;
    }

    public boolean isLeftMoreShow() {
        return isLeftMoreShow;
    }

    public void setLeftMoreShow(boolean leftMoreShow) {
        isLeftMoreShow = leftMoreShow;
    }

    public String getCurEQString() {
        return curEQString;
    }

    public void setCurEQString(String curEQString) {
        this.curEQString = curEQString;
    }

    public String getCurVoiceString() {
        return curVoiceString;
    }

    public void setCurVoiceString(String curVoiceString) {
        this.curVoiceString = curVoiceString;
    }

    public boolean isTouchTestShow() {
        return isTouchTestShow;
    }

    public void setTouchTestShow(boolean touchTestShow) {
        isTouchTestShow = touchTestShow;
    }
}
