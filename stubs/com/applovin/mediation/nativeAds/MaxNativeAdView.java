// Stand-in for AppLovin MAX's native ad view, not the real one: a plain stand-in ad that reports its
// click and, once on screen, its impression.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.widget.FrameLayout;

import com.standin.ads.StandInAd;

public class MaxNativeAdView extends FrameLayout {

    private Runnable onImpression;

    MaxNativeAdView(Context context, String label, Runnable onClick, Runnable onImpression) {
        super(context);
        this.onImpression = onImpression;
        addView(StandInAd.adView(context, label, onClick));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (onImpression != null) {
            Runnable impression = onImpression;
            onImpression = null;
            impression.run();
        }
    }

    void release() {
        onImpression = null;
        removeAllViews();
    }
}
