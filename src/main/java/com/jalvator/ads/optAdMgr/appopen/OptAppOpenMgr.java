/*
 * Per-placement entry point for app-open ads that joins the shared loader and cache singletons.
 * load passes the request to the loader manager, which fills the cache. show takes a valid bean
 * from the cache, shows it and then removes it. isReady asks the loader manager, while getAdInfo
 * looks into the cache without taking anything out, so the two can disagree about whether an ad is
 * available.
 */
package com.jalvator.ads.optAdMgr.appopen;

import android.app.Activity;

import com.jalvator.ads.ad.statistics.AdEventUtil;
import com.jalvator.ads.admanager.AdsActivityLifecycleMonitor;
import com.jalvator.ads.optActualAd.ad.ActualAdAppOpen;
import com.jalvator.ads.optAdApi.bean.OptAdError;
import com.jalvator.ads.optAdApi.bean.OptAdErrorEnum;
import com.jalvator.ads.optAdApi.bean.OptAdInfo;
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;
import com.jalvator.ads.optAdApi.listener.OptAdShowListener;
import com.jalvator.ads.optBean.biz.cache.AppOpenCacheBean;
import com.jalvator.ads.optBean.biz.cache.BaseCacheBean;

public class OptAppOpenMgr {

    private String placeId;
    private AppOpenCacheBean cacheBean;

    public OptAppOpenMgr(String placeId) {
        this.placeId = placeId;
        // Calling both getInstance methods creates the singletons as soon as the manager is built;
        // the returned instances are not kept.
        OptAppOpenLoaderMgr.getInstance();
        OptAppOpenCacheMgr.getInstance();
    }



    public void load(boolean preload, OptAdLoadListener listener){

        OptAppOpenLoaderMgr.getInstance().loadAd(placeId, preload, listener);
    }

    public void recordEvent(String scene) {
        AdEventUtil.reportAdShouldShow(placeId, scene, 5);
    }

    public void show(Activity activity, String scene, OptAdShowListener listener) {

        // The cacheBean field is overwritten on every call. A null result means no valid cached
        // ad, which leads to ERROR_SHOW_ERROR_NO_AD.
        cacheBean = OptAppOpenCacheMgr.getInstance().getValidBean(placeId);
        if (cacheBean != null){
            if(cacheBean.getAdInfo()!=null){
                // When a blocked platform is refused in the background, the method returns before
                // removeBean, so the bean stays cached and a later show in the foreground can
                // still use it.
                int platformId = cacheBean.getAdInfo().getPlatformId();
                // platforms 4 and 6 cannot be shown while the app is in the background
                if((platformId==4||platformId==6)
                        &&!AdsActivityLifecycleMonitor.getInstance().isInForeground()){
                    if (listener != null){
                        listener.onAdShowFailed(null, new OptAdError(OptAdErrorEnum.ERROR_SHOW_ERROR_BACKGROUND_SHOW.getCode(), 0, OptAdErrorEnum.ERROR_SHOW_ERROR_BACKGROUND_SHOW.getMsg()));
                    }
                    return;
                }
            }
            cacheBean.showAd(activity, scene, listener);
            // The bean is removed as soon as showAd returns, whatever the show outcome, so a
            // second show call gets another bean or fails with no ad.
            OptAppOpenCacheMgr.getInstance().removeBean(cacheBean);
        }else {
            if (listener != null){
                listener.onAdShowFailed(null, new OptAdError(OptAdErrorEnum.ERROR_SHOW_ERROR_NO_AD.getCode(), 0, OptAdErrorEnum.ERROR_SHOW_ERROR_NO_AD.getMsg()));
            }
        }
    }

    /**
     * reqId is ignored. The method returns the info of whichever valid bean the cache gives for
     * the placement and leaves it cached; it returns null if there is none. The cast expects the
     * cached actual ad to be an ActualAdAppOpen.
     */
    public OptAdInfo getAdInfo(String reqId){
        BaseCacheBean bean = OptAppOpenCacheMgr.getInstance().getValidBean(placeId);
        if (bean != null && bean.getActualAd() != null){
            return ((ActualAdAppOpen)bean.getActualAd()).getOptAdInfo();
        }

        return null;
    }

    /**
     * Readiness comes from the loader's finished flag, not from the cache.
     */
    public boolean isReady() {
        return OptAppOpenLoaderMgr.getInstance().isLoaded(placeId);
    }
}
