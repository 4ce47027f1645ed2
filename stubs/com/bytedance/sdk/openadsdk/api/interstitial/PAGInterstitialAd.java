// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk), not the real SDK: written from the
// calls the Pangle adapter in com.jalvator.ads makes. No network traffic.
package com.bytedance.sdk.openadsdk.api.interstitial;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.api.PangleAd;
import com.standin.ads.StandInAd;

/**
 * Interstitial ad: shown as the stand-in full-screen ad.
 */
public class PAGInterstitialAd extends PangleAd {

    private PAGInterstitialAdInteractionListener listener;

    private PAGInterstitialAd(String slotId) {
        super(slotId);
    }

    public static void loadAd(String slotId, PAGInterstitialRequest request, PAGInterstitialAdLoadListener listener) {
        load(new PAGInterstitialAd(slotId), listener);
    }

    public void setAdInteractionListener(PAGInterstitialAdInteractionListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        StandInAd.showFullScreen(activity, "Pangle interstitial " + slotId,
                () -> listener.onAdShowed(), () -> listener.onAdClicked(), () -> listener.onAdDismissed());
    }
}
