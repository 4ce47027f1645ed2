/*
 * Holds fixed lists of lower-case error message fragments, filled once in a static initialiser
 * when the class loads. matchKnownError scans knownErrors in insertion order and returns the first
 * fragment found inside a given message, or null when none is found.
 */
package com.jalvator.ads.adapter.a4g;

import java.util.ArrayList;
import java.util.List;

public class A4GUtil {
    /**
     * Every entry is lower case and matchKnownError uses case-sensitive contains, so only messages
     * that already hold the lower-case text will match.
     */
    private final static List<String> knownErrors = new ArrayList<>();
    private final static List<String> ignoredErrors = new ArrayList<>();
    static {
        knownErrors.add("network error");
        knownErrors.add("no ads meet ecpm floor");
        knownErrors.add("no ad config");
        knownErrors.add("error while connecting to ad server");
        knownErrors.add("java.net.unknownhostexception");
        knownErrors.add("no fill");
        knownErrors.add("internal error");
        knownErrors.add("unable to obtain a javascriptengine");
        knownErrors.add("java.net.sockettimeoutexception");
        knownErrors.add("java.net.connectexception");
        knownErrors.add("error building request url");
        knownErrors.add("java.net.socketexception");
        knownErrors.add("received error http response code");
        knownErrors.add("no network connection");
        knownErrors.add("retrieve required value in native ad response failed");
        knownErrors.add("javax.net.ssl.sslexception");
        knownErrors.add("unable to parse serverresponse");
        knownErrors.add("error connecting to ad server");
        knownErrors.add("javax.net.ssl.sslhandshakeexception");
        knownErrors.add("javax.net.ssl.sslprotocolexception");

        knownErrors.add("admob no msg");

        knownErrors.add("ad unit doesn't match format");

        // Timeout and background-show messages are kept in this separate list rather than among
        // the known errors.
        ignoredErrors.add("timeout");
        ignoredErrors.add("the ad can not be shown when app is not in foreground");
    }

    // Returns the first known error fragment contained in the message, or null
    public static String matchKnownError(String msg) {
        // The first match in list order wins, e.g. "network error: no fill" returns "network
        // error" because it is added before "no fill"; a null msg throws NullPointerException.
        for (String e : knownErrors) {
            if (msg.contains(e)) {
                return e;
            }
        }
        return null;
    }
}
