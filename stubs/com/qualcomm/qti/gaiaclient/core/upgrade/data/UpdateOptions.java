// Plain stand-in for the Qualcomm GAIA client's UpdateOptions: how to upgrade; the stand-in only keeps the chunk size (-1 for a basic upgrade).
package com.qualcomm.qti.gaiaclient.core.upgrade.data;

public class UpdateOptions {
    private final int chunkSize;

    public UpdateOptions(boolean pauseOnReboot) {
        this.chunkSize = -1;
    }

    public UpdateOptions(boolean pauseOnReboot, boolean transfer, boolean mutualAuthentication, int chunkSize) {
        this.chunkSize = chunkSize;
    }

    public int getExpectedChunkSize() {
        return chunkSize;
    }
}
