package com.jalvator.ads.ad.listener;

/**
 * Adds a banner-specific callback, raised with the platform id and ad id for every show after
 * the first (a refresh), to the common ad events.
 */
public interface AdBannerEventListener extends AdEventListener {

    void onBannerRefreshed(int adnId, String adId);

}
