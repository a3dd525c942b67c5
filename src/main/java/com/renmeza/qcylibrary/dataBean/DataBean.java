/*
 * Holds the device command ID constants, a static factory that turns a received payload into a
 * typed parser, and builders for fixed command frames. getDataBean caches one parser per handled
 * ID in static fields, so every caller shares the same instance and each new payload overwrites
 * what earlier callers read. The base constructor only stores the array, so subclass constructors
 * call setReceiveData themselves to parse it.
 */
package com.renmeza.qcylibrary.dataBean;

public class DataBean {
    public static final byte CMDID_RESET_DEFAULT = 1;//复位
    public static final byte CMDID_CLEAR_PAIR = 2;//清除配对
    public static final byte CMDID_FACTORY_RESET = 3;//恢复出厂
    public static final byte CMDID_MUSICACTION = 4;   //声音加减
    public static final byte CMDID_LIGHT = 5;   //灯光
    public static final byte CMDID_RUER = 6;   //入耳检测
    public static final byte CMDID_NOISE = 7;   //降噪
    public static final byte CMDID_VOICE = 8;   //语音控制
    public static final byte CMDID_DIYANSHI = 9;   //低延时
    public static final byte CMDID_JIANTING = 10;   //监听
    public static final byte CMDID_NOISEMODE = 12;  //设置降噪模式
    public static final byte CMDID_TESTMODE = 13;  //测试模式
    public static final byte CMDID_SLEEPMODE = 16;  //睡眠模式


    /**
     * Latest raw payload, stored by reference with no copy.
     */
    byte[] fullData;  //本地存的全部数据
    /**
     * Process-wide cache with one slot per parser type; each slot stays null until its command ID
     * first passes through getDataBean.
     */
    private static  RuerDataBean ruerDataBean;
    private static  PlayDataBean playDataBean;
    private static  NoiseDataBean noiseDataBean;
    private static  VoiceDataBean voiceDataBean;
    private static  DiyanshiDataBean diyanshiDataBean;
    private static  TestModeDataBean testModeDataBean;
    private static  SleepDataBean sleepDataBean;
    public DataBean(byte[] data){
        fullData = data;
    }

    /**
     * The base version only swaps the stored array and always returns true; overriding parsers
     * decide what to extract and when to return false.
     */
    public boolean setReceiveData(byte[] data){
        this.fullData = data;
        return true;
    }

    /**
     * Creates the parser on the first call for an ID and refreshes it afterwards. For example, two
     * calls with ID 4 return the same PlayDataBean, which then holds the second payload. IDs
     * without a case here, such as 1, 2, 3, 5 or 10, return null.
     */
    public static DataBean getDataBean(int cmdID,byte[] data){
        DataBean bean = null;
        switch (cmdID){
            case CMDID_MUSICACTION:
                if(playDataBean == null){
                    playDataBean = new PlayDataBean(data);
                }else {
                    playDataBean.setReceiveData(data);
                }
                return playDataBean;
            case CMDID_RUER:
                if(ruerDataBean == null){
                    ruerDataBean = new RuerDataBean(data);
                }else {
                    ruerDataBean.setReceiveData(data);
                }
                return ruerDataBean;
            case CMDID_TESTMODE:
                if(testModeDataBean == null){
                    testModeDataBean = new TestModeDataBean(data);
                }else {
                    testModeDataBean.setReceiveData(data);
                }
                return testModeDataBean;
            case CMDID_SLEEPMODE:
                if(sleepDataBean == null){
                    sleepDataBean = new SleepDataBean(data);
                }else {
                    sleepDataBean.setReceiveData(data);
                }
                return sleepDataBean;
            // IDs 12 and 7 share one NoiseDataBean. The leading 1 or 0 is passed only by whichever
            // ID arrives first, and later payloads go to setReceiveModeData or setReceiveData.
            case CMDID_NOISEMODE:
                if(noiseDataBean == null){
                    noiseDataBean = new NoiseDataBean(1,data);
                }else {
                    noiseDataBean.setReceiveModeData(data);
                }
                return noiseDataBean;
            case CMDID_NOISE:
                if(noiseDataBean == null){
                    noiseDataBean = new NoiseDataBean(0,data);
                }else {
                    noiseDataBean.setReceiveData(data);
                }
                return noiseDataBean;
            case CMDID_VOICE:
                if(voiceDataBean == null){
                    voiceDataBean = new VoiceDataBean(data);
                }else {
                    voiceDataBean.setReceiveData(data);
                }
                return voiceDataBean;
            case CMDID_DIYANSHI:
                if(diyanshiDataBean == null){
                    diyanshiDataBean = new DiyanshiDataBean(data);
                }else {
                    diyanshiDataBean.setReceiveData(data);
                }
                return diyanshiDataBean;
        }
        return bean;
    }

    /**
     * Frames are laid out as command ID, then the count of payload bytes, then the payload, so the
     * reset frame carries no payload.
     */
    public static byte[] getResetDefaultCMD(){
        return new byte[]{0x01,0x00};
    }

    public static byte[] getFlashLightCMD(boolean isOn){
        if(isOn){
            return new byte[]{0x05,0x01,0x01};
        }else {
            return new byte[]{0x05,0x01, 0x00};
        }

    }

    public static byte[] getClearPairCMD(){
        return new byte[]{0x02,0x00};
    }
    public static byte[] getFactoryResetCMD(){
        return new byte[]{0x03,0x00};
    }

}
