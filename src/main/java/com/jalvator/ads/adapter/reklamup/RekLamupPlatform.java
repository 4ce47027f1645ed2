/*
 * Static helpers for the RekLamup ad adapters. createRequestBuilder hands out a fresh Ad Manager
 * request builder, and buildPaidInfo converts an AdValue and its response info into an AdPaid.
 * getDeviceId derives an upper-case MD5 hex id from ANDROID_ID and caches it in a static field.
 */
package com.jalvator.ads.adapter.reklamup;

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

public class RekLamupPlatform {
    /**
     * Filled by the first successful getDeviceId call; an empty or null value makes the next call
     * compute it again.
     */
    private static String cachedDeviceId;

    /**
     * Returns the lower-case hex MD5 of src, two characters per byte and 32 in all, or an empty
     * string if MD5 is unavailable.
     */
    private static String md5Hex(String src) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            System.out.println(e.getMessage());
            return "";
        }
        byte[] byteArray = md5.digest(src.getBytes());
        StringBuilder md5StrBuff = new StringBuilder(40);
        for (byte b : byteArray) {
            int c = b & 0xFF;
            // Bytes below 16 give only one hex digit, so a leading zero is added: 0x0A becomes
            // "0a" rather than "a".
            if (c >> 4 == 0) {
                md5StrBuff.append("0");
                md5StrBuff.append(Integer.toHexString(c));
            } else {
                md5StrBuff.append(Integer.toHexString(c));
            }
        }

        return md5StrBuff.toString();
    }

    /**
     * Any throwable, such as a null ANDROID_ID reaching md5Hex, is printed, and the current cache
     * is returned, which is null after a first failure.
     */
    public static String getDeviceId(Context context) {
        try {
            if (TextUtils.isEmpty(cachedDeviceId)) {
                cachedDeviceId = md5Hex(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)).toUpperCase();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return cachedDeviceId;
    }


    public static AdManagerAdRequest.Builder createRequestBuilder(Context context) {
        return new AdManagerAdRequest.Builder();
    }


    /**
     * adFormat is passed through unchanged; the adapters pass 1 for the banner, 2 for the
     * interstitial, 3 for native and 4 for rewarded.
     */
    public static AdPaid buildPaidInfo(int adFormat, AdValue adValue, ResponseInfo responseInfo) {
        int precisionType = adValue.getPrecisionType();
        long valueMicros = adValue.getValueMicros();
        String currencyCode = adValue.getCurrencyCode();
        AdLog.e("AdSDKLog", "precisionType:"+precisionType+"|valueMicros:"+valueMicros+"|currencyCode:"+currencyCode);
        // Translate the AdMob precision type into the SDK's own precision codes
        int mPrecisionType;
        // PRECISE maps to 1, ESTIMATED to 2 and PUBLISHER_PROVIDED to 3; UNKNOWN or any unlisted
        // value maps to 0.
        switch (precisionType) {
            case AdValue.PrecisionType.ESTIMATED:
                mPrecisionType = 2;
                break;
            case AdValue.PrecisionType.PUBLISHER_PROVIDED:
                mPrecisionType = 3;
                break;
            case AdValue.PrecisionType.PRECISE:
                mPrecisionType = 1;
                break;
            case AdValue.PrecisionType.UNKNOWN:
            default:
                mPrecisionType = 0;
                break;
        }
        BigDecimal bigDecimal = new BigDecimal(valueMicros);
        // Divides the micros value by 1000 to three places, rounding half-up: 1234567 gives
        // 1234.567. Because the input is a whole number, the division is exact.
        BigDecimal paidValue = bigDecimal.divide(new BigDecimal(1000),3, BigDecimal.ROUND_HALF_UP);
        String source = "";
        // Without response info, the source stays an empty string.
        if(responseInfo != null) {
            source = PlacementUtils.normalizeNetworkName(responseInfo.getMediationAdapterClassName());
        }
        return new AdPaid(paidValue.doubleValue(), currencyCode, mPrecisionType, source, adFormat);
    }
}
