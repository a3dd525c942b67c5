// Plain stand-in for the JieLi OTA SDK's TargetInfoResponse: a device's firmware version and project code.
package com.jieli.jl_bt_ota.model.response;

public class TargetInfoResponse {
    private int versionCode;
    private String versionName;
    private int projectCode;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getProjectCode() {
        return projectCode;
    }
}
