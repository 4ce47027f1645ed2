/*
 * Caches one app-open ad built on BaseCacheBean. The base constructor creates the ad through
 * createAd, and showAd later shows it and reports the show attempt with its scene.
 */
package com.jalvator.ads.optBean.biz.cache;

import android.app.Activity;
import android.content.Context;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.ad.statistics.AdEventUtil;
import com.jalvator.ads.admanager.listener.AdCacheBeanListener;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.optActualAd.ad.ActualAdAppOpen;
import com.jalvator.ads.optAdApi.listener.OptAdShowListener;

import java.util.UUID;

public class AppOpenCacheBean extends BaseCacheBean<ActualAdAppOpen> {
    public AppOpenCacheBean(Context context, long strategyId,
                            String country, String placementId,
                            OptAdInfoInner adInfo, UUID requestUuid, AdCacheBeanListener listener) {
        super(context, strategyId, country, placementId, adInfo, requestUuid, listener);
        AdLog.d("AppOpenCacheBean 加载开屏缓存 placementId = " + placementId);
    }

    @Override
    protected ActualAdAppOpen createAd(OptAdInfoInner adInfo) {
        // Runs from inside the base constructor, so it may use only its argument. The base event
        // listener passed in routes the ad's callbacks back to the cache listener.
        return new ActualAdAppOpen(adInfo.getPlatformId(), adInfo.getAdId(), 1, createEventListener());
    }

    /**
     * The scene is set on the ad before showing so the show carries it. The show report is sent
     * whether showAd returned true or false, with that result as its last argument.
     */
    public void showAd(Activity activity, String adScene, OptAdShowListener listener) {
        getActualAd().setCustomData(adScene);
        boolean result = getActualAd().showAd(activity, listener);
        AdEventUtil.reportManagerAdShow(strategyId, country, placementId, 5, uuid, adInfo, adScene, result);
    }

}
