/*
 * Holds the equalizer screen's selection for data binding: curSelect is a preset's stored index,
 * curSelectTitle its shown name, and curIndex the card's position in the activity's list, which
 * refreshEQList and onMessageReceive keep in step.
 */
package com.renmeza.earphonesetup.ui.device;

public class EqualizerViewData {
    private int curSelect;
    private String curSelectTitle;

    public int getCurIndex() {
        return curIndex;
    }

    public void setCurIndex(int curIndex) {
        this.curIndex = curIndex;
    }

    private int curIndex;
    public int getCurSelect() {
        return curSelect;
    }

    public void setCurSelect(int curSelect) {
        this.curSelect = curSelect;
    }

    public String getCurSelectTitle() {
        return curSelectTitle;
    }

    public void setCurSelectTitle(String curSelectTitle) {
        this.curSelectTitle = curSelectTitle;
    }
}
