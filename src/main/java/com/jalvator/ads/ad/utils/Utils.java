/*
 * Hashing and random helpers: two MD5 functions that both produce lowercase hex with two digits
 * per byte, and a random integer in a half-open range.
 */
package com.jalvator.ads.ad.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {



    public static String md5Bytes(byte[] bArr) {
        String toHexString = "";
        try {
            for (byte b : MessageDigest
                    .getInstance("MD5")
                    .digest(bArr)) {
                // Adding 256 forces three hex digits before the first is dropped, so byte 0x0a
                // becomes "10a" and then "0a". If MD5 is unavailable, the result is an empty
                // string.
                toHexString = toHexString + Integer.toString((b & 255) + 256, 16).substring(1);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return toHexString;
    }
    public static String md5String(String str) {
        // Null input gives null, while a digest or encoding failure gives an empty string.
        if (str == null) {
            return null;
        }
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        byte[] bytes;
        try {
            bytes = str.getBytes(Charset.forName("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        byte[] digest = messageDigest.digest(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            int i = b & 255;
            if (i < 16) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(i));
        }
        return sb.toString();
    }


    public static int randomInt(int min, int max) {
        double defaultKeyRatio = Math.random();

        double ratio = defaultKeyRatio * (max - min);

        // Truncation keeps the result in [min, max): min 3, max 7 and random 0.99 give 3 + 3 = 6,
        // so max is never returned. Equal bounds return min.
        return min + new Double(ratio).intValue();
    }
}
