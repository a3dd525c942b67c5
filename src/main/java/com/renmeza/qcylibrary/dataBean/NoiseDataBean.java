package com.renmeza.qcylibrary.dataBean;

/**
 * Noise reduction state. Command 7 (CMDID_NOISE) carries the noise value and command 12
 * (CMDID_NOISEMODE) the mode (1 ANC, 2 outdoor, 3 listening); both payloads are one byte and land
 * in this one bean.
 */
public class NoiseDataBean extends DataBean {
    private int mode;
    private int noiseValue;

    /**
     * type 1 means data is a mode payload, 0 a noise value payload.
     */
    public NoiseDataBean(int type, byte[] data) {
        super(data);
        if (type == 1) {
            setReceiveModeData(data);
        } else {
            setReceiveData(data);
        }
    }

    @Override
    public boolean setReceiveData(byte[] data) {
        super.setReceiveData(data);
        // An empty or null payload keeps the previous value.
        if (data == null || data.length < 1) {
            return false;
        }
        noiseValue = data[0] & 0xff;
        return true;
    }

    public boolean setReceiveModeData(byte[] data) {
        super.setReceiveData(data);
        if (data == null || data.length < 1) {
            return false;
        }
        mode = data[0] & 0xff;
        return true;
    }

    /**
     * A command without payload (count 0) asks the earphone to report the value on 1002.
     */
    public static byte[] getReadNoiseCMD() {
        return new byte[]{DataBean.CMDID_NOISE, 0x00};
    }

    public static byte[] getNoiseCMD(byte value) {
        return new byte[]{DataBean.CMDID_NOISE, 0x01, value};
    }

    public static byte[] getNoiseModeCMD(byte mode) {
        return new byte[]{DataBean.CMDID_NOISEMODE, 0x01, mode};
    }

    public int getMode() {
        return mode;
    }

    public int getNoiseValue() {
        return noiseValue;
    }
}
