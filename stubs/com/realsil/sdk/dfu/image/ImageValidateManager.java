// Plain stand-in for the Realsil DFU SDK's ImageValidateManager: knows no target memory, so a loaded image (status 0) is valid (0).
package com.realsil.sdk.dfu.image;

import com.realsil.sdk.dfu.model.BinInfo;
import com.realsil.sdk.dfu.model.OtaDeviceInfo;

public final class ImageValidateManager {
    public static int check(OtaDeviceInfo deviceInfo, BinInfo binInfo) {
        return binInfo != null && binInfo.status == 0 ? 0 : 1;
    }
}
