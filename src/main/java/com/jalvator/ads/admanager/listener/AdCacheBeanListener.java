package com.jalvator.ads.admanager.listener;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.ad.model.AdPaid;
import com.jalvator.ads.optActualAd.ad.ActualAd;

/**
 * Callbacks for ad cache events. Most carry the ad type; onAdClicked and onAdPaid carry none, so
 * implementations must not depend on a type for them.
 */
public interface AdCacheBeanListener {

    void onCacheUpdate();

    void onCacheError(int adType, int errorCode, int subErrorCode, String errorMsg, String placementId);

    void onAdLoaded(int adType, OptAdInfoInner adInfo, ActualAd actualAd);


    /**
     * The show progress status a rewarded ad reports while it is shown.
     */
    void onAdShowProgress(int adType, OptAdInfoInner adInfo, ActualAd actualAd,int status);

    void onAdShowFailed(int adType, OptAdInfoInner adInfo, ActualAd actualAd, int errorCode, int subErrorCode, String errorMsg);

    void onAdLoadSuccess(int adType, String placementId, OptAdInfoInner adInfo, ActualAd actualAd);

    void onAdClicked(OptAdInfoInner adInfo, ActualAd actualAd);

    void onAdPaid(AdPaid adPaid, OptAdInfoInner adInfo, ActualAd actualAd);

    void onAdClosed(int adType, OptAdInfoInner adInfo, ActualAd actualAd);


    void onAdImpressed(int adType, OptAdInfoInner adInfo, ActualAd actualAd);
}
