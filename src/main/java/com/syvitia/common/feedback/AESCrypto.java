/*
 * Encrypts a string with AES in CBC mode with PKCS5 padding and returns the ciphertext as
 * unwrapped Base64. Because AES needs a 16-byte initialization vector, the key string must encode
 * to exactly 16 bytes.
 */
package com.syvitia.common.feedback;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCrypto{
    private static final String AES_INSTANCE_NAME = "AES/CBC/PKCS5Padding";

    public static String encrypt(String key, String content){
        try {
            byte[] byteKey = key.getBytes("utf-8");
            SecretKeySpec skcSpec = new SecretKeySpec(byteKey, "AES");
            Cipher cipher = Cipher.getInstance(AES_INSTANCE_NAME);
            // the key bytes double as the IV
            IvParameterSpec ivParam = new IvParameterSpec(key.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, skcSpec, ivParam);
            byte[] encrypted = cipher.doFinal(content.getBytes());
            // return Base64 encrypted data
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a key of the wrong length, returns null instead of throwing, so
            // callers must check for null.
            return null;
        }
    }
}
