/*
 * Wraps one earbud's Bluetooth LE settings service. Each instance holds a device address and its
 * own BluetoothClient, and reads or writes three characteristics of mService: the button table
 * (cBtnSetting), the EQ block (cEqSetting) and the status/command channel (cStatusSetting). Button
 * settings travel as [eventID, funID] byte pairs. Every read or edit of the table refills six
 * per-event cache fields, and readButtonFunction hands each cached value out once before going
 * back to the device. setEQ packs fixed-point peaking-filter coefficients, gains and frequencies
 * into one 144-byte write. Status commands echo curCheck, which readCheckState sets from the
 * device.
 */
package com.renmeza.earphonesetup.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.Constants;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.utils.ByteUtils;

import java.util.Date;
import java.util.UUID;

import static com.renmeza.earphonesetup.manager.QCYCmdManager.cBtnSetting;
import static com.renmeza.earphonesetup.manager.QCYCmdManager.cEqSetting;
import static com.renmeza.earphonesetup.manager.QCYCmdManager.cLeftClick;
import static com.renmeza.earphonesetup.manager.QCYCmdManager.cLeftDClick;
import static com.renmeza.earphonesetup.manager.QCYCmdManager.cRightClick;
import static com.renmeza.earphonesetup.manager.QCYCmdManager.cRightDClick;
import static com.renmeza.earphonesetup.manager.QCYCmdManager.cRightSClick;
import static com.renmeza.earphonesetup.manager.QCYCmdManager.cStatusSetting;
import static com.renmeza.earphonesetup.manager.QCYCmdManager.cleftSClick;
import static com.renmeza.earphonesetup.manager.QCYCmdManager.mService;

public class QCYNewImpl {
    /**
     * Address used by every read and write on this instance's own client; notifyStatus takes its
     * own client and address instead.
     */
    private String deviceMac;
    private BluetoothClient mBluetoothClient;
    private Context mContext;
    /**
     * Only the low seven bits are meant to be stored here; status commands send it ORed with 0x80.
     * It starts at 1 until readCheckState replaces it.
     */
    private int curCheck = 1;
    /**
     * Cached function index for each button event ID, in order 1 to 6; -1 means unknown. These are
     * filled from any read of the button table. They are cleared after a failed button write and
     * after the restore, reset and factory commands.
     */
    private int cLeftIndex = -1, dLeftIndex = -1, sLeftIndex = -1, cRightIndex = -1, dRightIndex = -1, sRightIndex = -1;

