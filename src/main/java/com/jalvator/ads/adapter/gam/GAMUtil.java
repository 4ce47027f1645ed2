/*
 * Classifies ad error text. findMatchingError scans networkErrorMessages in insertion order and
 * returns the first entry that appears as a substring of the message, or null if none does. The
 * static block fills both lists once, when the class is first used.
 */
package com.jalvator.ads.adapter.gam;

import java.util.ArrayList;
import java.util.List;

public class GAMUtil {
    /**
     * All entries are lower case and contains is case-sensitive. So "No fill" matches nothing,
     * while "no fill" returns "no fill".
     */
    private static final List<String> networkErrorMessages = new ArrayList<>();
    private static final List<String> ignoredMessages = new ArrayList<>();
    static {
        // init network error list
        networkErrorMessages.add("network error");
        networkErrorMessages.add("no ads meet ecpm floor");
        networkErrorMessages.add("no ad config");
        networkErrorMessages.add("error while connecting to ad server");
        networkErrorMessages.add("java.net.unknownhostexception");
        networkErrorMessages.add("no fill");
        networkErrorMessages.add("internal error");
        networkErrorMessages.add("unable to obtain a javascriptengine");
        networkErrorMessages.add("java.net.sockettimeoutexception");
        networkErrorMessages.add("java.net.connectexception");
        networkErrorMessages.add("error building request url");
        networkErrorMessages.add("java.net.socketexception");
        networkErrorMessages.add("received error http response code");
        networkErrorMessages.add("no network connection");
        networkErrorMessages.add("retrieve required value in native ad response failed");
        networkErrorMessages.add("javax.net.ssl.sslexception");
        networkErrorMessages.add("unable to parse serverresponse");
        networkErrorMessages.add("error connecting to ad server");
        networkErrorMessages.add("javax.net.ssl.sslhandshakeexception");
        networkErrorMessages.add("javax.net.ssl.sslprotocolexception");
        networkErrorMessages.add("admob no msg");
        networkErrorMessages.add("ad unit doesn't match format");


        // init ignored list
        ignoredMessages.add("timeout");
        ignoredMessages.add("the ad can not be shown when app is not in foreground");
    }

    /**
     * Order breaks ties: "network error: no fill" returns "network error" because it is listed
     * first. A null message throws NullPointerException.
     */
    public static String findMatchingError(String errorMessage) {
        for (String error : networkErrorMessages) {
            if (errorMessage.contains(error)) {
                return error;
            }
        }
        return null;
    }
}
