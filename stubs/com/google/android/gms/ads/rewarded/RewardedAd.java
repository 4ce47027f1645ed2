package com.google.android.gms.ads.rewarded;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.StandInFullScreenAd;

/**
 * Stand-in for the Google Mobile Ads SDK (not the real SDK), written from its callers: a rewarded
 * ad, loaded as StandInFullScreenAd describes (the app never shows one).
 */
public class RewardedAd extends StandInFullScreenAd {

    private RewardedAd(String adUnitId) {
        super(adUnitId, "rewarded");
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        deliver(new RewardedAd(adUnitId), callback);
    }
}
