/*
 * Interstitial loader on top of the shared mix loader: it hands the base class the interstitial
 * cache manager singleton and builds interstitial cache beans, while load and reset map the public
 * calls onto the inherited autoLoad, loadListener and startLoad.
 */
package com.jalvator.ads.optAdLoader.interstitial;

import android.content.Context;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.admanager.listener.AdCacheBeanListener;
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;
import com.jalvator.ads.optAdLoader.BaseAdMixLoader;
import com.jalvator.ads.optAdLoader.IOptLoader;
import com.jalvator.ads.optAdMgr.interstitial.OptInterstitialCacheMgr;
import com.jalvator.ads.optBean.biz.cache.InterstitialCacheBean;

/**
 * Interstitial 加载器
 */
public class OptInterstitialMixLoader extends BaseAdMixLoader implements IOptLoader {

    public OptInterstitialMixLoader(String placementId) {
        super(placementId);
    }

    @Override
    public boolean isLoadFinished() {
        return super.isLoadFinished();
    }

    /**
     * 从外部直接使用loader触发的加载
     */
    @Override
    public void load(boolean preload, OptAdLoadListener listener) {
        // preload is stored as autoLoad; the load itself always starts with startLoad(false),
        // whatever the caller passed.
        this.autoLoad = preload;
        this.loadListener = listener;
        startLoad(false);
    }

    @Override
    protected OptInterstitialCacheMgr getCacheMgr() {
        return OptInterstitialCacheMgr.getInstance();
    }

    @Override
    public void reset() {
        // Undoes the autoLoad flag that load may have set, then stops any load in progress.
        autoLoad = false;
        stopLoading();
    }

    @Override
    protected InterstitialCacheBean createCacheBean(Context context, long strategyId, String country, String placementId, OptAdInfoInner adInfo, AdCacheBeanListener listener) {
        // Passes this loader's requestId so the bean is tied to the request that built it.
        return new InterstitialCacheBean(context, strategyId, country, placementId, adInfo, this.requestId, listener);
    }
}
