// Plain stand-in for the Airoha PEQ SDK's PeqBandInfo: one EQ band (centre frequency, Q, gain, filter type).
package com.airoha.libpeq.model;

public class PeqBandInfo {
    private final float frequency;
    private final float q;
    private final float gain;
    private final byte filterType;

    public PeqBandInfo(float frequency, float q, float gain, byte filterType) {
        this.frequency = frequency;
        this.q = q;
        this.gain = gain;
        this.filterType = filterType;
    }

    @Override
    public String toString() {
        return frequency + "Hz q=" + q + " gain=" + gain + " type=" + filterType;
    }
}
