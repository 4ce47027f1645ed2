package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.AdRequest;

/**
 * Stand-in for the Google Mobile Ads SDK (not the real SDK), written from its callers: an Ad
 * Manager request; the app sets nothing on it.
 */
public class AdManagerAdRequest extends AdRequest {

    private AdManagerAdRequest() {
        super(null);
    }

    public static class Builder {
        public AdManagerAdRequest build() {
            return new AdManagerAdRequest();
        }
    }
}
