package com.renmeza.qcylibrary.dataBean;

/**
 * Test (calibration) mode, command 13. Entering sends 0x01 and leaving 0x02; the earphone reports
 * its current test action as one unsigned byte.
 */
public class TestModeDataBean extends DataBean {
    private int value;

    public TestModeDataBean(byte[] data) {
        super(data);
        setReceiveData(data);
    }

    @Override
    public boolean setReceiveData(byte[] data) {
        super.setReceiveData(data);
        if (fullData == null || fullData.length < 1) {
            return false;
        }
        value = data[0] & 0xff;
        return true;
    }

    public static byte[] getTestModeCMD(boolean isTestMode) {
        return new byte[]{DataBean.CMDID_TESTMODE, 0x01, isTestMode ? (byte) 0x01 : (byte) 0x02};
    }

    public int getValue() {
        return value;
    }
}
