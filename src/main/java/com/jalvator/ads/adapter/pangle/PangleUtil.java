/*
 * Helpers for the Pangle adapters: a fixed list of lowercase error-message fragments used to
 * classify failure text, and a mapping from platform ids to the short competitor names used in
 * loss reports.
 */
package com.jalvator.ads.adapter.pangle;

import com.jalvator.ads.optAdApi.bean.OptAdPlatform;

import java.util.ArrayList;
import java.util.List;

public class PangleUtil {

    /**
     * Filled once in the static block; findFailureMessage returns the first fragment that matches,
     * so list order decides which fragment wins when a message contains several.
     */
    private static final List<String> failureMessages = new ArrayList<>();
    static {
        failureMessages.add("the fill rate for this placement was restricted temporarily due to the low cpr");
        failureMessages.add("the bid price was lower than the floor price");
        failureMessages.add("unable to resolve host");
        failureMessages.add("timeout");
        failureMessages.add("the country/region is currently not supported by pangle");
        failureMessages.add("the number of returned ads was reduced due to the overwhelming stress on the server side. sporadic occurrences of this error are normal");
        failureMessages.add("request was not filled");
        failureMessages.add("failed to connect to");
        failureMessages.add("unable to parse tls packet header");
        failureMessages.add("read timed out");
        failureMessages.add("java.net.connectexception");
        failureMessages.add("java.net.unknownhostexception");
        failureMessages.add("javax.net.ssl.sslhandshakeexception");
        failureMessages.add("prohibit requesting ads");
        failureMessages.add("connection reset");
        failureMessages.add("hostname api16-access-gcp.pangle-b.io");
        failureMessages.add("hostname api16-access-sg.pangle.io not verified");
        failureMessages.add("ssl handshake timed out");
        failureMessages.add("connection closed");
        failureMessages.add("java.security.cert.certpathvalidatorexception");
        failureMessages.add("internal service error");
        failureMessages.add("invalid ad slot id");
        failureMessages.add("internal server error");
        failureMessages.add("unexpected end of stream on connection");
        failureMessages.add("gateway time-out");
        failureMessages.add("mismatch of ad slot id and app id or lack of app id");


    }

    /**
     * Scans the list in order and returns the first fragment contained in content, or null if none
     * matches; matching is case-sensitive against lowercase fragments, and content must be
     * non-null. Example: "java.net.unknownhostexception: unable to resolve host" returns "unable
     * to resolve host" because that fragment is listed earlier.
     */
    public static String findFailureMessage(String content) {
        for (String message : failureMessages) {
            if (content.contains(message)) {
                return message;
            }
        }
        return null;
    }

    /**
     * Starts from OptAdPlatform's name and overrides it for the listed ids: 9 and 20 both give
     * "applovin", 7 gives "is", 4 "admob", 11 "fan" and 15 "tapjoy"; any other id keeps the base
     * name.
     */
    public static String getPlatformName(int platformId) {
        String platformName = OptAdPlatform.getPlatformName(platformId);
        switch (platformId) {
            case 9:
            case 20:
                platformName = "applovin";
                break;
            case 7:
                platformName = "is";
                break;
            case 4:
                platformName = "admob";
                break;
            case 11:
                platformName = "fan";
                break;
            case 15:
                platformName = "tapjoy";
                break;
            default:
                break;
        }
        return platformName;
    }
}
