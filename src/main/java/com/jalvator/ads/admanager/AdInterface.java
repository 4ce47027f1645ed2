package com.jalvator.ads.admanager;

import android.content.Context;
import android.os.Bundle;

import com.jalvator.ads.ad.model.AdPaid;

/**
 * Host-side hook stored through AdConfigManager.setAdInterface, through which the ad manager
 * drives the registered ad source.
 */
public interface AdInterface {

    String getAdSourceName(Context context);

    String getAdVersion(Context context);

    void setAdLimit(Context context, int limitTimeOut);

    void reportPaidEvent(Context context, AdPaid adPaid);

    void loadAd(String adUnitId);

    void loadAdWithParams(String adUnitId, Bundle bundle);

    /**
     * Sends an analytics event with parameters (waterfall errors, ad network events).
     */
    void logEvent(String eventName, Bundle params);

    /**
     * Sends an analytics event without parameters (user-value milestones).
     */
    void trackEvent(String eventName);
}
