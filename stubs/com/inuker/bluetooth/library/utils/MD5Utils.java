// Stand-in replacement for BluetoothKit's MD5Utils: a short MD5 digest of a text.
package com.inuker.bluetooth.library.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

public class MD5Utils {

    /** The first 12 bytes of the MD5 digest of the UTF-8 text, or null when it cannot be made. */
    public static byte[] MD5_12(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return Arrays.copyOf(md5, 12);
        } catch (Exception e) {
            return null;
        }
    }
}
