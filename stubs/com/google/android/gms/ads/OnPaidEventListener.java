package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK (not the real SDK), written from its callers: hears the
 * revenue of an ad, once per impression.
 */
public interface OnPaidEventListener {

    void onPaidEvent(AdValue adValue);
}
