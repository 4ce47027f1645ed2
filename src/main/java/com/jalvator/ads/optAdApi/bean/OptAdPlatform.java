/*
 * Translates a numeric ad-network id into a fixed display name through one static switch. Ids with
 * no case fall to the default branch and return "unknown": 0, negatives, the gaps at 18 and 27,
 * and anything above 32. Names come back exactly as written, with mixed case such as "Vungle" and
 * "inMobi", so callers comparing them must match case or normalise first.
 */
package com.jalvator.ads.optAdApi.bean;

public class OptAdPlatform {
    /**
     * Example: getPlatformName(4) hits case 4 and returns "admob", while getPlatformName(18) has
     * no case, so the initial "unknown" survives. The result is never null.
     */
    public static String getPlatformName(int platform) {
        // Seeded before the switch so that every path that assigns no name, including the empty
        // default, still returns a value.
        String adPlatformName = "unknown";
        switch (platform){
            case 1:
                adPlatformName = "pubmatic";
                break;
            case 2:
                adPlatformName = "pubnative";
                break;
            case 3:
                adPlatformName = "mopub";
                break;
            case 4:
                adPlatformName = "admob";
                break;
            case 5:
                adPlatformName = "smaato";
                break;
            case 6:
                adPlatformName = "pangle";
                break;
            case 7:
                adPlatformName = "iron";
                break;
            case 8:
                adPlatformName = "adcolony";
                break;
            case 9:
                adPlatformName = "applovin";
                break;
            case 10:
                adPlatformName = "unityads";
                break;
            case 11:
                adPlatformName = "facebook";
                break;
            case 12:
                adPlatformName = "Vungle";
                break;
            case 13:
                adPlatformName = "inMobi";
                break;
            case 14:
                adPlatformName = "mintegral";
                break;
            case 15:
                adPlatformName = "tapjoy";
                break;
            case 16:
                adPlatformName = "chartboost";
                break;
            case 17:
                adPlatformName = "fyber";
                break;
            case 19:
                adPlatformName = "bigo";
                break;
            case 20:
                adPlatformName = "max";
                break;
            case 21:
                adPlatformName = "line";
                break;
            case 22:
                adPlatformName = "tradplus";
                break;
            case 23:
                adPlatformName = "HiSavana";
                break;
            case 24:
                adPlatformName = "helium";
                break;
            case 25:
                adPlatformName = "MyTarget";
                break;
            case 26:
                adPlatformName = "topon";
                break;
            case 28:
                adPlatformName = "A4G";
                break;
            case 29:
                adPlatformName = "GoogleAdManager";
                break;
            case 30:
                adPlatformName = "kwai";
                break;
            case 31:
                adPlatformName = "startio";
                break;
            case 32:
                adPlatformName = "RekLamup";
                break;
            // Adding a network means adding a case above; each id can appear only once, because
            // Java rejects duplicate case labels at compile time.
            default:
                break;
        }

        return adPlatformName;
    }
}
