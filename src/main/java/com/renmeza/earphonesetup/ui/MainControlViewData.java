/*
 * Holds the main control screen's state: four boolean red-flag markers and the index of the
 * selected item. MainControlViewModel fills it from stored preferences. It then posts this same
 * instance again after each change, so setters act on the object that observers already hold.
 */
package com.renmeza.earphonesetup.ui;

public class MainControlViewData {
    private boolean redFlageDevice;
    private boolean redFlageFound;
    private boolean redFlageWeb;
    private boolean redFlageUser;
    private int curSelectIndex;
    /**
     * True only when the selected index is 0 or 2. Every other value, including negatives, gives
     * false.
     */
    public boolean isYelloStatusBackground(){
       return isCurSelectIndex()==0||isCurSelectIndex()==2;
    }
    public int isCurSelectIndex() {
        return curSelectIndex;
    }
    public void setCurSelectIndex(int curSelectIndex) {
        this.curSelectIndex = curSelectIndex;
    }
    public boolean isRedFlageDevice() {
        return redFlageDevice;
    }
    public void setRedFlageDevice(boolean redFlageDevice) {
        this.redFlageDevice = redFlageDevice;
    }
    public boolean isRedFlageFound() {
        return redFlageFound;
    }
    public void setRedFlageFound(boolean redFlageFound) {
        this.redFlageFound = redFlageFound;
    }
    public boolean isRedFlageWeb() {
        return redFlageWeb;
    }
    public void setRedFlageWeb(boolean redFlageWeb) {
        this.redFlageWeb = redFlageWeb;
    }
    public boolean isRedFlageUser() {
        return redFlageUser;
    }
    public void setRedFlageUser(boolean redFlageUser) {
        this.redFlageUser = redFlageUser;
    }
}
