/*
 * Global mutable app ids and secrets, filled by OptAdGlobalConfig.init and read by its configure
 * method.
 */
package com.jalvator.ads.optConfig;

public class OptConstants {
    public static String primaryAppId = "";
    public static String secondaryAppId = "";
    public static String primarySecret = "";
    public static String secondarySecret = "";
}
