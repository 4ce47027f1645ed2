/*
 * Per-placement entry point for interstitial ads. load passes the request to the shared loader
 * manager, and release discards that placement's loader. show pulls a valid bean from the shared
 * cache and returns the render view from showAd. The bean is then removed from the cache.
 * getAdInfo looks at the cached ad without consuming it.
 */
package com.jalvator.ads.optAdMgr.interstitial;

import android.app.Activity;

import com.jalvator.ads.ad.statistics.AdEventUtil;
import com.jalvator.ads.admanager.AdsActivityLifecycleMonitor;
import com.jalvator.ads.optActualAd.ad.ActualAdInterstitial;
import com.jalvator.ads.optAdApi.bean.OptAdError;
import com.jalvator.ads.optAdApi.bean.OptAdErrorEnum;
import com.jalvator.ads.optAdApi.bean.OptAdInfo;
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;
import com.jalvator.ads.optAdApi.listener.OptAdShowListener;
import com.jalvator.ads.optAdApi.renderview.IRenderView;
import com.jalvator.ads.optBean.biz.cache.BaseCacheBean;
import com.jalvator.ads.optBean.biz.cache.InterstitialCacheBean;

public class OptInterstitialMgr {

    private String placeId;
    private InterstitialCacheBean cacheBean;

    public OptInterstitialMgr(String placeId) {
        this.placeId = placeId;
        // Both singletons are created here when the manager is built; the returned references are
        // discarded.
        OptInterstitialLoaderMgr.getInstance();
        OptInterstitialCacheMgr.getInstance();
    }



    public void load(boolean preload, OptAdLoadListener listener){

        OptInterstitialLoaderMgr.getInstance().loadAd(placeId, preload, listener);
    }

    public void recordEvent(String scene) {
        AdEventUtil.reportAdShouldShow(placeId, scene, 2);
    }

    /**
     * Only the loader is reset; beans already in the cache for this placement stay there.
     */
    public void release(){
        OptInterstitialLoaderMgr.getInstance().release(placeId);
    }

    public IRenderView show(Activity activity, String scene, boolean preload, OptAdShowListener listener) {

        // The bean is stored in a field that each call overwrites. A null bean means no valid ad,
        // handled in the else branch.
        cacheBean = OptInterstitialCacheMgr.getInstance().getValidBean(placeId);
        if (cacheBean != null){
            if(cacheBean.getAdInfo()!=null) {
                // A background refusal returns null before removeBean, so the bean stays cached
                // for a later foreground show.
                int platformId = cacheBean.getAdInfo().getPlatformId();
                // platforms 4 and 6 cannot be shown while the app is in the background
                if ((platformId == 4 || platformId == 6)
                        && !AdsActivityLifecycleMonitor.getInstance().isInForeground()) {
                    if (listener != null) {
                        listener.onAdShowFailed(null, new OptAdError(OptAdErrorEnum.ERROR_SHOW_ERROR_BACKGROUND_SHOW.getCode(), 0, OptAdErrorEnum.ERROR_SHOW_ERROR_BACKGROUND_SHOW.getMsg()));
                    }
                    return null;
                }
            }
            // preload is passed through to the bean's showAd, and the view it returns becomes the
            // result.
            IRenderView view = cacheBean.showAd(activity, scene, preload, listener);
            // Removed whether showAd succeeded or not, so the same bean is never handed out twice
            // by this method.
            OptInterstitialCacheMgr.getInstance().removeBean(cacheBean);
            return view;
        }else {
            if (listener != null){
                listener.onAdShowFailed(null, new OptAdError(OptAdErrorEnum.ERROR_SHOW_ERROR_NO_AD.getCode(), 0, OptAdErrorEnum.ERROR_SHOW_ERROR_NO_AD.getMsg()));
            }
        }

        // Null is returned both when nothing is cached and after the no-ad failure has gone to the
        // listener.
        return null;
    }

    /**
     * reqId is unused. The cached actual ad is cast to ActualAdInterstitial; null is returned when
     * no valid bean or actual ad exists.
     */
    public OptAdInfo getAdInfo(String reqId){
        BaseCacheBean bean = OptInterstitialCacheMgr.getInstance().getValidBean(placeId);
        if (bean != null && bean.getActualAd() != null){
            return ((ActualAdInterstitial)bean.getActualAd()).getOptAdInfo();
        }

        return null;
    }
}
