/*
 * Converts an ad-format code to its display name: codes 1 to 8 each map to one name, and every
 * other int returns "unknown".
 */
package com.jalvator.ads.optAdApi.bean;

public class OptAdType {

    /**
     * Example: getAdTypeName(6) returns "RewardInterstitial", while getAdTypeName(9) reaches the
     * empty default and keeps the initial "unknown". The result is never null.
     */
    public static String getAdTypeName(int adType) {
        String adTypeName = "unknown";

        switch (adType) {
            case 1:
                adTypeName = "Banner";
                break;
            case 2:
                adTypeName = "Interstitial";
                break;
            case 3:
                adTypeName = "Native";
                break;
            case 4:
                adTypeName = "Reward";
                break;
            case 5:
                adTypeName = "Open";
                break;
            case 6:
                adTypeName = "RewardInterstitial";
                break;
            case 7:
                adTypeName = "Mix";
                break;
            case 8:
                adTypeName = "RectangleBanner";
                break;
            default:
                break;
        }
        return adTypeName;
    }
}