    /**
     * Builds a separate BluetoothClient from the given context, so every call on this object goes
     * through that client.
     */
    public QCYNewImpl(Context context , String deviceMac) {
        Log.e("NewDevice", "initDevice");
        mContext = context;
        this.deviceMac = deviceMac;
        mBluetoothClient = new BluetoothClient(mContext);
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    /**
     * Read-modify-write of the whole button table, which is held as [eventID, funID] pairs. Only
     * the pair whose event matches is changed. If the read returns nothing, no write happens and
     * response gets a failure code.
     */
    private void setButtonFunc(final int eventID, final int funID, final BleWriteResponse response) {
        // The read result is edited and written back whole, so pairs for other events keep their
        // device values.
        Log.e("NewDevice", "setButtonFunc eventID="+eventID + ", funID="+funID);
        mBluetoothClient.read(deviceMac, mService, cBtnSetting, new BleReadResponse() {
            @Override
            public void onResponse(int code, byte[] data) {
                Log.e("NewDevice", "readBTNSetting 【"+ ByteUtils.byteToString(data)+"】");
                if (data != null && data.length > 0) {
                    // Steps two bytes at a time: data[j] is the event and data[j+1] its function.
                    // For example, data {1,0,4,2} with eventID 4 and funID 5 becomes {1,0,4,5}.
                    for (int j = 0; j < data.length; j += 2) {
                        if (data[j] == eventID) {
                            data[j + 1] = (byte) funID;
                        }
                        // Runs after the replacement above, so the cache for the edited event
                        // already holds the new funID before the write is confirmed. In the
                        // example, cRightIndex becomes 5 and cLeftIndex 0.
                        if(data[j] == 1){
                            cLeftIndex = data[j+1];
                        }else if(data[j] == 2){
                            dLeftIndex = data[j+1];
                        }else if(data[j] == 3){
                            sLeftIndex = data[j+1];
                        }else if(data[j] == 4){
                            cRightIndex = data[j+1];
                        }else if(data[j] == 5){
                            dRightIndex = data[j+1];
                        }else if(data[j] == 6){
                            sRightIndex = data[j+1];
                        }
                    }
                    mBluetoothClient.write(deviceMac, mService, cBtnSetting, data, new BleWriteResponse() {
                        @Override
                        public void onResponse(int writeCode) {
                            // A failed write leaves the device table unknown, so every cached
                            // index is dropped and later reads go back to the device.
                            if (writeCode != Constants.REQUEST_SUCCESS) {
                                cLeftIndex = -1;
                                dLeftIndex = -1;
                                sLeftIndex = -1;
                                cRightIndex = -1;
                                dRightIndex = -1;
                                sRightIndex = -1;
                            }
                            if (response != null) {
                                response.onResponse(writeCode);
                            }
                        }
                    });
                } else if (response != null) {
                    response.onResponse(failCode(code));
                }
            }
        });
    }

    /**
     * Turns a read that reported success but returned no usable data into REQUEST_FAILED, so
     * callers never see success with a null payload; non-success codes pass through unchanged.
     */
    private static int failCode(int code) {
        return code != Constants.REQUEST_SUCCESS ? code : Constants.REQUEST_FAILED;
    }

    /**
     * Subscribes to status notifications using the caller's client and address, not this
     * instance's fields. It forwards both the subscribe result and each notification to
     * bleResponse. With a null client nothing is sent and bleResponse is never called.
     */
    public void notifyStatus(BluetoothClient mClient, String deviceMac, BleNotifyResponse bleResponse) {
        if (mClient != null) {
            final BleNotifyResponse listener = bleResponse;
            mClient.notify(deviceMac, mService, cStatusSetting, new BleNotifyResponse() {
                @Override
                public void onResponse(int i) {
                    listener.onResponse(i);
                }

                @Override
                public void onNotify(UUID uuid, UUID uuid1, byte[] bytes) {
                    listener.onNotify(uuid, uuid1, bytes);
                }
            });
        }
    }

    /**
     * Peaking-EQ biquad in the well-known audio-cookbook form at a 44100 Hz sample rate. All terms
     * are divided by a0 and stored as fixed point with COEFF_SHIFT fractional bits. The two
     * feedback terms are stored negated, so eq[4] comes out as about -eq[1].
     */
    private int[] getCoeff(double gain, double qs, double bandfreq) {
        int shift = COEFF_SHIFT;
        int[] eq = new int[6];
        // Zero gain returns a pass-through filter: b0 = a0 = 1.0, which is 2097152 at shift 21,
        // and every other slot is 0.
        if (gain == 0) {
            eq[0] = (int) QCONST32(1, shift);
            eq[1] = (int) QCONST32(0, shift);
            eq[2] = (int) QCONST32(0, shift);
            eq[3] = (int) QCONST32(1, shift);
            eq[4] = -(int)QCONST32(0, shift);
            eq[5] = -(int)QCONST32(0, shift);
            return eq;
        }
        double A = Math.pow(10, (gain / 40));
        // qs is rescaled before use; for example, qs 1.5 gives 1.5 * 10 / 7 * 0.7071 = about
        // 1.515.
        double Q = qs * 10 / 7 * Math.sqrt(2) / 2;
        double w0 = 2 * Math.PI * bandfreq / 44100;
        double alpha = Math.sin(w0) / (2 * Q);
        double b0 = 1 + alpha * A;
        double b1 = -2 * Math.cos(w0);
        double b2 = 1 - alpha * A;
        double a0 = 1 + alpha / A;
        double a1 = -2 * Math.cos(w0);
        double a2 = 1 - alpha / A;
        b0 = b0/a0;
        b1 = b1/a0;
        b2 = b2/a0;
        a1 = a1/a0;
        a2 = a2/a0;
        a0 = a0/a0;
        eq[0] = (int) QCONST32(b0, shift);
        eq[1] = (int) QCONST32(b1, shift);
        eq[2] = (int) QCONST32(b2, shift);
        eq[3] = (int) QCONST32(a0, shift);
        eq[4] = -(int) QCONST32(a1, shift);
        eq[5] = -(int) QCONST32(a2, shift);
        return eq;
    }
    static final int COEFF_SHIFT = 21;
    /**
     * Scales v by 2^shift and adds 0.5 before truncating, which rounds positive values to nearest;
     * for example, v 1.0 at shift 21 gives 2097152.
     */
    private long QCONST32(double v, int shift) {
        return (long)(v * (1L << shift) + 0.5);
    }

    /**
     * Returns 25 bytes for one band: six coefficients of four bytes each, plus the checksum byte
     * from getByteFromArray.
     */
    private byte[] oneFreqData(int gain, double q, int bandfreq) {
        Log.e("LLLLLLLL", "gain="+gain + ", q="+q+", freq="+bandfreq);
        int[] eqFiltData = getCoeff(gain, q, bandfreq);
        for (int i = 0; i < eqFiltData.length; i++) {
            Log.e("LLLLLLLL", String.format("0x%x", eqFiltData[i]));
        }
        Log.e("LLLLLLLL", "=================");
        return getByteFromArray(eqFiltData);
    }

    // Little-endian 4 bytes per value, followed by a one-byte additive checksum
    private byte[] getByteFromArray(int[] b) {
        Log.e("LLLLLLLL", "=================");
        // Four bytes per int plus one checksum byte; a six-coefficient band gives 6 * 4 + 1 = 25
        // bytes.
        byte[] result = new byte[b.length * 4 + 1];
        int index = 0;
        // A byte accumulator, so the checksum is the sum of all value bytes modulo 256.
        byte sum = 0;
        for (int i : b) {
            result[index] = (byte) (i & 0xFF);
            sum += result[index++] & 0xff;
            result[index] = (byte) ((i & 0xFF00) >> 8);
            sum += result[index++] & 0xff;
            result[index] = (byte) ((i & 0x00FF0000) >> 16);
            sum += result[index++] & 0xff;
            // The int shift is arithmetic, but the byte cast keeps only the low eight bits, so the
            // top byte is still correct for negative coefficients. For example, 2097152
            // (0x00200000) is written as 00 00 20 00.
            result[index] = (byte) ((i & 0xFF000000) >> 24);
            sum += result[index++] & 0xff;
        }
        result[result.length - 1] = sum;
        return result;
    }

    int eq1[] = new int[]{2159819, -4068214, 1908554, 2097152, 4068214, -1971221, 2133659, -3593635, 1462258, 2097152, 3593635, -1498765, 1920877, -3206176, 1318119, 2097152, 3206176, -1141844, 2214003, -1918809, 64995, 2097152, 1918809, -181846, 2763852, -799850, -849278, 2097152, 799850, 182579, -67041789, 1025, 0, 0, 0, 0,};
    int eq2[] = new int[]{2170909, -4075058, 1904309, 2097152, 4075058, -1978066, 2247802, -3676833, 1431366, 2097152, 3676833, -1582016, 2097152, 0, 0, 2097152, 0, 0, 2097152, 0, 0, 2097152, 0, 0, 2097152, 0, 0, 2097152, 0, 0, 263938, 0, 0, 0, 0, 0,};
    int eq3[] = new int[]{2159819, -4068214, 1908554, 2097152, 4068214, -1971221, 2133659, -3593635, 1462258, 2097152, 3593635, -1498765, 1920877, -3206176, 1318119, 2097152, 3206176, -1141844, 2214003, -1918809, 64995, 2097152, 1918809, -181846, 2763852, -799850, -849278, 2097152, 799850, 182579, -67041789, 1025, 0, 0, 0, 0,};
    int eq4[] = new int[]{2170909, -4075058, 1904309, 2097152, 4075058, -1978066, 2170876, -3622545, 1453970, 2097152, 3622545, -1527694, 2143498, -3399848, 1291153, 2097152, 3399848, -1337499, 1514457, -1564327, 343518, 2097152, 1564327, 239176, 1294587, -540333, -1209, 2097152, 540333, 803775, 16910085, 63994, 0, 0, 0, 0,};
    int eq5[] = new int[]{2170909, -4075058, 1904309, 2097152, 4075058, -1978066, 2170876, -3622545, 1453970, 2097152, 3622545, -1527694, 2143498, -3399848, 1291153, 2097152, 3399848, -1337499, 1514457, -1564327, 343518, 2097152, 1564327, 239176, 1294587, -540333, -1209, 2097152, 540333, 803775, 16910085, 63994, 0, 0, 0, 0,};

    /**
     * Five copies of the zero-gain pass-through row that getCoeff produces (0x200000 is 1.0 at
     * shift 21), used when setEQ is asked for the default curve.
     */
    int[][] defaultEQ = new int[][] {
            new int[]{0x200000, 0x000000, 0x000000, 0x200000, 0x000000, 0x000000,},
            new int[]{0x200000, 0x000000, 0x000000, 0x200000, 0x000000, 0x000000,},
            new int[]{0x200000, 0x000000, 0x000000, 0x200000, 0x000000, 0x000000,},
            new int[]{0x200000, 0x000000, 0x000000, 0x200000, 0x000000, 0x000000,},
            new int[]{0x200000, 0x000000, 0x000000, 0x200000, 0x000000, 0x000000,},
    };
    /**
     * Payload layout: 24 coefficient bytes per band (checksums stripped), then the whole gain
     * array, then two bytes of 90, then each frequency as two little-endian bytes. The last byte
     * holds the checksum. gain[0] selects the mode, and gain[1..] are the band gains in dB.
     */
    public void setEQ(byte[] gain, double[] q, int[] freq, final BleWriteResponse response1) {
        // With five bands and six gains, the data fills bytes 0 to 137 and the checksum sits at
        // 143; bytes 138 to 142 stay zero.
        byte[] input = new byte[144];
        int index = 0;
        // Running sum of every payload byte, built from each band's own checksum plus the later
        // bytes. Because the zero padding adds nothing, the final value equals the sum of bytes 0
        // to 142 modulo 256.
        byte sum = 0;
        // gain[0] equal to 1 sends the flat default coefficients. In that branch q and freq are
        // not given defaults, so a null freq adds no frequency bytes.
        if (gain[0] == 1) {
            for (int i = 0; i < defaultEQ.length; i++) {
                byte[] cmd = getByteFromArray(defaultEQ[i]);
                System.arraycopy(cmd, 0, input, index, cmd.length - 1);
                index += cmd.length - 1;
                sum += cmd[cmd.length - 1] & 0xff;
            }
        }else {
            if (q == null) {
                q = new double[]{1.5, 1.5, 3, 3, 3};
            }
            if (freq == null) {
                freq = new int[]{62, 250, 1000, 4000, 8000};
            }
            // Band i uses gain[i]; a band with no matching q or freq entry falls back to Q 3 and i
            // * 1000 Hz.
            for (int i = 1; i < gain.length; i++) {
                double val = 3;
                if (i - 1 < q.length) {
                    val = q[i - 1];
                }
                int lastFreq = i * 1000;
                if (i - 1 < freq.length) {
                    lastFreq = freq[i - 1];
                }
                byte[] cmd = oneFreqData(gain[i], val, lastFreq);
                // Stops once another 24 bytes would reach the end of the buffer. Bands start at 0,
                // 24, 48, 72 and 96; a sixth band at 120 gives 144 >= 144 and is dropped, so at
                // most five bands are sent.
                if (index + cmd.length - 1 >= input.length) {
                    break;
                }
                System.arraycopy(cmd, 0, input, index, cmd.length - 1);
                index += cmd.length - 1;
                sum += cmd[cmd.length - 1] & 0xff;
            }
        }
        // The gain array is copied whole, selector byte included. With five bands and six gains it
        // lands at bytes 120 to 125, which is the range readEqData returns.
        System.arraycopy(gain, 0, input, index, gain.length);
        index += gain.length;
        input[index++] = 90;
        input[index++] = 90;
        sum += 90 & 0xff;
        sum += 90 & 0xff;
        for (int i = 0; i < gain.length; i++) {
            sum += gain[i] & 0xff;
        }
        if (freq != null) {
            for (int i = 0; i < freq.length; i++) {
                // Little-endian 16-bit frequency; for example, 1000 (0x03E8) becomes E8 03, and
                // 8000 (0x1F40) becomes 40 1F.
                input[index++] = (byte) (freq[i] & 0xFF);
                input[index++] = (byte) ((freq[i] & 0xFF00) >> 8);
                sum += freq[i] & 0xff;
                sum += ((freq[i] & 0xFF00) >> 8) & 0xff;
            }
        }
        input[input.length - 1] = sum;
        Log.e("NewDevice", "EQ设置开始【"+ ByteUtils.byteToString(input)+"】");
        mBluetoothClient.write(deviceMac, mService, cEqSetting, input, response1);
    }

    /**
     * An unrecognised UUID maps to event 0. The table is then still read and written back, and
     * only a pair whose event byte is 0 would change.
     */
    public void setButtonFun(final UUID uuid, final int funIndex, final BleWriteResponse response) {
        setButtonFunc(getEventIDFromUUID(uuid), funIndex, response);
    }

    /**
     * A cached index is served first. It is posted to the main looper with code 0 and then
     * cleared, so the next request for that event reads the device again. Since one device read
     * refills all six caches, up to six later requests for different events can be answered
     * without Bluetooth traffic.
     */
    public void readButtonFunction(final UUID uuid, final BleReadResponse readResponse) {
        Log.e("NewDevice", "读取耳机按键设置，uuid="+uuid.toString() +", lc="+cLeftIndex + ", ld="+ dLeftIndex+", ls="+sLeftIndex+", rc="+cRightIndex+", rd="+dRightIndex+", rs="+sRightIndex);
        if(uuid.equals(cLeftClick)&& cLeftIndex != -1){
            final byte tmp = (byte)cLeftIndex;
            cLeftIndex = -1;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    readResponse.onResponse(0, new byte[]{tmp});
                }
            });
            return;
        }
        if(uuid.equals(cLeftDClick)&& dLeftIndex != -1){
            final byte tmp = (byte)dLeftIndex;
            dLeftIndex = -1;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    readResponse.onResponse(0, new byte[]{tmp});
                }
            });
            return;
        }
        if(uuid.equals(cleftSClick)&& sLeftIndex != -1){
            final byte tmp = (byte)sLeftIndex;
            sLeftIndex = -1;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    readResponse.onResponse(0, new byte[]{tmp});
                }
            });
            return;
        }
        if(uuid.equals(cRightClick)&& cRightIndex != -1){
            final byte tmp = (byte)cRightIndex;
            cRightIndex = -1;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    readResponse.onResponse(0, new byte[]{tmp});
                }
            });
            return;
        }
        if(uuid.equals(cRightDClick)&& dRightIndex != -1){
            final byte tmp = (byte)dRightIndex;
            dRightIndex = -1;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    readResponse.onResponse(0, new byte[]{tmp});
                }
            });
            return;
        }
        if(uuid.equals(cRightSClick)&& sRightIndex != -1){
            final byte tmp = (byte)sRightIndex;
            sRightIndex = -1;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    readResponse.onResponse(0, new byte[]{tmp});
                }
            });
            return;
        }
        mBluetoothClient.read(deviceMac, mService, cBtnSetting, new BleReadResponse() {
            @Override
            public void onResponse(int code, byte[] data) {
                Log.e("NewDevice", "readBtnSetting【"+ByteUtils.byteToString(data)+"】");
                if (data != null && data.length > 0) {
                    // Besides finding the requested event, the loop refreshes all six caches from
                    // the same reply.
                    int eventId = getEventIDFromUUID(uuid);
                    byte result = -1;
                    boolean found = false;
                    for (int i = 0; i < data.length; i += 2) {
                        if(data[i] == 1){
                            cLeftIndex = data[i+1];
                        }else if(data[i] == 2){
                            dLeftIndex = data[i+1];
                        }else if(data[i] == 3){
                            sLeftIndex = data[i+1];
                        }else if(data[i] == 4){
                            cRightIndex = data[i+1];
                        }else if(data[i] == 5){
                            dRightIndex = data[i+1];
                        }else if(data[i] == 6){
                            sRightIndex = data[i+1];
                        }
                        if (data[i] == eventId) {
                            result = data[i + 1];
                            found = true;
                        }
                    }
                    Log.e("NewDevice", "读取完耳机按键设置，uuid="+uuid.toString() +", lc="+cLeftIndex + ", ld="+ dLeftIndex+", ls="+sLeftIndex+", rc="+cRightIndex+", rd="+dRightIndex+", rs="+sRightIndex);
                    // If no pair matches the event, readResponse gets a failure code.
                    if (found) {
                        readResponse.onResponse(code, new byte[]{result});
                    } else {
                        readResponse.onResponse(Constants.REQUEST_FAILED, null);
                    }
                } else {
                    readResponse.onResponse(failCode(code), null);
                }
            }
        });
    }

    /**
     * Command 0. Byte 1 is 0x80 ORed with curCheck, for example 0x81 when curCheck is 1. The next
     * four bytes are the current Unix time in seconds, big-endian, so 0x12345678 is sent as 12 34
     * 56 78.
     */
    public void sendTimeStamp(BleWriteResponse bleWriteResponse) {
        long timeStamp = new Date().getTime() / 1000;
        byte[] send = new byte[]{0x0, (byte) (0x80 | curCheck),
                (byte) ((timeStamp & 0xFF000000) >> 24), (byte) ((timeStamp & 0x00FF0000) >> 16),
                (byte) ((timeStamp & 0x0000FF00) >> 8), (byte) (timeStamp & 0x000000FF)};
        mBluetoothClient.write(deviceMac, mService, cStatusSetting, send, bleWriteResponse);
    }

    /**
     * Command 1 in the same six-byte format. The caches are cleared as soon as the write is
     * issued, without waiting for its result.
     */
    public void restoreSetting(BleWriteResponse bleWriteResponse) {
        long timeStamp = new Date().getTime() / 1000;
        byte[] send = new byte[]{0x1, (byte) (0x80 | curCheck),
                (byte) ((timeStamp & 0xFF000000) >> 24), (byte) ((timeStamp & 0x00FF0000) >> 16),
                (byte) ((timeStamp & 0x0000FF00) >> 8), (byte) (timeStamp & 0x000000FF)};
        mBluetoothClient.write(deviceMac, mService, cStatusSetting, send, bleWriteResponse);
        cLeftIndex = -1;
        dLeftIndex = -1;
        sLeftIndex = -1;
        cRightIndex = -1;
        dRightIndex = -1;
        sRightIndex = -1;
    }

    /**
     * Command 2 in the same format, clearing the caches right after the write is issued.
     */
    public void resetEarbuds(BleWriteResponse bleWriteResponse) {
        long timeStamp = new Date().getTime() / 1000;
        byte[] send = new byte[]{0x2, (byte) (0x80 | curCheck),
                (byte) ((timeStamp & 0xFF000000) >> 24), (byte) ((timeStamp & 0x00FF0000) >> 16),
                (byte) ((timeStamp & 0x0000FF00) >> 8), (byte) (timeStamp & 0x000000FF)};
        mBluetoothClient.write(deviceMac, mService, cStatusSetting, send, bleWriteResponse);
        cLeftIndex = -1;
        dLeftIndex = -1;
        sLeftIndex = -1;
        cRightIndex = -1;
        dRightIndex = -1;
        sRightIndex = -1;
    }

    /**
     * Command 3 in the same format, again clearing the caches without waiting for the write
     * result.
     */
    public void factoryEarbuds(BleWriteResponse bleWriteResponse) {
        long timeStamp = new Date().getTime() / 1000;
        byte[] send = new byte[]{0x3, (byte) (0x80 | curCheck),
                (byte) ((timeStamp & 0xFF000000) >> 24), (byte) ((timeStamp & 0x00FF0000) >> 16),
                (byte) ((timeStamp & 0x0000FF00) >> 8), (byte) (timeStamp & 0x000000FF)};
        mBluetoothClient.write(deviceMac, mService, cStatusSetting, send, bleWriteResponse);
        cLeftIndex = -1;
        dLeftIndex = -1;
        sLeftIndex = -1;
        cRightIndex = -1;
        dRightIndex = -1;
        sRightIndex = -1;
    }

    /**
     * Unlike sendTimeStamp, byte 1 here is a fixed 0x01 with no 0x80 flag and no curCheck bits.
     */
    public void openCheck(BleWriteResponse bleWriteResponse) {
        long timeStamp = new Date().getTime() / 1000;
        byte[] send = new byte[]{0x0, 0x1,
                (byte) ((timeStamp & 0xFF000000) >> 24), (byte) ((timeStamp & 0x00FF0000) >> 16),
                (byte) ((timeStamp & 0x0000FF00) >> 8), (byte) (timeStamp & 0x000000FF)};
        mBluetoothClient.write(deviceMac, mService, cStatusSetting, send, bleWriteResponse);
    }

    /**
     * Same as openCheck but with byte 1 set to 0x02.
     */
    public void closeCheck(BleWriteResponse bleWriteResponse) {
        long timeStamp = new Date().getTime() / 1000;
        byte[] send = new byte[]{0x0, 0x2,
                (byte) ((timeStamp & 0xFF000000) >> 24), (byte) ((timeStamp & 0x00FF0000) >> 16),
                (byte) ((timeStamp & 0x0000FF00) >> 8), (byte) (timeStamp & 0x000000FF)};
        mBluetoothClient.write(deviceMac, mService, cStatusSetting, send, bleWriteResponse);
    }

    public void readCheckState(final BleReadResponse response) {
        mBluetoothClient.read(deviceMac, mService, cStatusSetting, new BleReadResponse() {
            @Override
            public void onResponse(int code, byte[] data) {
                // At least three bytes are required. Byte 1 with its high bit masked off becomes
                // curCheck, which later commands echo back. With too short a reply, response
                // gets a failure code.
                if (data != null && data.length > 2) {
                    byte n = data[1];
                    // For example, data[1] of 0x81 sets curCheck to 1, which the next
                    // sendTimeStamp sends back as 0x81.
                    curCheck = 0x7f & n;
                    response.onResponse(code, new byte[]{(byte) curCheck});
                } else {
                    response.onResponse(failCode(code), null);
                }
            }
        });
    }

    /**
     * The IDs 1 to 6 must match the event bytes in the button table and the cache-field order used
     * in both table loops; any other UUID gives 0.
     */
    private int getEventIDFromUUID(UUID uuid) {
        int result = 0;
        if (uuid.equals(cLeftClick)) {
            result = 1;
        } else if (uuid.equals(cLeftDClick)) {
            result = 2;
        } else if (uuid.equals(cleftSClick)) {
            result = 3;
        } else if (uuid.equals(cRightClick)) {
            result = 4;
        } else if (uuid.equals(cRightDClick)) {
            result = 5;
        } else if (uuid.equals(cRightSClick)) {
            result = 6;
        }
        return result;
    }

    /**
     * Returns bytes 120 to 125 of the EQ block, where setEQ places the gain array when it writes
     * five bands with six gains. The reported code is 0 whatever the read code was.
     */
    public void readEqData(final BleReadResponse response) {
        Log.e("NewDevice", "读EQ开始");
        mBluetoothClient.read(deviceMac, mService, cEqSetting, new BleReadResponse() {
            @Override
            public void onResponse(int i, byte[] data) {
                if (data != null && data.length > 0) {
                    Log.e("NewDevice", "读EQ【"+ByteUtils.byteToString(data)+"】");
                    byte[] result = new byte[]{data[120],data[121], data[122], data[123], data[124], data[125]};
                    response.onResponse(0, result);
                } else {
                    response.onResponse(failCode(i), null);
                }
            }
        });
    }
}
