/*
 * Base64-encodes a byte array and returns the encoded bytes as a String in the platform default
 * charset.
 */
package com.pelrivik.android.base.utils;

import it.sauronsoftware.base64.Base64;

public class Base64Utils {
    public static String encode(byte[] src) throws Exception {
        byte[] encode = Base64.encode(src);
        return new String(encode);
    }

}
