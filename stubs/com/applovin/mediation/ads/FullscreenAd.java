// Part of the stand-in for AppLovin MAX, not the real SDK: what its full-screen ad objects share.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.standin.ads.StandInAd;

abstract class FullscreenAd {

    final String adUnitId;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    /**
     * The loaded ad until it is shown.
     */
    private MaxAd ad;

    FullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    void setAdListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * Extra parameters tune the real mediation's request; the stand-in has nothing to tune.
     */
    public void setExtraParameter(String key, String value) {
    }

    public void loadAd() {
        StandInAd.later(() -> {
            if (listener == null) {
                return;
            }
            if (StandInAd.fills(adUnitId)) {
                ad = new MaxAd(adUnitId);
                listener.onAdLoaded(ad);
            } else {
                listener.onAdLoadFailed(adUnitId, new MaxError(MaxError.NO_FILL, "No Fill"));
            }
        });
    }

    public boolean isReady() {
        return ad != null;
    }

    /**
     * Shows the loaded ad full screen over the activity; the impression (shown) also pays its
     * revenue. An ad shows once.
     */
    void show(Activity activity, String label) {
        MaxAd shown = ad;
        MaxAdListener showListener = listener;
        MaxAdRevenueListener paidListener = revenueListener;
        if (showListener == null) {
            return;
        }
        if (shown == null || activity == null) {
            MaxError error = shown == null ? new MaxError(-24, "Ad not ready")
                    : new MaxError(-5601, "Missing Activity");
            MaxAd failed = shown == null ? new MaxAd(adUnitId) : shown;
            StandInAd.later(() -> showListener.onAdDisplayFailed(failed, error));
            return;
        }
        ad = null;
        StandInAd.showFullScreen(activity, label + " " + adUnitId,
                () -> {
                    showListener.onAdDisplayed(shown);
                    if (paidListener != null) {
                        paidListener.onAdRevenuePaid(shown);
                    }
                },
                () -> showListener.onAdClicked(shown),
                () -> showListener.onAdHidden(shown));
    }

    public void destroy() {
        ad = null;
        listener = null;
        revenueListener = null;
    }
}
