package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK (not the real SDK), written from its callers: the error a
 * failed load reports. The stand-in only fails for lack of fill.
 */
public class LoadAdError extends AdError {

    LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    // The SDK's ERROR_CODE_NO_FILL.
    static LoadAdError noFill() {
        return new LoadAdError(3, "No fill.", DOMAIN);
    }
}
