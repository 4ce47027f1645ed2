/*
 * Native-ad variant of the shared mix loader. It supplies the native cache manager singleton and
 * builds NativeCacheBean entries, while the base class runs the loading itself. load records the
 * preload flag and the listener before starting, and reset turns auto-load off before stopping.
 */
package com.jalvator.ads.optAdLoader.nativead;

import android.content.Context;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.admanager.listener.AdCacheBeanListener;
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;
import com.jalvator.ads.optAdLoader.BaseAdMixLoader;
import com.jalvator.ads.optAdLoader.IOptLoader;
import com.jalvator.ads.optAdMgr.nativead.OptNativeCacheMgr;
import com.jalvator.ads.optBean.biz.cache.NativeCacheBean;

/**
 * Native 加载器
 */
public class OptNativeMixLoader extends BaseAdMixLoader<NativeCacheBean, OptNativeCacheMgr> implements IOptLoader {

    public OptNativeMixLoader(String placementId) {
        super(placementId);
    }

    @Override
    public void load(boolean preload, OptAdLoadListener listener) {
        // Both fields are set before startLoad, so the load it starts works with this call's
        // values.
        this.autoLoad = preload;
        this.loadListener = listener;
        startLoad(false);
    }

    @Override
    protected OptNativeCacheMgr getCacheMgr() {
        return OptNativeCacheMgr.getInstance();
    }

    @Override
    protected NativeCacheBean createCacheBean(Context context, long strategyId, String country, String placementId, OptAdInfoInner adInfo, AdCacheBeanListener listener) {
        // Each bean gets the loader's current requestId, which ties it to the load that created
        // it.
        return new NativeCacheBean(context, strategyId, country, placementId, adInfo, this.requestId, listener);
    }

    @Override
    public void reset() {
        autoLoad = false;
        stopLoading();
    }
}
