package com.renmeza.qcylibrary.dataBean;

/**
 * Call volume (command 8). The payload is left, right and, when present, the maximum level, each
 * one unsigned byte.
 */
public class VoiceDataBean extends DataBean {
    private int leftVoice;
    private int rightVoice;
    private int maxVoice;

    public VoiceDataBean(byte[] data) {
        super(data);
        setReceiveData(data);
    }

    @Override
    public boolean setReceiveData(byte[] data) {
        super.setReceiveData(data);
        // Fewer than two bytes keep the previous values.
        if (data == null || data.length < 2) {
            return false;
        }
        leftVoice = data[0] & 0xff;
        rightVoice = data[1] & 0xff;
        if (data.length > 2) {
            maxVoice = data[2] & 0xff;
        }
        return true;
    }

    public static byte[] getVoiceCMD(byte left, byte right) {
        return new byte[]{DataBean.CMDID_VOICE, 0x02, left, right};
    }

    public int getLeftVoice() {
        return leftVoice;
    }

    public int getRightVoice() {
        return rightVoice;
    }

    public int getMaxVoice() {
        return maxVoice;
    }
}
