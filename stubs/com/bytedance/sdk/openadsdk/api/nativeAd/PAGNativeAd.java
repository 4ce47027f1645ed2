// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk), not the real SDK: written from the
// calls the Pangle adapter in com.jalvator.ads makes. No network traffic.
package com.bytedance.sdk.openadsdk.api.nativeAd;

import com.bytedance.sdk.openadsdk.api.PangleAd;

/**
 * Native ad. The adapter never renders it, so the stand-in holds no view.
 */
public class PAGNativeAd extends PangleAd {

    private PAGNativeAd(String slotId) {
        super(slotId);
    }

    public static void loadAd(String slotId, PAGNativeRequest request, PAGNativeAdLoadListener listener) {
        load(new PAGNativeAd(slotId), listener);
    }
}
