/*
 * Turns a GCJ-02 point into WGS-84 by computing the forward offset at that point and subtracting
 * it. transform builds the offset from transformLat and transformLon, fed the point shifted by 105
 * east and 35 north, then scales their output into degrees at the point's latitude. outOfChina
 * short-circuits transform to a zero offset.
 */
package com.renmeza.earphonesetup.utils;

/**
 * Converts the GCJ-02 coordinates used by Chinese maps back to WGS-84 (GPS), for Google Maps.
 * Points outside China are not offset and come back unchanged.
 */
public class GPSUtil {
    private static final double pi = 3.1415926535897932384626;
    private static final double a = 6378245.0;
    private static final double ee = 0.00669342162296594323;

    /**
     * @return {latitude, longitude} in WGS-84
     */
    public static double[] gcj02_To_Gps84(double lat, double lon) {
        // transform gives lat + dLat, so lat * 2 - gps[0] is lat - dLat, with the offset taken at
        // the input point itself; for a point outside the box gps equals the input, so the result
        // is the input unchanged.
        double[] gps = transform(lat, lon);
        return new double[]{lat * 2 - gps[0], lon * 2 - gps[1]};
    }

    /**
     * Applies the WGS-84 to GCJ-02 offset; gcj02_To_Gps84 inverts it by one reflection.
     */
    private static double[] transform(double lat, double lon) {
        // The box is a plain latitude/longitude rectangle with strict comparisons, so a point
        // exactly on an edge counts as inside and is offset.
        if (outOfChina(lat, lon)) {
            return new double[]{lat, lon};
        }
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * pi;
        double magic = Math.sin(radLat);
        // magic becomes 1 - ee * sin²(lat); together with sqrtMagic it turns the helpers' raw
        // values into degrees at this latitude.
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
        // Longitude divides by cos(radLat), so the same raw offset becomes more degrees of
        // longitude further from the equator.
        dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);
        return new double[]{lat + dLat, lon + dLon};
    }

    /**
     * Both helpers expect x and y already shifted by 105 and 35, as transform passes them.
     */
    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        return ret;
    }

    private static boolean outOfChina(double lat, double lon) {
        return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }
}
