/*
 * Parses an EQ payload whose first byte is the EQ type and whose remaining bytes are EQ values,
 * and builds the set command in the same layout.
 */
package com.renmeza.qcylibrary.dataBean;

import java.util.Arrays;

public class EQDataBean extends DataBean{

    private byte[] eqData;

    private int eqType;

    public EQDataBean(byte[] data) {
        super(data);
        setReceiveData(data);
    }

    @Override
    public boolean setReceiveData(byte[] data){
        super.setReceiveData(data);
        // Payloads shorter than 11 bytes leave the previous type and data untouched but still
        // return true. An 11-byte payload yields 10 data bytes.
        if(fullData!=null&&fullData.length>=11) {
            eqType = fullData[0];
            eqData = new byte[fullData.length - 1];
            if (eqType == 1) {
                //自定义都设置为0
                Arrays.fill(eqData, (byte)0);
            } else {
                System.arraycopy(fullData, 1, eqData, 0, eqData.length);
            }
        }
        return true;
    }

    /**
     * 获取当前eq类型
     * @return
     */
    public  int getEqType(){
        return eqType;
    }
    /**
     * 获取EQ的数据；全为0时，当做自定义使用
     * @return
     */
    public  byte[] getEqData(){
        return eqData;
    }

    /**
     * 获取EQ设置CMD
     * @return
     */
    public static byte[] getSetEqCMD(int eqtype,byte[] eqdata ){
        // For example, type 2 with 10 data bytes gives an 11-byte frame that starts with 2.
        byte[] eqCMD = new byte[eqdata.length+1];
        eqCMD[0] = (byte) eqtype;
        System.arraycopy(eqdata, 0, eqCMD, 1, eqdata.length);
        return eqCMD;
    }
}
