/*
 * Interstitial contract: load from an ad body and report to an AdsInterstitial, later show on an
 * Activity with a boolean result, then release resources.
 */
package com.jalvator.ads.adapter.kwai.networks.adapter;

import android.app.Activity;

import com.jalvator.ads.optActualAd.impl.AdsInterstitial;

public interface InterstitialAdapter {
    void loadInterstitial(String adBody, AdsInterstitial kwaiInterstitial);

    boolean showInterstitial(Activity activity);

    void destroy();
}
