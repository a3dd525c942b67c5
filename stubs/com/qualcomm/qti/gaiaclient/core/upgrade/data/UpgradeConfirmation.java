// Plain stand-in for the Qualcomm GAIA client's UpgradeConfirmation: what an upgrade asks the user to confirm.
package com.qualcomm.qti.gaiaclient.core.upgrade.data;

public enum UpgradeConfirmation {
    TRANSFER_COMPLETE, COMMIT, IN_PROGRESS, BATTERY_LOW_ON_DEVICE, WARNING_FILE_IS_DIFFERENT
}
