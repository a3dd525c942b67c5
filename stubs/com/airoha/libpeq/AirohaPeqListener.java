// Plain stand-in for the Airoha PEQ SDK's AirohaPeqListener: results of PEQ actions.
package com.airoha.libpeq;

import com.airoha.libpeq.model.PeqUiDataStru;

public interface AirohaPeqListener {
    void OnActionCompleted(AirohaPeqMgr.Action action);

    void OnResponseTimeout(String message);

    void OnActionError(AirohaPeqMgr.Action action);

    void OnLoadPeqUiData(PeqUiDataStru data);
}
