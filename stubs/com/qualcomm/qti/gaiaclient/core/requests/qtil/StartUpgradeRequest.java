// Plain stand-in for the Qualcomm GAIA client's StartUpgradeRequest: upgrade with this file and these options.
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import com.qualcomm.qti.gaiaclient.core.requests.core.Request;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpdateOptions;

public class StartUpgradeRequest extends Request {
    private final String filePath;
    private final UpdateOptions options;

    public StartUpgradeRequest(String filePath, UpdateOptions options, RequestListener<Void, Void, Void> listener) {
        super(listener);
        this.filePath = filePath;
        this.options = options;
    }

    public String getFilePath() {
        return filePath;
    }

    public UpdateOptions getOptions() {
        return options;
    }
}
