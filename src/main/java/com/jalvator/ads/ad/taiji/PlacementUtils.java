/*
 * Helpers for building per-placement keys and normalising ad labels. The placement id is the ad
 * app id from the request header parameters, network names are collapsed to one lowercase name per
 * network, and numeric ad types become display names.
 */
package com.jalvator.ads.ad.taiji;

import android.text.TextUtils;

import com.jalvator.ads.ad.model.AdHeadParam;
import com.jalvator.ads.optNet.OptRequestHeaderMgr;

public class PlacementUtils {

    /**
     * Returns null when the header parameters are not set yet, and callers then concatenate that
     * null into their keys.
     */
    public static String getPlacementId() {
        AdHeadParam headParam = OptRequestHeaderMgr.getInstance().getHeadParam();
        if (headParam == null) return null;
        return headParam.getAdAppId();
    }

    // 渠道归一化处理
    public static String normalizeNetworkName(String adnetworkName){
        // Matching is a case-insensitive substring test tried in this order, so the first network
        // found wins; e.g. "Facebook_static" becomes "facebook". Null, empty and unmatched names
        // are returned unchanged, with their original casing.
        if (adnetworkName == null || TextUtils.isEmpty(adnetworkName)) {
            return adnetworkName;
        } else if (adnetworkName.toLowerCase().contains("facebook")) {
            // 合并 Facebook, Facebook_static, ...
            return "facebook";
        } else if (adnetworkName.toLowerCase().contains("applovin")) {
            // 合并 Applovin, Applovin_static, ...
            return "applovin";
        } else if (adnetworkName.toLowerCase().contains("admob")) {
            // 合并 admob, Admob_static, ...
            return "admob";
        } else if (adnetworkName.toLowerCase().contains("pangle")) {
            return "pangle";
        } else if (adnetworkName.toLowerCase().contains("mopub")) {
            return "mopub";
        }
        return adnetworkName;
    }

    /**
     * 根据AD类型转换成对应的字符串
     */
    public static String getAdTypeName(int type) {
        String adType = null;
        // Types 1 to 8 have names; any other value, including 0 or negatives, returns null.
        switch (type) {
            case 1: {
                adType = "Banner";
                break;
            }
            case 2: {
                adType = "Interstitial";
                break;
            }
            case 3: {
                adType = "Native";
                break;
            }
            case 4: {
                adType = "Rewarded Video";
                break;
            }
            case 5: {
                adType = "Splash";
                break;
            }
            case 6: {
                adType = "Rewarded_Interstitial";
                break;
            }
            case 7: {
                adType = "Mix";
                break;
            }
            case 8: {
                adType = "Rectangle banner";
                break;
            }
            default: {
                adType = null;
            }
        }
        return adType;
    }

}
