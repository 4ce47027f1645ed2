package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.StandInFullScreenAd;

/**
 * Stand-in for the Google Mobile Ads SDK (not the real SDK), written from its callers: an
 * interstitial ad, loaded and shown as StandInFullScreenAd describes.
 */
public class InterstitialAd extends StandInFullScreenAd {

    protected InterstitialAd(String adUnitId) {
        super(adUnitId, "interstitial");
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        deliver(new InterstitialAd(adUnitId), callback);
    }

    public void show(Activity activity) {
        showOn(activity);
    }
}
