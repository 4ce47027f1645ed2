/*
 * Gives AdMob failures a short category: it keeps a fixed list of lower-case error substrings and
 * returns the first one that appears in a given error message.
 */
package com.jalvator.ads.adapter.admob;

import java.util.ArrayList;
import java.util.List;

public class AdMobUtil {

    /**
     * 需要重点检查的错误信息，包含这些字符串的错误返回匹配到的字符串
     */
    private static final List<String> errorKeywords = new ArrayList<>();

    private static final List<String> ignoredErrorMessages = new ArrayList<>();

    static {
        // Order matters, because findErrorKeyword returns the first match in insertion order. For
        // example, a message containing both "network error" and "no fill" yields "network error".
        errorKeywords.add("network error");
        errorKeywords.add("no ads meet ecpm floor");
        errorKeywords.add("no ad config");
        errorKeywords.add("error while connecting to ad server");
        errorKeywords.add("java.net.unknownhostexception");
        errorKeywords.add("no fill");
        errorKeywords.add("internal error");
        errorKeywords.add("unable to obtain a javascriptengine");
        errorKeywords.add("java.net.sockettimeoutexception");
        errorKeywords.add("java.net.connectexception");
        errorKeywords.add("error building request url");
        errorKeywords.add("java.net.socketexception");
        errorKeywords.add("received error http response code");
        errorKeywords.add("no network connection");
        errorKeywords.add("retrieve required value in native ad response failed");
        errorKeywords.add("javax.net.ssl.sslexception");
        errorKeywords.add("unable to parse serverresponse");
        errorKeywords.add("error connecting to ad server");
        errorKeywords.add("javax.net.ssl.sslhandshakeexception");
        errorKeywords.add("javax.net.ssl.sslprotocolexception");
        errorKeywords.add("admob no msg");
        errorKeywords.add("ad unit doesn't match format");


        ignoredErrorMessages.add("timeout");
        ignoredErrorMessages.add("the ad can not be shown when app is not in foreground");
    }

    /**
     * Scans the keywords in order with a case-sensitive contains check, so callers must lower-case
     * the message first. "Error while connecting to ad server" matches only as "error while
     * connecting to ad server". Returns null when nothing matches, and a null message throws
     * NullPointerException on the first check.
     */
    public static String findErrorKeyword(String errorMessage) {
        for (String keyword : errorKeywords) {
            if (errorMessage.contains(keyword)) {
                return keyword;
            }
        }
        return null;
    }
}
