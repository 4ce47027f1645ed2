/*
 * Static helpers shared by the adapter classes. getDeviceId hashes the device's ANDROID_ID with
 * MD5 into upper-case hex and caches it in a static field. newRequestBuilder hands out a fresh ad
 * request builder. toAdPaid turns an SDK AdValue and optional ResponseInfo into an AdPaid by
 * remapping the precision type, scaling the micros value and normalising the mediation network
 * name.
 */
package com.jalvator.ads.adapter.a4g;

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
import java.math.RoundingMode;
import java.security.MessageDigest;

public class A4GPlatform {
    /**
     * Cache for getDeviceId; it is recomputed on any call where it is still null or empty.
     */
    private static String hashedDeviceId;
    /**
     * Returns an empty string if MD5 is unavailable; the input is encoded with the platform's
     * default charset.
     */
    private static String md5Hex(String message) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            System.out.println(e.getMessage());
            return "";
        }
        byte[] hash = md.digest(message.getBytes());
        StringBuilder sb = new StringBuilder(2 * hash.length);
        for (byte b : hash) {
            int i = b & 0xFF;
            // Pads bytes below 16 to two digits, e.g. 0x0A gives "a" from toHexString and becomes
            // "0a", so the 16-byte digest always yields 32 characters.
            if (i >> 4 == 0) {
                sb.append("0").append(Integer.toHexString(i));
            } else {
                sb.append(Integer.toHexString(i));
            }
        }
        return sb.toString();
    }
    public static String getDeviceId(Context context) {
        try {
            if (TextUtils.isEmpty(hashedDeviceId)) {
                //To convert the given string to the MD5 hash
                hashedDeviceId = Settings.Secure.getString(
                        context.getContentResolver(), Settings.Secure.ANDROID_ID);
                // If ANDROID_ID is null, md5Hex throws on getBytes, the catch below prints it, and
                // null is returned with the cache left null.
                hashedDeviceId = md5Hex(hashedDeviceId).toUpperCase();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return hashedDeviceId;
    }
    public static AdManagerAdRequest.Builder newRequestBuilder(Context context) {
        return new AdManagerAdRequest.Builder();
    }

    public static AdPaid toAdPaid(int adType, AdValue responseAdValue, ResponseInfo adInfo) {
        int precision = responseAdValue.getPrecisionType();
        long valueMicros = responseAdValue.getValueMicros();
        String currencyCode = responseAdValue.getCurrencyCode();

        AdLog.e("AdSDKLog", "precisionType:" + precision + "|valueMicros:" + valueMicros + "|currencyCode:" + currencyCode);
        // Map the SDK's precision type to the values AdPaid expects
        switch (precision) {
            case AdValue.PRECISION_ESTIMATED:
                precision = 2;
                break;
            case AdValue.PRECISION_PUBLISHER_PROVIDED:
                precision = 3;
                break;
            case AdValue.PRECISION_PRECISE:
                precision = 1;
                break;
            default:
                precision = 0;
                break;
        }

        // Micros are divided by 1000 and kept to three decimals with half-up rounding, e.g.
        // 1234567 micros gives 1234.567 and 1500 gives 1.500.
        BigDecimal bigDecimal = new BigDecimal(valueMicros);
        BigDecimal paidValue = bigDecimal.divide(new BigDecimal(1000), 3, RoundingMode.HALF_UP);

        String adSource = "";

        // Without response info the ad source stays an empty string; otherwise the adapter class
        // name is normalised by PlacementUtils.
        if (adInfo != null) {
            adSource = PlacementUtils.normalizeNetworkName(adInfo.getMediationAdapterClassName());
        }

        return new AdPaid(paidValue.doubleValue(), currencyCode, precision, adSource, adType);
    }
}
