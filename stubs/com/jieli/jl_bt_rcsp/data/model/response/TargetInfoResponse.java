// Plain stand-in for the JieLi RCSP SDK's TargetInfoResponse: a device's firmware version.
package com.jieli.jl_bt_rcsp.data.model.response;

public class TargetInfoResponse {
    private final int versionCode;
    private final String versionName;

    /** From the device's version bytes (major, minor, patch). */
    public TargetInfoResponse(byte[] version) {
        int code = 0;
        StringBuilder name = new StringBuilder();
        for (byte b : version) {
            code = (code << 8) | (b & 0xFF);
            name.append(name.length() == 0 ? "" : ".").append(b & 0xFF);
        }
        versionCode = code;
        versionName = name.toString();
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }
}
