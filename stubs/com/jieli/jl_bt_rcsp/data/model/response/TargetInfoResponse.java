// Plain stand-in for the JieLi RCSP SDK's TargetInfoResponse: a device's firmware version.
package com.jieli.jl_bt_rcsp.data.model.response;

public class TargetInfoResponse {
    private int versionCode;
    private String versionName;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }
}
