/*
 * Rewarded contract with loading only: load from an ad body into an AdsRewarded callback, then
 * release resources.
 */
package com.jalvator.ads.adapter.kwai.networks.adapter;

import com.jalvator.ads.optActualAd.impl.AdsRewarded;

public interface RewardedAdapter {
    void loadRewarded(String adBody, AdsRewarded kwaiRewarded);

    void destroy();
}
