// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk), not the real SDK: written from the
// calls the Pangle adapter in com.jalvator.ads makes. No network traffic.
package com.bytedance.sdk.openadsdk.api.reward;

import com.bytedance.sdk.openadsdk.api.PangleAd;

/**
 * Rewarded ad. The adapter only loads it and answers its auction, so it has no show here.
 */
public class PAGRewardedAd extends PangleAd {

    private PAGRewardedAd(String slotId) {
        super(slotId);
    }

    public static void loadAd(String slotId, PAGRewardedRequest request, PAGRewardedAdLoadListener listener) {
        load(new PAGRewardedAd(slotId), listener);
    }
}
