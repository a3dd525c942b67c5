// Plain stand-in for the Airoha FOTA SDK's AirohaFotaListener: detailed upgrade reports.
package com.airoha.libfota;

import com.airoha.libfota.constant.FotaDualActionEnum;
import com.airoha.libfota.constant.FotaSingleActionEnum;

public interface AirohaFotaListener {
    void notifyStateEnum(byte state, String strState);

    void notifyStatus(String statusString);

    void notifyError(int state, int errorReason, String summary);

    void notifyCompleted(String summary);

    void notifyInterrupted(String summary);

    void onModelNameReceived(String modelName);

    void onVersionReceived(byte versionType, String versionInformation);

    void onProgressUpdated(String addr, int resIndex, int totalSize, int txedSize, int progressRatio, int timeElapsedInSecond);

    void notifyBatterLevelLow();

    void onAgentChannelReceived(boolean isAgentRight);

    void onAvailableDualActionUpdated(FotaDualActionEnum action);

    void onAvailableSingleActionUpdated(FotaSingleActionEnum action);

    void onRhoNotification(int rhoStatus);

    void onBatteryStatusReceived(byte batteryType, int batteryLevelInPercentage);
}
