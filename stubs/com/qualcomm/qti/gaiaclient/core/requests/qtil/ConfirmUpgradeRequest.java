// Plain stand-in for the Qualcomm GAIA client's ConfirmUpgradeRequest: the answer to a confirmation the upgrade asked for.
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import com.qualcomm.qti.gaiaclient.core.requests.core.Request;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeConfirmation;

public class ConfirmUpgradeRequest extends Request {
    private final UpgradeConfirmation confirmation;
    private final boolean confirmed;

    public ConfirmUpgradeRequest(UpgradeConfirmation confirmation, boolean confirmed,
                                 RequestListener<Void, Void, Void> listener) {
        super(listener);
        this.confirmation = confirmation;
        this.confirmed = confirmed;
    }

    public UpgradeConfirmation getConfirmation() {
        return confirmation;
    }

    public boolean isConfirmed() {
        return confirmed;
    }
}
