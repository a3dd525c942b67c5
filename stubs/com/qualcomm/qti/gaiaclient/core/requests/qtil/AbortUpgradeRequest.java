// Plain stand-in for the Qualcomm GAIA client's AbortUpgradeRequest: stop the running upgrade.
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

public class AbortUpgradeRequest extends Request {
    public AbortUpgradeRequest() {
        super(null);
    }
}
