package com.renmeza.qcylibrary.dataBean;

/**
 * Version payload read from characteristic 0007: three unsigned bytes for the left earbud, then
 * three for the right. {1,0,5,1,0,6} gives "1.0.5" and "1.0.6". A side with no bytes reads
 * "0.0.0", which the receiver treats as unknown.
 */
public class VersionDataBean extends DataBean {
    public VersionDataBean(byte[] data) {
        super(data);
    }

    public String getLeftVersion() {
        return getVersion(0);
    }

    public String getRightVersion() {
        return getVersion(3);
    }

    private String getVersion(int offset) {
        if (fullData == null || fullData.length < offset + 3) {
            return "0.0.0";
        }
        return String.format("%d.%d.%d", fullData[offset] & 0xFF, fullData[offset + 1] & 0xFF, fullData[offset + 2] & 0xFF);
    }
}
