// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk), not the real SDK: written from the
// calls the Pangle adapter in com.jalvator.ads makes.
package com.bytedance.sdk.openadsdk.api;

/**
 * Base of the load requests. The ad string is the bid response a server-side auction won; the
 * stand-in serves its own ad for the slot either way.
 */
public class PAGRequest {

    public void setAdString(String adString) {
    }
}
