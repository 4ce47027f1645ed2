/*
 * Debug switch and manifest meta-data key names read by utilities.
 */
package com.syvitia.libs.base.constant;

public class Constant {
    public static boolean debugEnabled = false;

    public static String appKeyMetaName = "IGG_APPKEY";

    public static String appIdMetaName = "IGG_APPID";
}
