/*
 * Tracks whether sleep mode is on from the first payload byte, and builds the sleep-mode command
 * frame.
 */
package com.renmeza.qcylibrary.dataBean;

public class SleepDataBean extends DataBean {
    private boolean isOn;//是否是睡眠模式
    public SleepDataBean(byte[] data) {
        super(data);
        setReceiveData(data);
    }
    @Override
    public boolean setReceiveData(byte[] data){
        super.setReceiveData(data);
        // Null or empty payloads keep the previous state.
        if(fullData==null||fullData.length<1){
            return false;
        }
        isOn =  data[0] == 0x01;
        return true;

    }
    public static byte[] getSleepCMD(boolean isOn) {
        byte cmd = 0x01;
        // Sends 1 for on and 2 for off.
        cmd = isOn?cmd:0x02;
        return new byte[]{DataBean.CMDID_SLEEPMODE, 0x01, cmd};
    }

    public boolean isOn() {
        return isOn;
    }

}
