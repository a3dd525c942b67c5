// Plain stand-in for the JieLi RCSP SDK's EqInfo: an EQ mode and its band gains.
package com.jieli.jl_bt_rcsp.data.model.device;

import java.util.Arrays;

public class EqInfo {
    private final byte mode;
    private final byte[] value;

    public EqInfo(byte mode, byte[] value) {
        this.mode = mode;
        this.value = value;
    }

    public int getMode() {
        return mode;
    }

    public byte[] getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "EqInfo{mode=" + mode + ", value=" + Arrays.toString(value) + "}";
    }
}
