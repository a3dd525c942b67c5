// Plain stand-in for the Qualcomm GAIA client's UpgradeState: the steps of an upgrade.
package com.qualcomm.qti.gaiaclient.core.upgrade.data;

public enum UpgradeState {
    INITIALISATION, UPLOAD, VALIDATION, REBOOT, RECONNECTING, VERIFICATION, COMPLETE, ABORTING, ABORTED
}
