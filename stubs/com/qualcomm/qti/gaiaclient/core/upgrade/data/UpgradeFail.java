// Plain stand-in for the Qualcomm GAIA client's UpgradeFail: a failed upgrade.
package com.qualcomm.qti.gaiaclient.core.upgrade.data;

public class UpgradeFail {
    private final UpgradeErrorStatus status;

    public UpgradeFail(UpgradeErrorStatus status) {
        this.status = status;
    }

    public UpgradeErrorStatus getStatus() {
        return status;
    }
}
