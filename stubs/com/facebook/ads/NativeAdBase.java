// Stand-in for Meta Audience Network (com.facebook.ads), not the real SDK: written from the calls
// the Facebook adapter in com.jalvator.ads makes. No network traffic.
package com.facebook.ads;

import android.content.Context;

import com.standin.ads.StandInAd;

/**
 * Native ad (full or banner-style). The adapter never registers a view for it, so only the load
 * callbacks come: media downloaded, then loaded.
 */
public abstract class NativeAdBase implements Ad {

    private final String placementId;

    protected NativeAdBase(Context context, String placementId) {
        this.placementId = placementId;
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder();
    }

    public void loadAd(NativeLoadAdConfig config) {
        NativeAdListener listener = config.listener;
        StandInAd.later(() -> {
            if (StandInAd.fills(placementId)) {
                listener.onMediaDownloaded(this);
                listener.onAdLoaded(this);
            } else {
                listener.onError(this, AdError.NO_FILL);
            }
        });
    }

    /** No view is registered in the stand-in, so there is nothing to unregister. */
    public void unregisterView() {
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    /** Nothing is held, so nothing to release. */
    @Override
    public void destroy() {
    }

    public static final class NativeAdLoadConfigBuilder {
        private NativeAdListener listener;

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        /** The winning bid's payload; the stand-in serves its own ad for the placement. */
        public NativeAdLoadConfigBuilder withBid(String bidPayload) {
            return this;
        }

        public NativeLoadAdConfig build() {
            return new NativeLoadAdConfig(listener);
        }
    }

    public static final class NativeLoadAdConfig {
        private final NativeAdListener listener;

        private NativeLoadAdConfig(NativeAdListener listener) {
            this.listener = listener;
        }
    }
}
