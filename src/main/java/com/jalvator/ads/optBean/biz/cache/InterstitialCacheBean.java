/*
 * Caches one interstitial ad built on BaseCacheBean. The base constructor creates it through
 * createAd with the shared event listener. showAd sets custom data, shows the ad and reports
 * whether a view came back.
 */
package com.jalvator.ads.optBean.biz.cache;

import android.app.Activity;
import android.content.Context;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.ad.statistics.AdEventUtil;
import com.jalvator.ads.admanager.listener.AdCacheBeanListener;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.optActualAd.ad.ActualAdInterstitial;
import com.jalvator.ads.optAdApi.listener.OptAdShowListener;
import com.jalvator.ads.optAdApi.renderview.IRenderView;

import java.util.UUID;

public class InterstitialCacheBean extends BaseCacheBean<ActualAdInterstitial> {

    public InterstitialCacheBean(Context context,
                                 long strategyId,
                                 String country,
                                 String placementId,
                                 OptAdInfoInner adInfo,
                                 UUID requestUuid,
                                 AdCacheBeanListener listener) {
        super(context, strategyId, country, placementId, adInfo, requestUuid, listener);
        AdLog.d("InterstitialCacheBean 加载插页缓存 placementId = " + placementId);
    }

    @Override
    protected ActualAdInterstitial createAd(OptAdInfoInner adInfo) {
        // Runs from inside the base constructor, so it may use only its argument.
        // createEventListener routes the ad's callbacks back through the base bean.
        return new ActualAdInterstitial(adInfo.getPlatformId(), adInfo.getAdId(), createEventListener());
    }

    /**
     * neeRelease and the listener are passed unchanged to showInterstitial, and its result is
     * returned to the caller as the render view.
     */
    public IRenderView showAd(Activity activity, String customData, final boolean neeRelease, final OptAdShowListener listener) {
        getActualAd().setCustomData(customData);
        ActualAdInterstitial result = getActualAd().showInterstitial(activity, neeRelease, listener);
        // The show is reported as successful only when showInterstitial returned a non-null ad;
        // the report is sent in both cases.
        AdEventUtil.reportManagerAdShow(strategyId, country, placementId, 2, uuid, adInfo, customData, result != null);
        return result;
    }

}
