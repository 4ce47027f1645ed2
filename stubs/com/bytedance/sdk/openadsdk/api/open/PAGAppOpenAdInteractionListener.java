// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk), not the real SDK: written from the
// calls the Pangle adapter in com.jalvator.ads makes.
package com.bytedance.sdk.openadsdk.api.open;

public interface PAGAppOpenAdInteractionListener {

    void onAdShowed();

    void onAdClicked();

    void onAdDismissed();
}
