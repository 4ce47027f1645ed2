package com.jalvator.ads.ad.listener;

/**
 * Adds a banner-specific failure callback, with a reason code and message, to the common ad
 * events.
 */
public interface AdBannerEventListener extends AdEventListener {

    void onBannerFailed(int reason, String reasonMessage);

}
