// Plain stand-in for the Airoha FOTA SDK's AirohaFotaExListener: upgrade progress and results.
package com.airoha.libfota;

public interface AirohaFotaExListener {
    void onProgressChanged(int stage, int progress);

    void onTransferCompleted();

    void onCompleted();

    void onFailed(int errorCode, int progress);

    void onRhoNotification(int rhoStatus);

    void onDeviceRebooted();

    void onAgentChannelReceived(boolean isPickupMode);
}
