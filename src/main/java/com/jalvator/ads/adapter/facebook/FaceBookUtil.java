/*
 * Holds a fixed, ordered list of lowercase error phrases and returns the first one found inside a
 * given message.
 */
package com.jalvator.ads.adapter.facebook;

import java.util.ArrayList;
import java.util.List;

public class FaceBookUtil {
    /**
     * Filled once by the static block; order matters because the first match wins.
     */
    private static final List<String> errorKeywords = new ArrayList<>();
    static {
        errorKeywords.add("no fill");
        errorKeywords.add("java.net.sockettimeoutexception");
        errorKeywords.add("attempt to get length of null array");
        errorKeywords.add("response is null");
        errorKeywords.add("network error");
        errorKeywords.add("no network connection");
        errorKeywords.add("java.net.connectexception");
        errorKeywords.add("java.net.socketexception");
        errorKeywords.add("java.net.unknownhostexception");
        errorKeywords.add("javax.net.ssl.sslexception");
        errorKeywords.add("javax.net.ssl.sslhandshakeexception");
        errorKeywords.add("javax.net.ssl.sslprotocolexception");

        errorKeywords.add("this bid has already been used");
        errorKeywords.add("ad was re-loaded too frequently");
        errorKeywords.add("unknown error");
        errorKeywords.add("cache error");
        errorKeywords.add("failed to download a media");
    }

    /**
     * Matching is a case-sensitive substring test, so "No Fill" matches nothing and yields null.
     * For "network error: no fill" the result is "no fill", because it comes before "network
     * error" in the list. A null input throws NullPointerException.
     */
    public static String findErrorKeyword(String input) {
        for (String keyword : errorKeywords) {
            if (input.contains(keyword)) {
                return keyword;
            }
        }
        return null;
    }
}
