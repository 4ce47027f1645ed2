package com.jalvator.ads.admanager.listener;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.ad.model.AdPaid;
import com.jalvator.ads.optActualAd.ad.ActualAd;

/**
 * Callbacks for ad cache events. Pool-scoped events carry poolType; onAdClicked and onAdPaid carry
 * none, so implementations must not depend on a pool for them.
 */
public interface AdCacheBeanListener {

    void onCacheUpdate();

    void onCacheError(int poolType, int adPosition, int adType, String instanceId, String tarPlacementId);

    void onAdLoaded(int poolType, OptAdInfoInner adInfo, ActualAd actualAd);


    /**
     * Same event as onAdLoaded, plus the number of ads available in the pool at that moment.
     */
    void onAdLoadedWithCount(int poolType, OptAdInfoInner adInfo, ActualAd actualAd,int poolAvaliableCount);

    void onAdLoadFailed(int poolType, OptAdInfoInner adInfo, ActualAd actualAd, int poolCount, int code, String msg);

    void onAdRequested(int poolType, String adnPlacementId, OptAdInfoInner adInfo, ActualAd actualAd);

    void onAdClicked(OptAdInfoInner adInfo, ActualAd actualAd);

    void onAdPaid(AdPaid adPaid, OptAdInfoInner adInfo, ActualAd actualAd);

    void onAdClosed(int poolType, OptAdInfoInner adInfo, ActualAd actualAd);


    void onAdImpressed(int poolType, OptAdInfoInner adInfo, ActualAd actualAd);
}
