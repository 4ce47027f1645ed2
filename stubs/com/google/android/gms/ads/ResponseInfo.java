package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK (not the real SDK), written from its callers: what a
 * loaded ad says about the network that served it; the stand-in serves every ad as AdMob.
 */
public class ResponseInfo {

    private final String mediationAdapterClassName;

    ResponseInfo() {
        this.mediationAdapterClassName = "com.google.ads.mediation.admob.AdMobAdapter";
    }

    public String getMediationAdapterClassName() {
        return mediationAdapterClassName;
    }
}
