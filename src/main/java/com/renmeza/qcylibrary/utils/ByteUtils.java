/*
 * Converts between hexadecimal text and byte arrays.
 */
package com.renmeza.qcylibrary.utils;

public class ByteUtils {
    /**
     * 将十六进制字符串转换为byte数组，长度为奇数时最后一位单独转换
     * @param data
     * @return
     */
    public static byte[] stringToBytes(String data){
        // Empty input returns null, and a null string throws. With an odd length the last digit is
        // converted alone, so "abc" gives {(byte)0xab, 0x0c}. Non-hex characters raise
        // NumberFormatException.
        if(data.isEmpty()) return  null;
        int size = data.length();
        byte[] bytes = new byte[(size+1)/ 2];
        String byteStr;
        for (int i = 0; i < size; i+=2)
        {
            int len = Math.min(2,(size-i));
            byteStr = data.substring(i,i+len);
            byte aByte = (byte) Integer.parseInt(byteStr, 16);
            bytes[i/2] = aByte;
        }
        return bytes;
    }

    /**
     * byte转hexstring
     * @param bytes
     * @return
     */
    public static String byte2Hex(byte[] bytes) {
        if (bytes == null) {
            return "";

        }

        String des = "";
        String tmp = null;

        StringBuilder stringBuilder = new StringBuilder(des);
        for (int i = 0; i < bytes.length; i++) {
            // %02x renders each byte as two unsigned lowercase digits, so -1 becomes "ff".
            tmp = String.format("%02x", bytes[i]);
            stringBuilder.append(tmp);
        }

        return stringBuilder.toString().toLowerCase().trim();
    }
}
