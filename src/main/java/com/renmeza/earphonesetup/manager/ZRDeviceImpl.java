/*
 * Keeps a device's key-function settings and builds the byte packets that carry them and the
 * equalizer settings. setKeyFunctionInfo stores a map from command ID to function type after
 * renumbering the IDs with converCmdIDToQCY, and getKeyFunctionBytes converts them back with the
 * inverse, converCmdIDToZR, into ID/type byte pairs. setEQ fills a fixed 144-byte packet: for each
 * band, getCoeff computes peaking-filter coefficients in fixed point with 21 fraction bits, and
 * getByteFromArray packs them little-endian. A running 8-bit sum of the bytes goes into the last
 * byte of the packet.
 */
package com.renmeza.earphonesetup.manager;

import android.content.Context;
import android.util.Log;

import com.inuker.bluetooth.library.utils.ByteUtils;

import java.util.HashMap;
import java.util.Iterator;

public class ZRDeviceImpl {

    private String deviceMac;
    /**
     * Keys are command IDs written as decimal strings in the converCmdIDToQCY numbering; the map
     * stays null until setKeyFunctionInfo runs.
     */
    private HashMap<String, Integer> kfHashMap;

    /**
     * The fixed-point scale of the coefficients: 1 << 21 = 2097152 stands for 1.0.
     */
    static final int COEFF_SHIFT = 21;
    int eq1[] = {
            2159819, -4068214, 1908554, 2097152, 4068214, -1971221,
            2133659, -3593635, 1462258, 2097152, 3593635, -1498765,
            1920877, -3206176, 1318119, 2097152, 3206176, -1141844,
            2214003, -1918809, 64995, 2097152, 1918809, -181846,
            2763852, -799850, -849278, 2097152, 799850, 182579,
            -67041789, 1025, 0, 0, 0, 0
    };
    int eq2[] = {
            2170909, -4075058, 1904309, 2097152, 4075058, -1978066,
            2247802, -3676833, 1431366, 2097152, 3676833, -1582016,
            2097152, 0, 0, 2097152, 0, 0,
            2097152, 0, 0, 2097152, 0, 0,
            2097152, 0, 0, 2097152, 0, 0,
            263938, 0, 0, 0, 0, 0
    };
    int eq3[] = {
            2159819, -4068214, 1908554, 2097152, 4068214, -1971221,
            2133659, -3593635, 1462258, 2097152, 3593635, -1498765,
            1920877, -3206176, 1318119, 2097152, 3206176, -1141844,
            2214003, -1918809, 64995, 2097152, 1918809, -181846,
            2763852, -799850, -849278, 2097152, 799850, 182579,
            -67041789, 1025, 0, 0, 0, 0
    };
    int eq4[] = {
            2170909, -4075058, 1904309, 2097152, 4075058, -1978066,
            2170876, -3622545, 1453970, 2097152, 3622545, -1527694,
            2143498, -3399848, 1291153, 2097152, 3399848, -1337499,
            1514457, -1564327, 343518, 2097152, 1564327, 239176,
            1294587, -540333, -1209, 2097152, 540333, 803775,
            16910085, 63994, 0, 0, 0, 0
    };
    int eq5[] = {
            2170909, -4075058, 1904309, 2097152, 4075058, -1978066,
            2170876, -3622545, 1453970, 2097152, 3622545, -1527694,
            2143498, -3399848, 1291153, 2097152, 3399848, -1337499,
            1514457, -1564327, 343518, 2097152, 1564327, 239176,
            1294587, -540333, -1209, 2097152, 540333, 803775,
            16910085, 63994, 0, 0, 0, 0
    };

