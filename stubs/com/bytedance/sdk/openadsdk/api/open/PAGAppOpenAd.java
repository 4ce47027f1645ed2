// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk), not the real SDK: written from the
// calls the Pangle adapter in com.jalvator.ads makes. No network traffic.
package com.bytedance.sdk.openadsdk.api.open;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.api.PangleAd;
import com.standin.ads.StandInAd;

/**
 * App-open ad: shown as the stand-in full-screen ad.
 */
public class PAGAppOpenAd extends PangleAd {

    private PAGAppOpenAdInteractionListener listener;

    private PAGAppOpenAd(String slotId) {
        super(slotId);
    }

    public static void loadAd(String slotId, PAGAppOpenRequest request, PAGAppOpenAdLoadListener listener) {
        load(new PAGAppOpenAd(slotId), listener);
    }

    public void setAdInteractionListener(PAGAppOpenAdInteractionListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        StandInAd.showFullScreen(activity, "Pangle app open " + slotId,
                () -> listener.onAdShowed(), () -> listener.onAdClicked(), () -> listener.onAdDismissed());
    }
}
