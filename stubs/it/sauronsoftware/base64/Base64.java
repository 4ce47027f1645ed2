package it.sauronsoftware.base64;

/**
 * Stand-in for the javabase64 library (not on Maven Central): the one call the app makes, handed on to
 * java.util.Base64.
 */
public class Base64 {

    public static byte[] encode(byte[] bytes) {
        return java.util.Base64.getEncoder().encode(bytes);
    }
}