    //default value
    int defaultEQ[][] = {
            {1 << COEFF_SHIFT, 0, 0, 1 << COEFF_SHIFT, 0, 0},
            {1 << COEFF_SHIFT, 0, 0, 1 << COEFF_SHIFT, 0, 0},
            {1 << COEFF_SHIFT, 0, 0, 1 << COEFF_SHIFT, 0, 0},
            {1 << COEFF_SHIFT, 0, 0, 1 << COEFF_SHIFT, 0, 0},
            {1 << COEFF_SHIFT, 0, 0, 1 << COEFF_SHIFT, 0, 0},
    };

    private Context mContext;

    public ZRDeviceImpl(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    /**
     * Stores cmdId without renumbering, so it must already be in the map's numbering; does nothing
     * before setKeyFunctionInfo has created the map.
     */
    public void setKeyFunctionItem(int cmdId, int type){
        if(kfHashMap != null) kfHashMap.put(cmdId+"", type);
    }

    /**
     * A null input returns the current map unchanged, which may itself be null; otherwise the map
     * is cleared and refilled. Keys must parse as integers or parseInt throws
     * NumberFormatException; for example key "2" is stored as "3".
     */
    public HashMap<String, Integer> setKeyFunctionInfo(HashMap<String, Integer> kfInfo){
        if(kfInfo == null) return kfHashMap;
        if(kfHashMap == null) {
            kfHashMap = new HashMap<>();
        }else{
            kfHashMap.clear();
        }

        Iterator<String> it = kfInfo.keySet().iterator();
        while (it.hasNext()){
            String keyStr = it.next();
            int real_cmdID = converCmdIDToQCY(Integer.parseInt(keyStr));
            kfHashMap.put(real_cmdID+"",kfInfo.get(keyStr));
        }
        return kfHashMap;
    }

    /**
     * Emits two bytes per entry, the ID turned back by converCmdIDToZR and the low 8 bits of the
     * type, in HashMap iteration order, which is not fixed. Example: entry "3" -> 7 gives bytes 2,
     * 7.
     */
    public byte[] getKeyFunctionBytes(){
         if(kfHashMap != null) {
             byte[] data = new byte[kfHashMap.size() * 2];
             int idx=0;
             Iterator<String> it = kfHashMap.keySet().iterator();
             while (it.hasNext()){
                 String keyStr = it.next();
                 int zr_cmdID = converCmdIDToZR(Integer.parseInt(keyStr));
                 data[idx]=(byte)zr_cmdID;
                 idx++;
                 data[idx]=(byte)kfHashMap.get(keyStr).intValue();
                 idx++;
             }
             return data;
         }
         return null;
    }

    private boolean isCheck = false;
    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }



    /**
     * Swaps IDs 2 to 5 among themselves (2->3, 3->5, 4->2, 5->4), and every other value passes
     * through unchanged. converCmdIDToZR is its exact inverse, so the mapping is one-to-one.
     */
    private int converCmdIDToQCY(int zr_cmd){
        int qcy_cmdID=zr_cmd;
        switch (zr_cmd){
            case 1:break;
            case 2:qcy_cmdID=3;break;
            case 3:qcy_cmdID=5;break;
            case 4:qcy_cmdID=2;break;
            case 5:qcy_cmdID=4;break;
            case 6:qcy_cmdID=6;break;
        }
        return qcy_cmdID;
    }

    private int converCmdIDToZR(int qcy_cmdID){
        int zr_cmd=qcy_cmdID;
        switch (qcy_cmdID){
            case 1:break;
            case 2:zr_cmd=4;break;
            case 3:zr_cmd=2;break;
            case 4:zr_cmd=5;break;
            case 5:zr_cmd=3;break;
            case 6:zr_cmd=6;break;
        }
        return zr_cmd;
    }



    /**
     * Scales x by 2^bit, adds 0.5 and truncates toward zero; for example x = 0.5 with bit 21 gives
     * 1048576.
     */
    private long QCONST32(double x, int bit) {
        return ((long)(x*(1L<<bit) + 0.5));
    }

