package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.AdLoadCallback;

/**
 * Stand-in for the Google Mobile Ads SDK (not the real SDK), written from its callers: the result
 * of an Ad Manager interstitial load.
 */
public abstract class AdManagerInterstitialAdLoadCallback extends AdLoadCallback<AdManagerInterstitialAd> {
}
