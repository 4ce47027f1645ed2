package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;
import com.standin.ads.StandInAd;

/**
 * Stand-in for the Google Mobile Ads SDK (not the real SDK), written from its callers: loads native
 * ads. A load fills with one NativeAd unless StandInAd says the unit doesn't, in which case the ad
 * listener hears the no-fill error. The ad listener's other events come only from a native ad put
 * on screen, which no caller does.
 */
public class AdLoader {

    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        this.adUnitId = builder.adUnitId;
        this.nativeListener = builder.nativeListener;
        this.adListener = builder.adListener;
    }

    public void loadAd(AdRequest request) {
        StandInAd.later(() -> {
            if (StandInAd.fills(adUnitId)) {
                if (nativeListener != null) {
                    nativeListener.onNativeAdLoaded(new NativeAd(new ResponseInfo()));
                }
            } else if (adListener != null) {
                adListener.onAdFailedToLoad(LoadAdError.noFill());
            }
        });
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
