package com.renmeza.qcylibrary.dataBean;

/**
 * Battery payload read from characteristic 0008: one byte each for left, right and case. Bit 7 is
 * the charging flag and bits 0-6 the level, so 0xE4 is charging at 100 and 0x32 is 50.
 */
public class BatteryDataBean extends DataBean {
    public BatteryDataBean(byte[] data) {
        super(data);
    }

    /**
     * idx 0 is left, 1 right and 2 the case. A missing byte reads as 0.
     */
    public int getBatteryValue(int idx) {
        if (fullData == null || idx < 0 || idx >= fullData.length) {
            return 0;
        }
        return fullData[idx] & 0x7f;
    }

    public boolean isChargeing(int idx) {
        if (fullData == null || idx < 0 || idx >= fullData.length) {
            return false;
        }
        return (fullData[idx] & 0x80) != 0;
    }
}
