// Plain stand-in for the Realsil DFU SDK's DfuConfig: the upgrade settings; the stand-in keeps only the image path, as nothing else applies to it.
package com.realsil.sdk.dfu.model;

public class DfuConfig {
    private String filePath;

    public void setChannelType(int channelType) {
    }

    public void setPrimaryMtuSize(int primaryMtuSize) {
    }

    public int getOtaWorkMode() {
        return 0;
    }

    public void setFileIndicator(int fileIndicator) {
    }

    public void setAddress(String address) {
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
