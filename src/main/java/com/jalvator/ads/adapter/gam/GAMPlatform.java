/*
 * Static helpers shared by the GAM adapters. They provide a cached device id derived from
 * ANDROID_ID and the request builder used by the interstitial and rewarded loads. They also
 * provide buildAdPaid, which turns an SDK AdValue and the ad's response info into the AdPaid that
 * each paid listener reports.
 */
package com.jalvator.ads.adapter.gam;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.jalvator.ads.ad.model.AdPaid;
import com.jalvator.ads.ad.taiji.PlacementUtils;
import com.jalvator.ads.admanager.log.AdLog;

import java.math.BigDecimal;
import java.security.MessageDigest;

public class GAMPlatform {
    /**
     * Cached upper-case MD5 hex of ANDROID_ID. It is computed on the first call that finds it
     * empty and reused after that.
     */
    private static String deviceId;

    /**
     * Hex-encodes the MD5 of src's bytes in the default charset. Each byte is masked to 0-255 and
     * padded with a leading zero below 16, so byte 10 gives 0a. It returns an empty string if MD5
     * is unavailable.
     */
    private static String md5Hex(String src) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            System.out.println(e.getMessage());
            return "";
        }
        byte[] digest = md.digest(src.getBytes());
        StringBuilder hashString = new StringBuilder(40);
        for (byte b : digest) {
            int i = (b & 0xFF);
            if (i >> 4 == 0) {
                hashString.append("0").append(Integer.toHexString(i));
            } else {
                hashString.append(Integer.toHexString(i));
            }
        }
        return hashString.toString();
    }

    public static String getDeviceId(Context context) {
        try {
            // Any throwable, such as a null ANDROID_ID reaching md5Hex, is printed and leaves
            // deviceId unchanged, so the method can return null.
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = md5Hex(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)).toUpperCase();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    /**
     * Returns a new builder with no extra settings on each call.
     */
    public static AdManagerAdRequest.Builder newRequestBuilder(Context context) {
        return new AdManagerAdRequest.Builder();
    }

    public static AdPaid buildAdPaid(int adPlatformId, AdValue adValue, ResponseInfo responseInfo) {
        int adPrecisionType = adValue.getPrecisionType();
        long micros = adValue.getValueMicros();
        String currencyCode = adValue.getCurrencyCode();
        AdLog.e("AdSDKLog", "precisionType:" + adPrecisionType + "|valueMicros:" + micros + "|currencyCode:" + currencyCode);
        int precisionValue = 0;
        // Maps the SDK precision constants to the numbers AdPaid carries: precise 1, estimated 2,
        // publisher-provided 3, and anything else 0.
        switch (adPrecisionType) {
            case AdValue.PRECISION_ESTIMATED:
                precisionValue = 2;
                break;
            case AdValue.PRECISION_PUBLISHER_PROVIDED:
                precisionValue = 3;
                break;
            case AdValue.PRECISION_PRECISE:
                precisionValue = 1;
                break;
            default:
                precisionValue = 0;
                break;
        }

        BigDecimal bigDecimal = new BigDecimal(micros);
        // micros divided by 1000, kept to three decimal places
        // Example: 1,234,567 micros gives 1234.567, and 1,500 micros gives 1.500. Whole micros
        // divided by 1000 are always exact at three places, so the rounding mode never takes
        // effect.
        BigDecimal adPaidValue = bigDecimal.divide(new BigDecimal(1000), 3, BigDecimal.ROUND_HALF_UP);
        // The network name stays empty without response info. Otherwise it is the adapter class
        // name normalized by PlacementUtils.
        String adNetwork = "";
        if (responseInfo != null) {
            String mediationAdapterClassName = responseInfo.getMediationAdapterClassName();
            adNetwork = PlacementUtils.normalizeNetworkName(mediationAdapterClassName);
        }
        return new AdPaid(adPaidValue.doubleValue(), currencyCode, precisionValue, adNetwork, adPlatformId);
    }
}
