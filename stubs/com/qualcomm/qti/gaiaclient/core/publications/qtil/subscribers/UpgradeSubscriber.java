// Plain stand-in for the Qualcomm GAIA client's UpgradeSubscriber: receives upgrade publications.
package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import com.qualcomm.qti.gaiaclient.core.upgrade.data.ChunkSizeType;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeFail;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeProgress;

public interface UpgradeSubscriber {
    void onProgress(UpgradeProgress progress);

    void onError(UpgradeFail fail);

    void onChunkSize(ChunkSizeType type, int size);
}
