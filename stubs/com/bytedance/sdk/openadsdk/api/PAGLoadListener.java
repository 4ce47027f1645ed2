// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk), not the real SDK: written from the
// calls the Pangle adapter in com.jalvator.ads makes.
package com.bytedance.sdk.openadsdk.api;

/**
 * Load result of one ad format.
 */
public interface PAGLoadListener<T> {

    void onAdLoaded(T ad);

    void onError(int code, String message);
}
