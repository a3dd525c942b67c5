// Plain stand-in for the Realsil DFU SDK's OtaDeviceInfo: the target's OTA info (the stand-in reads none from the device).
package com.realsil.sdk.dfu.model;

public class OtaDeviceInfo {
}
