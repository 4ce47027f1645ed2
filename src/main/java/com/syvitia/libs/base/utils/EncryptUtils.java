package com.syvitia.libs.base.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要工具类.
 */
public final class EncryptUtils {
    
    private static final char[] HEX_DIGITS =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * To hex string.
     *
     * @param data The data.
     * @return the string
     */
    private static String toHexString(byte[] data) {
        // Null or empty input gives "".
        if (null == data) {
            return "";
        }

        int l = data.length;

        if (l <= 0) {
            return "";
        }

        // Each byte becomes two uppercase hex characters, so a 16-byte MD5 becomes 32 characters.
        char[] out = new char[l << 1];

        // two characters from form the hex value.
        for (int i = 0, j = 0; i < l; i++) {
            // Masking before the shift stops sign extension from producing a negative index. For
            // example, byte 0xAB (-85) gives index 0x0A, which is 'A', and the low nibble gives
            // 'B'.
            out[j++] = HEX_DIGITS[(0xF0 & data[i]) >> 4];
            out[j++] = HEX_DIGITS[0x0F & data[i]];
        }
        return new String(out);
    }

    /**
     * MD5 digest for byte array.
     *
     * @param data Data to <code>MD5</code> digest.
     * @return MD5 digest result in <code>byte</code> array.
     */
    public static byte[] md5(final byte[] data) {
        return digest(data, "MD5");
    }

    /**
     * Encoding MD5 in Hexadecimal string .
     *
     * @param data Data to encode.
     * @return Encoded string
     */
    public static String md5Hex(final byte[] data) {
        return toHexString(md5(data));
    }
    
    /**
     * Encoding MD5 in Hexadecimal string .
     *
     * @param data Data to encode.
     * @return Encoded string
     */
    public static String md5Hex(final String data) {
        // Null or empty strings return "" without hashing.
        if(data == null || data.length() == 0) {
            return "";
        }
        // getBytes() uses the platform default charset, which is UTF-8 on Android.
        return md5Hex(data.getBytes());
    }


    /**
     * Compute digest with the given algorithm.
     *
     * @param data The data.
     * @return the digest, or null if the data is empty or the algorithm is unavailable.
     */
    private static byte[] digest(final byte[] data, String algorithm) {
        // Null or empty data returns null, so md5Hex then yields "" rather than the digest of
        // empty input.
        if (data == null || data.length <= 0) {
            return null;
        }

        try {
            MessageDigest mDigest = MessageDigest.getInstance(algorithm);
            mDigest.update(data);

            return mDigest.digest();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }

}
