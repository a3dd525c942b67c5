package com.renmeza.earphonesetup.ota.t5;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.awota.ota.ReadImageFile;
import com.awota.ota.cmd_const.GRS_STATUS;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * The T5 earphone's OTA link over an RFCOMM (SPP) socket.
 * <p>
 * Every frame, both ways, is 0xAA, cmd, payload length (2 bytes, little-endian), payload. The
 * earphone answers each request with a frame of the same cmd, except REBOOT_AND_POWERON.
 * <pre>
 * cmd  request payload                         answer payload
 * 0x01 GET_GRS_STATUS  -                       status: 1 GRS_L, 2 GRS_R, 3 Standalone_L,
 *                                              4 Standalone_R, other Unknow
 * 0x02 GET_BATTERY     -                       millivolts (2 bytes)
 * 0x03 HANDOVER        -                       0 when the other side has taken over the link
 * 0x04 REBOOT_AND_POWERON flag (1 byte)        none
 * 0x05 TRACER          ASCII command           ASCII reply
 * 0x06 CHECK_IMAGE     side (0 L, 1 R), the image's first 16 bytes    0 when it fits the device
 * 0x07 WRITE_START     side, image length (4 bytes)                   0 ok
 * 0x08 WRITE_DATA      offset (4 bytes), up to 512 image bytes        0 ok
 * 0x09 WRITE_END       CRC32 of the image (4 bytes)                   0 when the image verified
 * </pre>
 * Numbers are little-endian.
 */
public class DevObjSPP {
    private static final String TAG = "DevObjSPP";
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static final byte HEAD = (byte) 0xAA;
    private static final int CMD_GET_GRS_STATUS = 0x01;
    private static final int CMD_GET_BATTERY = 0x02;
    private static final int CMD_HANDOVER = 0x03;
    private static final int CMD_REBOOT_AND_POWERON = 0x04;
    private static final int CMD_TRACER = 0x05;
    private static final int CMD_CHECK_IMAGE = 0x06;
    private static final int CMD_WRITE_START = 0x07;
    private static final int CMD_WRITE_DATA = 0x08;
    private static final int CMD_WRITE_END = 0x09;

    private static final int TIMEOUT = 3000;
    private static final int CHUNK = 512;
    private static final int HEADER_CHECK_LENGTH = 16;

    private final BluetoothSocket socket;
    private final InputStream in;
    private final OutputStream out;
    /**
     * Image bytes acknowledged by the earphone since the last resetCount.
     */
    private volatile int loadedCount;

    public DevObjSPP(BluetoothAdapter adapter, BluetoothDevice device) throws IOException {
        // Discovery slows an RFCOMM connect down, so it is stopped first.
        adapter.cancelDiscovery();
        socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
        try {
            socket.connect();
            in = socket.getInputStream();
            out = socket.getOutputStream();
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            throw e;
        }
    }

    public void close() throws IOException {
        socket.close();
    }

    public int LoadedCount() {
        return loadedCount;
    }

    public void resetCount() {
        loadedCount = 0;
    }

    /**
     * Unknow when the earphone does not answer in time.
     */
    public GRS_STATUS send_OTA_CMD_GET_GRS_STATUS() throws IOException {
        byte[] answer;
        try {
            answer = transact(CMD_GET_GRS_STATUS, new byte[0], TIMEOUT);
        } catch (SocketTimeoutException e) {
            return GRS_STATUS.Unknow;
        }
        switch (answer.length > 0 ? answer[0] : 0) {
            case 1:
                return GRS_STATUS.GRS_L;
            case 2:
                return GRS_STATUS.GRS_R;
            case 3:
                return GRS_STATUS.Standalone_L;
            case 4:
                return GRS_STATUS.Standalone_R;
            default:
                return GRS_STATUS.Unknow;
        }
    }

    /**
     * The battery voltage in millivolts, or -1 when the earphone does not answer.
     */
    public int send_OTA_CMD_GET_BATTERY() throws IOException {
        try {
            byte[] answer = transact(CMD_GET_BATTERY, new byte[0], TIMEOUT);
            return answer.length < 2 ? -1 : (answer[0] & 0xFF) | (answer[1] & 0xFF) << 8;
        } catch (SocketTimeoutException e) {
            return -1;
        }
    }

    /**
     * Asks the side holding the link to hand it to the other side and waits up to timeout ms.
     */
    public boolean send_OTA_CMD_HANDOVER(int timeout) throws IOException {
        try {
            return isOk(transact(CMD_HANDOVER, new byte[0], timeout));
        } catch (SocketTimeoutException e) {
            return false;
        }
    }

