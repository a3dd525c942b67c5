package com.renmeza.earphonesetup.ota;

/**
 * Callbacks from an OTAPresenter to its page. They may come from worker threads, so the page
 * switches to the UI thread itself.
 */
public interface OTAListener {

    void onStartOTA();

    /**
     * @param messageRes string resource describing the result, for example R.string.ota_ok
     */
    void onFinishOTA(int messageRes);

    void onProgressChange(int persent);

    void onError(int error, String msg);

    /**
     * A step text to show while the update runs.
     */
    void onInportantInfo(String msg);

    /**
     * The link the presenter needs for the update is up.
     */
    void onSPPConnected();

    /**
     * The link could not be opened or was lost; 1 means the device refused to switch to it.
     */
    void onSPPConnectFail(int error);
}
