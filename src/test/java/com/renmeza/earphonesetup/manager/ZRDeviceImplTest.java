package com.renmeza.earphonesetup.manager;

import com.renmeza.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ZRDeviceImplTest {

    @Test
    public void eqFrameHoldsOnePeakingFilterPerBandThenGainsAndFrequencies() {
        AppHost.start();
        byte[] gains = {6, 0, 0, 0, -6};
        byte[] frame = new ZRDeviceImpl("mac").setEQ(0xff, gains, null, null);

        assertEquals(144, frame.length);
        // Each band's filter (default bands 62, 250, 1000, 4000 and 8000 Hz) has the band's gain
        // in dB at its own frequency; a 0 dB band passes through.
        assertEquals(Math.pow(10, 6 / 20.0), response(frame, 0, 62), 0.01);
        assertEquals(Math.pow(10, -6 / 20.0), response(frame, 4, 8000), 0.01);
        assertArrayEquals(new int[]{1 << 21, 0, 0, 1 << 21, 0, 0}, coeffs(frame, 1));
        // Then the mode, the raw gains, two THD bytes, and the frequencies as 16-bit little endian.
        assertEquals((byte) 0xff, frame[120]);
        assertArrayEquals(gains, Arrays.copyOfRange(frame, 121, 126));
        assertEquals(250, (frame[130] & 0xff) | (frame[131] & 0xff) << 8);
        assertEquals(8000, (frame[136] & 0xff) | (frame[137] & 0xff) << 8);
        // The last byte sums every other byte but the mode.
        int sum = 0;
        for (int i = 0; i < 143; i++) {
            sum += i == 120 ? 0 : frame[i] & 0xff;
        }
        assertEquals((byte) sum, frame[143]);
    }

    @Test
    public void keyIdsAreRenumberedBetweenTheChipAndThePanel() {
        AppHost.start();
        ZRDeviceImpl zr = new ZRDeviceImpl("mac");
        HashMap<String, Integer> read = new HashMap<>();
        read.put("2", 7);
        read.put("4", 1);
        HashMap<String, Integer> shown = zr.setKeyFunctionInfo(read);
        assertEquals(Integer.valueOf(7), shown.get("3"));
        assertEquals(Integer.valueOf(1), shown.get("2"));

        zr.setKeyFunctionItem(3, 9);
        byte[] sent = zr.getKeyFunctionBytes();
        Map<Integer, Integer> pairs = new HashMap<>();
        for (int i = 0; i < sent.length; i += 2) {
            pairs.put((int) sent[i], (int) sent[i + 1]);
        }
        Map<Integer, Integer> expected = new HashMap<>();
        expected.put(2, 9);
        expected.put(4, 1);
        assertEquals(expected, pairs);
    }

    private static int[] coeffs(byte[] frame, int band) {
        int[] c = new int[6];
        for (int k = 0; k < 6; k++) {
            int at = band * 24 + k * 4;
            c[k] = (frame[at] & 0xff) | (frame[at + 1] & 0xff) << 8 | (frame[at + 2] & 0xff) << 16 | frame[at + 3] << 24;
        }
        return c;
    }

    /** |H| of the band's biquad (b0 b1 b2 a0 -a1 -a2 in Q21) at freq, sampled at 44.1 kHz. */
    private static double response(byte[] frame, int band, double freq) {
        int[] c = coeffs(frame, band);
        double w = 2 * Math.PI * freq / 44100;
        double[] b = {c[0], c[1], c[2]};
        double[] a = {c[3], -c[4], -c[5]};
        return Math.hypot(re(b, w), im(b, w)) / Math.hypot(re(a, w), im(a, w));
    }

    private static double re(double[] p, double w) {
        return p[0] + p[1] * Math.cos(w) + p[2] * Math.cos(2 * w);
    }

    private static double im(double[] p, double w) {
        return -p[1] * Math.sin(w) - p[2] * Math.sin(2 * w);
    }
}
