/*
 * Holds three static string tags that other code reads by field name.
 */
package com.pelrivik.android.keepfile.constant;

public class Constants {
    public static String mailTag = "PRIVATE_MAIL";
    public static String mailShowTag = "PRIVATE_MAIL_SHOW";
    public static String fingerTag = "PRIVATE_FINGER";
}
