/*
 * Checks the byte layout of outgoing commands and the parsing of incoming data. The bean classes'
 * static CMD methods build the commands, and getSendData wraps a settings command in a frame.
 * analyseAllCMD splits a joined stream into beans. The battery, version, EQ and key-function beans
 * parse fixed payloads given to their constructors or to setReceiveData.
 */
package com.renmeza.qcylibrary.dataBean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;

/** The settings protocol of characteristics 1001/1002 and the fixed payloads of 0007, 0008, 000B, 000D. */
public class DataAnalyseTest {

    /**
     * Keeps the low eight bits of each int, so 0xFF and 200 can be written without casts; 200 is
     * stored as the signed byte -56.
     */
    private static byte[] b(int... v) {
        byte[] out = new byte[v.length];
        for (int i = 0; i < v.length; i++) {
            out[i] = (byte) v[i];
        }
        return out;
    }

    @Test
    public void commandsAreFramed() {
        // A frame is 0xFF, then the number of bytes that follow, then the command. Here the
        // command 12 1 2 is three bytes, so the length byte is 3; the read command 7 0 gets length
        // 2.
        assertArrayEquals(b(0xFF, 3, 12, 1, 2), DataAnalyse.getSendData(NoiseDataBean.getNoiseModeCMD((byte) 2)));
        assertArrayEquals(b(0xFF, 2, 7, 0), DataAnalyse.getSendData(NoiseDataBean.getReadNoiseCMD()));
        // This command has no 0xFF frame: the id 8, the count 2, then the values 10 and 200.
        assertArrayEquals(b(8, 2, 10, 0xC8), VoiceDataBean.getVoiceCMD((byte) 10, (byte) 200));
        // The flag is encoded as 1 for on and 2 for off.
        assertArrayEquals(b(6, 1, 2), RuerDataBean.getRuerCMD(false));
        assertArrayEquals(b(9, 1, 1), DiyanshiDataBean.getDiyanshiCMD(true));
        assertArrayEquals(b(13, 1, 2), TestModeDataBean.getTestModeCMD(false));
        assertArrayEquals(b(4, 1, 4), PlayDataBean.getMusicControlCMD(4));
        assertArrayEquals(b(2, 1, 2, 3), EQDataBean.getSetEqCMD(2, b(1, 2, 3)));
        HashMap<String, Integer> keys = new HashMap<>();
        keys.put("21", 4);
        // The key string "21" becomes the byte 0x15, which is its decimal value, followed by
        // function 4.
        assertArrayEquals(b(0x15, 4), KeyFuncDataBean.getSettingFunctionCMD(keys));
    }

    @Test
    public void joinedFramesParseIntoBeans() {
        // In a 0xFF frame, the length counts the record bytes inside it, and each record is an id,
        // a length and values. The first frame holds two records that both fill one NoiseDataBean.
        ArrayList<DataBean> beans = DataAnalyse.analyseAllCMD(b(
                0xFF, 6, 12, 1, 2, 7, 1, 5,       // noise mode 2 and value 5: one bean
                0xFF, 5, 8, 3, 10, 11, 15,        // voice left 10, right 11, max 15
                6, 1, 2, 16, 1, 1, 9, 1, 1,       // no head: in-ear off, sleep on, low latency on
                5, 1, 1,                          // light: no bean
                13, 1, 3, 4, 1, 1,                // test action 3, music playing
                8, 5, 1));                        // cut short: ends the parse
        // Eight entries: the noise bean twice, then voice, Ruer, Sleep, Diyanshi, TestMode and
        // Play. The record with id 5 adds none, and the record cut short ends the loop.
        assertEquals(8, beans.size());
        NoiseDataBean noise = (NoiseDataBean) beans.get(0);
        assertTrue(noise == beans.get(1));
        assertEquals(2, noise.getMode());
        assertEquals(5, noise.getNoiseValue());
        VoiceDataBean voice = (VoiceDataBean) beans.get(2);
        assertEquals(10, voice.getLeftVoice());
        assertEquals(11, voice.getRightVoice());
        assertEquals(15, voice.getMaxVoice());
        // The value 2 means off and 1 means on, as in getRuerCMD.
        assertFalse(((RuerDataBean) beans.get(3)).isOn());
        assertTrue(((SleepDataBean) beans.get(4)).isOn());
        assertTrue(((DiyanshiDataBean) beans.get(5)).isOn());
        assertEquals(3, ((TestModeDataBean) beans.get(6)).getValue());
        assertTrue(((PlayDataBean) beans.get(7)).isMusicActivity());
        // A null stream gives an empty list, not an exception.
        assertTrue(DataAnalyse.analyseAllCMD(null).isEmpty());
    }

    @Test
    public void fixedPayloadsParse() {
        // The high bit of each byte is the charging flag and the low seven bits are the level:
        // 0xE4 gives 100 and charging, while 0x50 gives 80 and not charging.
        BatteryDataBean battery = new BatteryDataBean(b(0x50, 0x41, 0xE4));
        assertEquals(80, battery.getBatteryValue(0));
        assertEquals(100, battery.getBatteryValue(2));
        assertTrue(battery.isChargeing(2));
        assertFalse(battery.isChargeing(0));
        // A battery byte that is missing reads as 0.
        assertEquals(0, new BatteryDataBean(b(0x50)).getBatteryValue(1));

        // Each side is three bytes joined with dots, read unsigned, so 200 stays 200.
        VersionDataBean version = new VersionDataBean(b(1, 0, 5, 1, 0, 200));
        assertEquals("1.0.5", version.getLeftVersion());
        assertEquals("1.0.200", version.getRightVersion());
        // A right side that is missing gives "0.0.0".
        assertEquals("0.0.0", new VersionDataBean(b(1, 0, 5)).getRightVersion());

        // The first byte is the EQ type and the next ten are its data.
        EQDataBean eq = new EQDataBean(b(3, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10));
        assertEquals(3, eq.getEqType());
        assertArrayEquals(b(1, 2, 3, 4, 5, 6, 7, 8, 9, 10), eq.getEqData());
        assertArrayEquals(new byte[10], new EQDataBean(b(1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10)).getEqData()); // custom
        // A payload shorter than type plus ten bytes leaves the bean as it was.
        eq.setReceiveData(b(2, 1));
        assertEquals(3, eq.getEqType()); // too short: kept

        // The payload holds pairs of key id and function id. setReceiveData then overwrites key 3
        // with function 2, and key 9, never given, reads 0.
        KeyFuncDataBean keys = new KeyFuncDataBean(b(1, 1, 3, 0xFF));
        keys.setReceiveData(b(3, 2));
        assertEquals(1, keys.getFunctionID(1));
        assertEquals(2, keys.getFunctionID(3));
        assertEquals(0, keys.getFunctionID(9));
    }
}
