// Plain stand-in for the Airoha linker SDK's HostStateListener: link state reports.
package com.airoha.liblinker.host;

public interface HostStateListener {
    void onHostWaitingConnectable();

    void onHostConnected();

    void onHostDisconnected();

    void onHostInitialized();

    void onHostError(int errorCode);
}
