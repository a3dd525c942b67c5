// Plain stand-in for the awota OTA SDK's command constants: the earphone's pairing role.
package com.awota.ota;

public final class cmd_const {
    public enum GRS_STATUS {
        GRS_L, GRS_R, Standalone_L, Standalone_R, Unknow
    }
}
