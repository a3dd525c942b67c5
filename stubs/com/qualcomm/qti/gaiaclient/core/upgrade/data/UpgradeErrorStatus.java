// Plain stand-in for the Qualcomm GAIA client's UpgradeErrorStatus: where an upgrade failed.
package com.qualcomm.qti.gaiaclient.core.upgrade.data;

public enum UpgradeErrorStatus {
    GAIA_INITIALISATION_ERROR, UPGRADE_PROCESS_ERROR
}
