package com.renmeza.qcylibrary.dataBean;

/**
 * 低延时 (low latency), command 9. Like sleep mode, 0x01 is on and 0x02 is off.
 */
public class DiyanshiDataBean extends DataBean {
    private boolean isOn;

    public DiyanshiDataBean(byte[] data) {
        super(data);
        setReceiveData(data);
    }

    @Override
    public boolean setReceiveData(byte[] data) {
        super.setReceiveData(data);
        // An empty or null payload returns false and leaves isOn unchanged.
        if (fullData == null || fullData.length < 1) {
            return false;
        }
        isOn = data[0] == 0x01;
        return true;
    }

    public static byte[] getDiyanshiCMD(boolean isOn) {
        return new byte[]{DataBean.CMDID_DIYANSHI, 0x01, isOn ? (byte) 0x01 : (byte) 0x02};
    }

    public boolean isOn() {
        return isOn;
    }
}
