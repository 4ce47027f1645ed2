package com.jalvator.ads.ad.listener;

import com.jalvator.ads.ad.model.AdPaid;
import com.jalvator.ads.optActualAd.ad.ActualAd;

/**
 * Lifecycle callbacks for one ad; each one passes the ActualAd that raised it. Most identify the
 * ad by type, network id and ad id.
 */
public interface AdEventListener {

    void onAdExposure(int adnId, String adId, ActualAd baseAd);

    void onAdPaid(AdPaid adPaid, ActualAd baseAd);

    void onAdLoadFailed(int adType, int adnId, String adId, int errorCode, int subErrorCode, String errorMessage, ActualAd baseAd);

    void onAdShowFailed(int adType, int adnId, String adId, int errorCode, int subErrorCode, String errorMessage, ActualAd baseAd);

    void onAdShowProgress(int adType, int adnId, String adId, int status, ActualAd baseAd);

    /**
     * A load success that arrives when the ad is no longer waiting for its load result.
     */
    void onAdLoadedLate(int adType, int adnId, String adId, ActualAd baseAd);

    /**
     * 广告加载成功
     */
    void onAdLoaded(int adType, int adnId, String adId, ActualAd baseAd);

    void onAdClicked(int adType, int adnId, String adId, ActualAd baseAd);

    void onAdClosed(int adType, int adnId, String adId, ActualAd baseAd);

    void onAdShown(int adType, int adnId, String adId, ActualAd baseAd);
}
