// Plain stand-in for the Realsil DFU SDK's DfuProgressInfo: upgrade progress in percent.
package com.realsil.sdk.dfu.model;

public class DfuProgressInfo {
    private final int progress;

    public DfuProgressInfo(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
