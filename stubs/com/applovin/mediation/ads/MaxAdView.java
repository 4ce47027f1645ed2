// Stand-in for AppLovin MAX's banner / MREC view, not the real one: written from the MAX adapter's
// calls. A load puts a plain stand-in ad in the view; its impression (the view on screen) pays the
// revenue.
package com.applovin.mediation.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.standin.ads.StandInAd;

public class MaxAdView extends FrameLayout {

    private final String adUnitId;
    private final MaxAdFormat adFormat;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd ad;
    private boolean impressionCounted;

    public MaxAdView(String adUnitId, MaxAdFormat adFormat, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        this.adFormat = adFormat;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * Extra parameters tune the real mediation's request and refresh; the stand-in has nothing to
     * tune.
     */
    public void setExtraParameter(String key, String value) {
    }

    public void loadAd() {
        StandInAd.later(() -> {
            if (listener == null) {
                return;
            }
            if (!StandInAd.fills(adUnitId)) {
                listener.onAdLoadFailed(adUnitId, new MaxError(MaxError.NO_FILL, "No Fill"));
                return;
            }
            MaxAd loaded = new MaxAd(adUnitId);
            ad = loaded;
            impressionCounted = false;
            removeAllViews();
            addView(StandInAd.adView(getContext(), "MAX " + adFormat + " " + adUnitId, () -> {
                if (listener != null) {
                    listener.onAdClicked(loaded);
                }
            }));
            listener.onAdLoaded(loaded);
            if (isAttachedToWindow()) {
                countImpression();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        countImpression();
    }

    private void countImpression() {
        if (ad != null && !impressionCounted) {
            impressionCounted = true;
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
        }
    }

    /**
     * The stand-in shows one ad per load and never refreshes it.
     */
    public void stopAutoRefresh() {
    }

    public void destroy() {
        removeAllViews();
        ad = null;
        listener = null;
        revenueListener = null;
    }
}
