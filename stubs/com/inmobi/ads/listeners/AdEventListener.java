// Stand-in for the InMobi SDK (com.inmobi.ads, com.inmobi.sdk), not the real SDK: written from the
// calls the InMobi adapter in com.jalvator.ads makes.
package com.inmobi.ads.listeners;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;

import java.util.Map;

/**
 * Events common to the ad formats; override the ones wanted.
 */
public abstract class AdEventListener<T> {

    public void onAdFetchSuccessful(T ad, AdMetaInfo info) {
    }

    public void onAdFetchFailed(T ad, InMobiAdRequestStatus status) {
    }

    public void onAdLoadSucceeded(T ad, AdMetaInfo info) {
    }

    public void onAdLoadFailed(T ad, InMobiAdRequestStatus status) {
    }

    public void onAdClicked(T ad, Map<Object, Object> params) {
    }

    public void onAdDismissed(T ad) {
    }

    public void onRewardsUnlocked(T ad, Map<Object, Object> rewards) {
    }

    public void onUserLeftApplication(T ad) {
    }
}
