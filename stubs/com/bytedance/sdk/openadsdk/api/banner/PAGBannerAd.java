// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk), not the real SDK: written from the
// calls the Pangle adapter in com.jalvator.ads makes. No network traffic.
package com.bytedance.sdk.openadsdk.api.banner;

import com.bytedance.sdk.openadsdk.api.PangleAd;

/**
 * Banner ad. The adapter never asks for its view, so the stand-in banner holds none.
 */
public class PAGBannerAd extends PangleAd {

    private PAGBannerAd(String slotId) {
        super(slotId);
    }

    public static void loadAd(String slotId, PAGBannerRequest request, PAGBannerAdLoadListener listener) {
        load(new PAGBannerAd(slotId), listener);
    }

    /** Nothing is held, so nothing to release. */
    public void destroy() {
    }
}
