package com.jalvator.ads.ad;

/**
 * A process-wide mutable tag. It stays empty until something assigns it.
 */
public class AdAssistApi {
    /*** Assist sdk tag ***/
    public static String sdkTag = "";
}
