package com.jalvator.ads.ad.listener;

import com.jalvator.ads.ad.model.AdPaid;
import com.jalvator.ads.optActualAd.ad.ActualAd;

/**
 * Lifecycle callbacks for one ad; each one passes the ActualAd that raised it. Most identify the
 * ad by type, network id and request id.
 */
public interface AdEventListener {

    void onAdLoadFailed(int ignoredPlacementIndex, String placementId, ActualAd baseAd);

    void onAdPaid(AdPaid adPaid, ActualAd baseAd);

    /**
     * Here the ecpm arrives as an int, not as a double like the other price values.
     */
    void onAdBidFailed(int adnId, int ecpm, String requestId, int failedType, int reason, String reasonMessage, ActualAd baseAd);

    void onAdFailed(int adType, int adnId, String requestId, int adSource, int errorCode, String errorMessage, ActualAd baseAd);

    /**
     * 广告加载成功
     */
    void onAdLoaded(int adType, int adnId, String requestId, int forecastLevel, ActualAd baseAd);

    void onAdRequested(int adType, int adnId, String requestId, ActualAd baseAd);

    void onAdClosed(int adType, int adnId, String requestId, ActualAd baseAd);

    void onAdClicked(int adType, int adnId, String requestId, ActualAd baseAd);

    void onAdExpired(int adType, int adnId, String requestId, ActualAd baseAd);

    void onAdShown(int adType, int adnId, String requestId, ActualAd baseAd);
}
