// Stand-in for AppLovin MAX's native ad loader, not the real one: written from the MAX adapter's calls.
package com.applovin.mediation.nativeAds;

import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.standin.ads.StandInAd;

import java.util.HashMap;
import java.util.Map;

public class MaxNativeAdLoader {

    private final String adUnitId;
    private final Context context;
    private MaxNativeAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private final Map<MaxAd, MaxNativeAdView> views = new HashMap<>();

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
        this.context = context;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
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

    /**
     * Loads one native ad, delivered with its view; the view pays the revenue once on screen.
     */
    public void loadAd() {
        StandInAd.later(() -> {
            if (listener == null) {
                return;
            }
            if (!StandInAd.fills(adUnitId)) {
                listener.onNativeAdLoadFailed(adUnitId, new MaxError(MaxError.NO_FILL, "No Fill"));
                return;
            }
            MaxAd ad = new MaxAd(adUnitId);
            MaxNativeAdView view = new MaxNativeAdView(context, "MAX native " + adUnitId,
                    () -> {
                        if (listener != null) {
                            listener.onNativeAdClicked(ad);
                        }
                    },
                    () -> {
                        if (revenueListener != null) {
                            revenueListener.onAdRevenuePaid(ad);
                        }
                    });
            views.put(ad, view);
            listener.onNativeAdLoaded(view, ad);
        });
    }

    public void destroy(MaxAd ad) {
        MaxNativeAdView view = views.remove(ad);
        if (view != null) {
            view.release();
        }
    }

    /** Releases the loader: its listeners and every view it still holds. */
    public void destroy() {
        listener = null;
        revenueListener = null;
        for (MaxNativeAdView view : views.values()) {
            view.release();
        }
        views.clear();
    }
}
