/*
 * Device and user fields that BaseRequestModel.getMetadata fills and Gson serializes; the final os
 * field is included, always as android.
 */
package com.pelrivik.android.keepfile.data.net.model;

public class MetaData {
    public String deviceModel;
    public String deviceId;
    public final String os = "android";
    public int appVersion;
    public String sysVersion;
    public String down;
    public String sysLang;
    public String lang;
    public String snId;
    public String userid;
    public String token;
}