    public void send_OTA_CMD_REBOOT_AND_POWERON(byte flag) throws IOException {
        synchronized (this) {
            writeFrame(CMD_REBOOT_AND_POWERON, new byte[]{flag});
        }
    }

    public String write_tracer_res(String command) throws IOException {
        Charset ascii = Charset.forName("US-ASCII");
        return new String(transact(CMD_TRACER, command.getBytes(ascii), TIMEOUT), ascii);
    }

    /**
     * Throws when the earphone rejects the image.
     */
    public void checkImageVersionMatch(ReadImageFile rif) throws Exception {
        byte[] data = rif.getImageData();
        byte[] payload = new byte[1 + Math.min(HEADER_CHECK_LENGTH, data.length)];
        payload[0] = side(rif);
        System.arraycopy(data, 0, payload, 1, payload.length - 1);
        if (!isOk(transact(CMD_CHECK_IMAGE, payload, TIMEOUT))) {
            throw new Exception("image does not match the device: " + rif.Filename);
        }
    }

    /**
     * Writes the image in chunks; LoadedCount grows with each acknowledged chunk.
     */
    public void writeFlashOTA2(ReadImageFile rif) throws Exception {
        byte[] data = rif.getImageData();
        int length = rif.ImageLength();
        byte[] start = new byte[5];
        start[0] = side(rif);
        putInt(start, 1, length);
        if (!isOk(transact(CMD_WRITE_START, start, TIMEOUT))) {
            throw new Exception("write start refused");
        }
        CRC32 crc = new CRC32();
        crc.update(data, 0, length);
        for (int offset = 0; offset < length; offset += CHUNK) {
            int size = Math.min(CHUNK, length - offset);
            byte[] payload = new byte[4 + size];
            putInt(payload, 0, offset);
            System.arraycopy(data, offset, payload, 4, size);
            if (!isOk(transact(CMD_WRITE_DATA, payload, TIMEOUT))) {
                throw new Exception("write refused at " + offset);
            }
            loadedCount += size;
        }
        byte[] end = new byte[4];
        putInt(end, 0, (int) crc.getValue());
        if (!isOk(transact(CMD_WRITE_END, end, TIMEOUT))) {
            throw new Exception("image verify failed");
        }
    }

    private static byte side(ReadImageFile rif) {
        return (byte) (rif.isLeft() ? 0 : 1);
    }

    private static boolean isOk(byte[] answer) {
        return answer.length > 0 && answer[0] == 0;
    }

    private static void putInt(byte[] b, int at, int value) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) (value >> (8 * i));
        }
    }

    /**
     * One request and its answer; synchronized so a status query from the UI thread does not
     * interleave with an image write.
     */
    private synchronized byte[] transact(int cmd, byte[] payload, int timeout) throws IOException {
        // Drops anything left from an earlier, timed-out request.
        while (in.available() > 0) {
            in.skip(in.available());
        }
        writeFrame(cmd, payload);
        long deadline = System.currentTimeMillis() + timeout;
        while (true) {
            byte[] header = readFully(4, deadline);
            byte[] body = readFully((header[2] & 0xFF) | (header[3] & 0xFF) << 8, deadline);
            if (header[0] == HEAD && (header[1] & 0xFF) == cmd) {
                return body;
            }
            Log.e(TAG, "skip frame cmd " + header[1]);
        }
    }

    private void writeFrame(int cmd, byte[] payload) throws IOException {
        byte[] frame = new byte[4 + payload.length];
        frame[0] = HEAD;
        frame[1] = (byte) cmd;
        frame[2] = (byte) payload.length;
        frame[3] = (byte) (payload.length >> 8);
        System.arraycopy(payload, 0, frame, 4, payload.length);
        out.write(frame);
        out.flush();
    }

    private byte[] readFully(int length, long deadline) throws IOException {
        byte[] b = new byte[length];
        int got = 0;
        while (got < length) {
            if (in.available() <= 0) {
                if (System.currentTimeMillis() > deadline) {
                    throw new SocketTimeoutException("no answer from the earphone");
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new SocketTimeoutException("interrupted");
                }
                continue;
            }
            int n = in.read(b, got, length - got);
            if (n < 0) {
                throw new IOException("link closed");
            }
            got += n;
        }
        return b;
    }
}
