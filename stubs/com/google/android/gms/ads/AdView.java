package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads SDK (not the real SDK), written from its callers: an AdMob
 * banner view, as BaseAdView describes.
 */
public final class AdView extends BaseAdView {

    public AdView(Context context) {
        super(context);
    }
}
