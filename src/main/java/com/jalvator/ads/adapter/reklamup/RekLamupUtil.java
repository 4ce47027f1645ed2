/*
 * Maps a raw ad-network error message to one of a fixed set of known error phrases. The lists are
 * filled once in the static initializer, and findKnownError scans the known list in insertion
 * order by substring.
 */
package com.jalvator.ads.adapter.reklamup;

import java.util.ArrayList;
import java.util.List;

public class RekLamupUtil {

    /**
     * Entries are all lowercase and String.contains is case-sensitive, so a message only matches
     * if the caller passes it in lowercase.
     */
    private static final List<String> knownErrorMessages;
    private static final List<String> ignoredErrorMessages;

    static {
        knownErrorMessages = new ArrayList<>();
        knownErrorMessages.add("network error");
        knownErrorMessages.add("no ads meet ecpm floor");
        knownErrorMessages.add("no ad config");
        knownErrorMessages.add("error while connecting to ad server");
        knownErrorMessages.add("java.net.unknownhostexception");
        knownErrorMessages.add("no fill");
        knownErrorMessages.add("internal error");
        knownErrorMessages.add("unable to obtain a javascriptengine");
        knownErrorMessages.add("java.net.sockettimeoutexception");
        knownErrorMessages.add("java.net.connectexception");
        knownErrorMessages.add("error building request url");
        knownErrorMessages.add("java.net.socketexception");
        knownErrorMessages.add("received error http response code");
        knownErrorMessages.add("no network connection");
        knownErrorMessages.add("retrieve required value in native ad response failed");
        knownErrorMessages.add("javax.net.ssl.sslexception");
        knownErrorMessages.add("unable to parse serverresponse");
        knownErrorMessages.add("error connecting to ad server");
        knownErrorMessages.add("javax.net.ssl.sslhandshakeexception");
        knownErrorMessages.add("javax.net.ssl.sslprotocolexception");
        knownErrorMessages.add("admob no msg");
        knownErrorMessages.add("ad unit doesn't match format");

        ignoredErrorMessages = new ArrayList<>();
        ignoredErrorMessages.add("timeout");
        ignoredErrorMessages.add("the ad can not be shown when app is not in foreground");
    }


    /**
     * Returns the first list entry contained in errMsg, or null when none matches; a null errMsg
     * throws NullPointerException. Example: "java.net.sockettimeoutexception: connect timed out"
     * returns "java.net.sockettimeoutexception".
     */
    public static String findKnownError(String errMsg) {
        String knownError = null;
        for (String msg : knownErrorMessages) {
            // Substring match with break, so when two entries both occur in the message, the one
            // earlier in the list wins.
            if (errMsg.contains(msg)) {
                knownError = msg;
                break;
            }
        }
        return knownError;
    }
}
