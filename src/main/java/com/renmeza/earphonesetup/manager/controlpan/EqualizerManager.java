package com.renmeza.earphonesetup.manager.controlpan;

import com.renmeza.earphonesetup.manager.QCYCmdManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Static EQ config: the panel's EQ section (type 2) with "info", "count", "maxdb", "freq" (comma
 * list), "character" and "sys_eq" presets ({"name", "eqs", "qs", "freqs"}, comma lists). Without a
 * config it falls back to five bands at 62, 250, 1000, 4000 and 8000 Hz.
 */
public class EqualizerManager {
    /**
     * The QCYNew EQ frame holds five filters, so at most five bands go to that chip.
     */
    private static final int NEW_BANDS = 5;
    private static final String[] DEFAULT_FREQ = {"62", "250", "1000", "4000", "8000"};

    private static JSONObject eqJson;

    public static void setEqJson(JSONObject json) {
        eqJson = json;
    }

    public static String getInfoText() {
        if (eqJson != null) {
            return eqJson.optString("info");
        }
        return "";
    }

    public static int getCount() {
        if (eqJson != null) {
            return eqJson.optInt("count", DEFAULT_FREQ.length);
        }
        return DEFAULT_FREQ.length;
    }

    public static JSONArray getSysEqs() {
        if (eqJson != null && eqJson.optJSONArray("sys_eq") != null) {
            return eqJson.optJSONArray("sys_eq");
        }
        return new JSONArray();
    }

    public static int getMaxDB() {
        if (eqJson != null) {
            return eqJson.optInt("maxdb", 6);
        }
        return 6;
    }

    public static String[] getFeqString() {
        if (eqJson != null && !eqJson.optString("freq").isEmpty()) {
            return eqJson.optString("freq").split(",");
        }
        return DEFAULT_FREQ.clone();
    }

    public static UUID getCharacter() {
        if (eqJson != null && !eqJson.optString("character").isEmpty()) {
            return UUID.fromString(eqJson.optString("character"));
        }
        return QCYCmdManager.cEqSetting;
    }

    /**
     * Turns a write frame (type byte, then one gain per band) into the QCYNew gain block: the type
     * byte and five gains. A type naming a preset (1..n) takes that preset's gains; any other type,
     * such as 0xFF for a custom curve, keeps the frame's gains. Missing bands are 0.
     */
    public static byte[] changeGainData(byte[] data) {
        byte[] gains = new byte[NEW_BANDS + 1];
        gains[0] = data[0];
        System.arraycopy(data, 1, gains, 1, Math.min(NEW_BANDS, data.length - 1));
        JSONObject preset = getSysEq(data[0]);
        if (preset != null) {
            int[] eqs = parseInts(preset.optString("eqs"));
            if (eqs != null) {
                for (int i = 0; i < NEW_BANDS; i++) {
                    gains[i + 1] = i < eqs.length ? (byte) eqs[i] : 0;
                }
            }
        }
        return gains;
    }

    /**
     * The preset's Q values, or null (the chip's defaults) when it has none.
     */
    public static double[] getQArray(byte type) {
        JSONObject preset = getSysEq(type);
        if (preset == null || preset.optString("qs").isEmpty()) {
            return null;
        }
        String[] qs = preset.optString("qs").split(",");
        double[] result = new double[Math.min(NEW_BANDS, qs.length)];
        try {
            for (int i = 0; i < result.length; i++) {
                result[i] = Double.parseDouble(qs[i].trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return result;
    }

    /**
     * The preset's frequencies, else the section's "freq", else null (the chip's defaults).
     */
    public static int[] getFreqArray(byte type) {
        JSONObject preset = getSysEq(type);
        int[] freqs = null;
        if (preset != null) {
            freqs = parseInts(preset.optString("freqs"));
        }
        if (freqs == null && eqJson != null) {
            freqs = parseInts(eqJson.optString("freq"));
        }
        if (freqs == null || freqs.length <= NEW_BANDS) {
            return freqs;
        }
        int[] cut = new int[NEW_BANDS];
        System.arraycopy(freqs, 0, cut, 0, NEW_BANDS);
        return cut;
    }

    /**
     * Presets are numbered from 1 in "sys_eq" order.
     */
    private static JSONObject getSysEq(byte type) {
        int index = type & 0xff;
        JSONArray sysEqs = getSysEqs();
        if (index < 1 || index > sysEqs.length()) {
            return null;
        }
        return sysEqs.optJSONObject(index - 1);
    }

    private static int[] parseInts(String list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        String[] parts = list.split(",");
        int[] values = new int[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                values[i] = Integer.parseInt(parts[i].trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return values;
    }
}
