// Stand-in for Meta Audience Network (com.facebook.ads), not the real SDK: written from the calls
// the Facebook adapter in com.jalvator.ads makes. No network traffic.
package com.facebook.ads;

import android.app.Activity;
import android.content.Context;

import com.standin.ads.ResumedActivity;
import com.standin.ads.StandInAd;

/**
 * Interstitial ad: shown as the stand-in full-screen ad over the Context it was made with when that
 * is an Activity, else over the activity on screen.
 */
public class InterstitialAd implements Ad {

    private final Context context;
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        listener = config.listener;
        StandInAd.later(() -> {
            if (StandInAd.fills(placementId)) {
                loaded = true;
                listener.onAdLoaded(this);
            } else {
                listener.onError(this, AdError.NO_FILL);
            }
        });
    }

    /**
     * False when no ad is loaded; an ad can be shown once.
     */
    public boolean show() {
        if (!loaded) {
            return false;
        }
        Activity activity = context instanceof Activity ? (Activity) context : ResumedActivity.get();
        if (activity == null) {
            StandInAd.later(() -> listener.onError(this,
                    new AdError(2001, "Internal Error: no activity on screen to show the interstitial")));
            return false;
        }
        loaded = false;
        StandInAd.showFullScreen(activity, "Audience Network interstitial " + placementId,
                () -> {
                    listener.onInterstitialDisplayed(this);
                    listener.onLoggingImpression(this);
                },
                () -> listener.onAdClicked(this),
                () -> listener.onInterstitialDismissed(this));
        return true;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public void destroy() {
        loaded = false;
    }

    public static final class InterstitialAdLoadConfigBuilder {
        private InterstitialAdListener listener;

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        /** The winning bid's payload; the stand-in serves its own ad for the placement. */
        public InterstitialAdLoadConfigBuilder withBid(String bidPayload) {
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(listener);
        }
    }

    public static final class InterstitialLoadAdConfig {
        private final InterstitialAdListener listener;

        private InterstitialLoadAdConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }
}
