package com.google.android.gms.ads.rewardedinterstitial;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.StandInFullScreenAd;

/**
 * Stand-in for the Google Mobile Ads SDK (not the real SDK), written from its callers: a rewarded
 * interstitial ad, loaded as StandInFullScreenAd describes (the app never shows one).
 */
public class RewardedInterstitialAd extends StandInFullScreenAd {

    private RewardedInterstitialAd(String adUnitId) {
        super(adUnitId, "rewarded interstitial");
    }

    public static void load(Context context, String adUnitId, AdRequest request,
                            RewardedInterstitialAdLoadCallback callback) {
        deliver(new RewardedInterstitialAd(adUnitId), callback);
    }
}
