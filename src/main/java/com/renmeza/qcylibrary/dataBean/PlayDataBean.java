package com.renmeza.qcylibrary.dataBean;

/**
 * Music control, command 4. The action byte is one of QCYHeadsetClient's MUSICACTION values (1
 * play, 2 pause, 3 previous, 4 next); the earphone reports the same byte, and 1 means music is
 * playing.
 */
public class PlayDataBean extends DataBean {
    private boolean isMusicActivity;

    public PlayDataBean(byte[] data) {
        super(data);
        setReceiveData(data);
    }

    @Override
    public boolean setReceiveData(byte[] data) {
        super.setReceiveData(data);
        if (fullData == null || fullData.length < 1) {
            return false;
        }
        isMusicActivity = data[0] == 0x01;
        return true;
    }

    public static byte[] getMusicControlCMD(int action) {
        return new byte[]{DataBean.CMDID_MUSICACTION, 0x01, (byte) action};
    }

    public boolean isMusicActivity() {
        return isMusicActivity;
    }
}
