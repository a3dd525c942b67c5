// Plain stand-in for the Airoha PEQ SDK's PeqUiDataStru: the bands of one PEQ setting.
package com.airoha.libpeq.model;

import java.util.Arrays;
import java.util.List;

public class PeqUiDataStru {
    private final List<PeqBandInfo> bands;

    public PeqUiDataStru(PeqBandInfo[] bands) {
        this.bands = Arrays.asList(bands);
    }

    public List<PeqBandInfo> getPeqBandInfoList() {
        return bands;
    }

    @Override
    public String toString() {
        return "PeqUiDataStru" + bands;
    }
}
