// Plain stand-in for the Realsil DFU SDK's DfuAdapter: holds the callback type its adapters report to.
package com.realsil.sdk.dfu.utils;

import com.realsil.sdk.dfu.model.DfuProgressInfo;
import com.realsil.sdk.dfu.model.OtaDeviceInfo;
import com.realsil.sdk.dfu.model.Throughput;

public abstract class DfuAdapter {
    /** State reported once a device is connected and ready for an upgrade. */
    public static final int STATE_READY = 1024;
    /** Process states: preparing, transferring, activating (re-power), done. */
    public static final int PROCESS_PREPARING = 521;
    public static final int PROCESS_TRANSFERRING = 523;
    public static final int PROCESS_ACTIVATING = 524;
    public static final int PROCESS_COMPLETED = 258;

    public static class DfuHelperCallback {
        public void onStateChanged(int state) {
        }

        public void onTargetInfoChanged(OtaDeviceInfo info) {
        }

        public void onError(int type, int errorCode) {
        }

        public void onProcessStateChanged(int processState, Throughput throughput) {
        }

        public void onProgressChanged(DfuProgressInfo progressInfo) {
        }
    }
}
