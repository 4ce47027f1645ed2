// Stand-in for the InMobi SDK (com.inmobi.ads, com.inmobi.sdk), not the real SDK: written from the
// calls the InMobi adapter in com.jalvator.ads makes.
package com.inmobi.ads;

/**
 * Two-step load: preload fetches the ad and its bid (onAdFetchSuccessful / onAdFetchFailed),
 * load then makes it ready (onAdLoadSucceeded / onAdLoadFailed).
 */
public interface PreloadManager {

    void preload();

    void load();
}