    /**
     * Builds a peaking biquad at a 44100 Hz sample rate, with gain in dB. Returns b0, b1, b2, a0,
     * -a1 and -a2, each divided by a0 and scaled by 2^21, so coeff[3] is always 2097152; a gain of
     * 0 returns the pass-through set that matches a defaultEQ row.
     */
    private int[] getCoeff(double gain, double Q, double freq)
    {
        double A, omega, sn, cs, alpha;
        double a0, a1, a2, b0, b1, b2;

        int coeff[] = new int[6];

        if (gain == 0) //peaking=bypass
        {
            coeff[0] = (1 << COEFF_SHIFT);
            coeff[1] = 0;
            coeff[2] = 0;
            coeff[3] = (1 << COEFF_SHIFT);
            coeff[4] = 0;
            coeff[5] = 0;
            return coeff;
        }
        A      = Math.pow(10, gain/40.0);
        // For example, freq 1000 gives omega = 2π·1000/44100 ≈ 0.1425 rad.
        omega  = 2 * Math.PI * freq/44100.0; /* Normalized cornerfrequency */
        sn     = Math.sin(omega);
        cs     = Math.cos(omega);
        // The Q passed in is scaled by 10/7·√2/2 ≈ 1.0102, so Q 3.0 becomes about 3.03.
        Q = 10.0 * Q / 7.0 * Math.sqrt(2)/2;
        alpha = sn / (2.0 * Q);

        b0 = (1 + alpha * A);
        b1 = (-2 * cs);
        b2 = (1 - alpha * A);
        a0 = (1 + alpha / A);
        a1 = (-2 * cs);
        a2 = (1-alpha / A);

        coeff[0] = ((int) QCONST32(b0 / a0, COEFF_SHIFT));
        coeff[1] = ((int) QCONST32(b1 / a0, COEFF_SHIFT));
        coeff[2] = ((int) QCONST32(b2 / a0, COEFF_SHIFT));
        coeff[3] = ((int) QCONST32(a0 / a0, COEFF_SHIFT));
        coeff[4] = -((int) QCONST32(a1 / a0, COEFF_SHIFT));
        coeff[5] = -((int) QCONST32(a2 / a0, COEFF_SHIFT));

        return coeff;
    }

    /**
     * 一组频率的6个系数
     * @param gain 增益
     * @param Q  Q
     * @param freq 频率
     * @return 一组数据及其校验和
     */
    private byte[] oneFreqData(int gain, double Q, int freq) {
        int[] coeff = getCoeff(gain, Q, freq);

        // 一组数据会有一个自加校验和
        return getByteFromArray(coeff);
    }

    /**
     * Writes each int as four bytes, low byte first, then appends the sum of all bytes mod 256, so
     * six values give 25 bytes. Example: 2097152 = 0x00200000 is written 00 00 20 00.
     */
    private byte[] getByteFromArray(int[] coeff) {
        byte[] data = new byte[coeff.length * 4 + 1];

        byte checkSum = 0;
        int idx = 0;
        for (int value : coeff) {
            data[idx] = (byte) (value & 0xff);
            checkSum = (byte) ((checkSum & 0xff) + (data[idx] & 0xff));
            idx++;
            data[idx] = (byte) ((value & 0xff00) >> 8);
            checkSum = (byte) ((checkSum & 0xff) + (data[idx] & 0xff));
            idx++;
            data[idx] = (byte) ((value & 0xff0000) >> 16);
            checkSum = (byte) ((checkSum & 0xff) + (data[idx] & 0xff));
            idx++;
            data[idx] = (byte) ((value & 0xff000000) >> 24);
            checkSum = (byte) ((checkSum & 0xff) + (data[idx] & 0xff));
            idx++;
        }
        data[data.length-1] = checkSum;
        return data;
    }


