/*
 * Static helpers shared by the AdMob adapters: a factory for request builders, a cached uppercase
 * MD5 hash of the device's Android ID, and conversion of an AdMob paid value into the AdPaid
 * model.
 */
package com.jalvator.ads.adapter.admob;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.jalvator.ads.ad.model.AdPaid;
import com.jalvator.ads.admanager.log.AdLog;

import java.math.BigDecimal;
import java.security.MessageDigest;

public class AdMobPlatform {
    /**
     * Cache for getHashedAndroidId; it is filled once per process unless it stays null or empty,
     * in which case every call tries again.
     */
    private static String hashedDeviceId;

    public static AdRequest.Builder createRequestBuilder(Context context){
        return new AdRequest.Builder();
    }

    public static String getHashedAndroidId(Context context) {
        try {
            if (TextUtils.isEmpty(hashedDeviceId)) {
                String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
                // A null Android ID makes md5 throw on getBytes; the Throwable is caught and the
                // cache is left as it was.
                hashedDeviceId = md5(androidId).toUpperCase();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return hashedDeviceId;
    }

    private static String md5(String content) {
        MessageDigest mdEnc = null;
        try {
            mdEnc = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            //No such algorithm exception
            System.out.println(e.getMessage());
            return "";
        }
        // Converts the text to bytes with the platform default charset.
        byte[] array = mdEnc.digest(content.getBytes());
        StringBuilder hexString = new StringBuilder(2 * array.length);
        for (byte b : array) {
            // Masking with 255 turns a signed byte into 0 to 255: byte -1 gives 255, written "ff",
            // and byte 10 gives 10, padded to "0a", so every byte yields exactly two lowercase hex
            // digits.
            int i = b & 255;
            if (i >> 4 == 0) {   // < 0x10
                hexString.append("0");
                hexString.append(Integer.toHexString(i));
            } else {
                hexString.append(Integer.toHexString(i));
            }
        }
        return hexString.toString();
    }

    public static AdPaid toAdPaid(int platformId, AdValue adValue) {
        int precisionType = adValue.getPrecisionType();
        long valueMicros = adValue.getValueMicros();
        String currencyCode = adValue.getCurrencyCode();
        AdLog.e("AdSDKLog", "precisionType:" + precisionType + "|valueMicros:" + valueMicros + "|currencyCode:" + currencyCode);
        int precision = 0;
        // Maps AdMob's precision type to the SDK's precision value.
        switch (precisionType) {
            case 1:
                precision = 2;
                break;
            case 2:
                precision = 3;
                break;
            case 3:
                precision = 1;
                break;
            default:
                precision = 0;
        }
        // Divides the micro value by 1000, rounded to three decimals.
        BigDecimal bigDecimal = new BigDecimal(valueMicros);
        // The micro value is a whole number, so three decimals hold the quotient exactly and
        // rounding never changes it: 12345678 gives 12345.678, and 1 gives 0.001.
        BigDecimal result = bigDecimal.divide(new BigDecimal(1000), 3, BigDecimal.ROUND_HALF_UP);
        return new AdPaid(result.doubleValue(), currencyCode, precision, "admob", platformId);
    }
}
