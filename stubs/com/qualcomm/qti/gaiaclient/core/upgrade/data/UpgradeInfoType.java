// Plain stand-in for the Qualcomm GAIA client's UpgradeInfoType: what an UpgradeProgress tells.
package com.qualcomm.qti.gaiaclient.core.upgrade.data;

public enum UpgradeInfoType {
    STATE, UPLOAD_PROGRESS, CONFIRMATION
}
