package com.renmeza.qcylibrary.dataBean;

import java.util.ArrayList;

/**
 * Frames for the settings characteristics (1001 write, 1002 read/notify). A frame is 0xFF, the
 * byte count of what follows, then one or more commands, each command id, payload byte count,
 * payload. For example the low latency off command {09,01,02} goes out as FF 03 09 01 02.
 */
public class DataAnalyse {
    public static final byte FRAME_HEAD = (byte) 0xFF;

    public static byte[] getSendData(byte[] cmd) {
        byte[] send = new byte[cmd.length + 2];
        send[0] = FRAME_HEAD;
        send[1] = (byte) cmd.length;
        System.arraycopy(cmd, 0, send, 2, cmd.length);
        return send;
    }

    /**
     * Splits a received payload into its commands and hands each to DataBean.getDataBean. Frame
     * heads (0xFF and count) are skipped wherever they appear, so several frames may be joined and
     * a bare command list without a head is read too. Ids without a bean are skipped, and a
     * command cut short by the end of the data ends the parse.
     */
    public static ArrayList<DataBean> analyseAllCMD(byte[] data) {
        ArrayList<DataBean> beans = new ArrayList<>();
        if (data == null) {
            return beans;
        }
        int i = 0;
        while (i + 1 < data.length) {
            if (data[i] == FRAME_HEAD) {
                i += 2;
                continue;
            }
            int cmdID = data[i] & 0xff;
            int len = data[i + 1] & 0xff;
            if (i + 2 + len > data.length) {
                break;
            }
            byte[] payload = new byte[len];
            System.arraycopy(data, i + 2, payload, 0, len);
            DataBean bean = DataBean.getDataBean(cmdID, payload);
            if (bean != null) {
                beans.add(bean);
            }
            i += 2 + len;
        }
        return beans;
    }
}