    /**
     * The packet holds up to five bands of 24 bytes, then the mode, the raw gains, two THD bytes
     * and two little-endian bytes per frequency; unused bytes stay 0 and byte 143 holds the sum.
     * eq_gain must not be null. With five bands the tail starts at index 120, so n gains and m
     * frequencies need n + 2m ≤ 20 to stay clear of the sum byte.
     */
    public byte[] setEQ(int mode, byte[] eq_gain, Float[] q_value, Integer[] eq_freq) {
        byte[] data = new byte[144];

        int idx = 0;
        byte checkSum = 0;

        // Mode 1 sends the five bypass bands from defaultEQ and does not use the gains for
        // coefficients, yet it still copies eq_gain. Missing Q or frequency arrays are not filled
        // with defaults here, so a null eq_freq writes no frequency bytes.
        if (mode == 1) {
            //多个频段求自加校验和
            for (int i = 0; i < defaultEQ.length; i++) {
                byte[] oneFreqData = getByteFromArray(defaultEQ[i]);
                System.arraycopy(oneFreqData, 0, data, idx, (oneFreqData.length - 1));
                idx += oneFreqData.length - 1;
                //根据第一个频段算出的校验和，算小数据的校验和
                checkSum = (byte) ((checkSum & 0xff) + (oneFreqData[oneFreqData.length - 1] & 0xff));
            }
        } else {
            //默认Q为3.0
            double realQ;
            int realFreq;
            //默认频率和Q
            if(q_value == null){
                Float[] default_Q = {1.5f, 1.5f, 3.0f, 3.0f, 3.0f};
                q_value = default_Q;
            }
            if(eq_freq == null){
                Integer[] default_freq = {62, 250, 1000, 4000, 8000};
                eq_freq = default_freq;
            }

            // Each band uses its matching Q and frequency, or 3.0 and i*1000 Hz when those arrays
            // are shorter than eq_gain; gains are signed bytes, so values from -128 to 127 dB
            // reach getCoeff.
            for (int i = 0; i < eq_gain.length; i++) {
                realQ = 3.0;
                realFreq = (i)*1000;
                if(i < q_value.length) realQ = q_value[i];
                if(i < eq_freq.length) realFreq = eq_freq[i];

                byte[] oneFreqData = oneFreqData(eq_gain[i], realQ, realFreq);
                // Bands start at 0, 24, 48, 72 and 96; a sixth band at 120 would end at 144 and is
                // skipped.
                if ((idx + oneFreqData.length - 1) >= data.length){
                    break;
                }
                System.arraycopy(oneFreqData, 0, data, idx, (oneFreqData.length - 1));
                idx += oneFreqData.length -  1;
                //根据第一个频段算出的校验和，算小数据的校验和
                checkSum = (byte) ((checkSum & 0xff) + (oneFreqData[oneFreqData.length-1] & 0xff));
            }
        }
        // The mode byte is not added to the checksum.
        data[idx++] = (byte) mode;

        System.arraycopy(eq_gain, 0, data, idx, eq_gain.length);
        idx += eq_gain.length;

        //THD
        data[idx++] = (byte) 90;
        data[idx++] = (byte) 90;
        checkSum = (byte) (((byte) ((checkSum & 0xff) + 90)&0xff) + 90);

        //求出来eq和thd部分
        for (int i = 0; i < eq_gain.length; i++) {
            checkSum = (byte) ((checkSum & 0xff) + (eq_gain[i] & 0xff));
        }

        //待测设备是少字节，所以要2位2位传递
        if(eq_freq != null) {
            for (int i = 0; i < eq_freq.length; i++) {

                // Example: 1000 = 0x03E8 is written as E8 03, and both bytes are added to the sum.
                data[idx++] = (byte) (eq_freq[i] & 0xff);
                data[idx++] = (byte)((eq_freq[i]&0xff00)>>8);

                checkSum = (byte) ((checkSum & 0xff) + (eq_freq[i] & 0xff) + ((eq_freq[i] & 0xff00) >> 8));
            }
        }

        data[data.length - 1] = checkSum;
        Log.e("NewDevice","EQ设置开始【" + ByteUtils.byteToString(data) + "】");
        return data;
    }

}
