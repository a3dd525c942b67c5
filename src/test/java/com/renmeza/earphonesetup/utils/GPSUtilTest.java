package com.renmeza.earphonesetup.utils;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;

public class GPSUtilTest {

    @Test
    public void chinaMapCoordinatesGoBackToGps() {
        // The public test pair of the GCJ-02 offset: GPS 39.915, 116.404 (Beijing) is shown on
        // Chinese maps at 39.91640428150164, 116.41024449916938. One reflection step lands within
        // about a metre.
        assertArrayEquals(new double[]{39.915, 116.404},
                GPSUtil.gcj02_To_Gps84(39.91640428150164, 116.41024449916938), 1e-5);
        // Outside China no offset applies.
        assertArrayEquals(new double[]{51.5007, -0.1246}, GPSUtil.gcj02_To_Gps84(51.5007, -0.1246), 0);
    }
}
