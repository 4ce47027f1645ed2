package com.jalvator.ads.optAdMgr.nativead;

import android.view.ViewGroup;

import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;
import com.jalvator.ads.optAdApi.listener.OptAdRenderShowListener;
import com.jalvator.ads.optAdApi.renderview.IRenderView;
import com.jalvator.ads.optBean.biz.cache.NativeCacheBean;

/**
 * Per-placement entry point for native ads: it loads through the shared loader manager and
 * renders from the shared cache.
 */
public class OptNativeMgr {

    private final String placeId;

    public OptNativeMgr(String placeId) {
        this.placeId = placeId;
    }

    public void load(boolean preload, OptAdLoadListener listener) {
        OptNativeLoaderMgr.getInstance().loadAd(placeId, preload, listener);
    }

    /**
     * Renders the best cached ad into the container and returns it; null when nothing was
     * rendered. With none cached and showWhenReady, the listener waits for the next one
     * (onRenderReady).
     */
    public IRenderView show(ViewGroup container, String scene, boolean showWhenReady, OptAdRenderShowListener listener) {
        NativeCacheBean cacheBean = OptNativeCacheMgr.getInstance().getValidBean(placeId);
        if (cacheBean != null) {
            IRenderView view = cacheBean.showAd(container, scene, listener);
            OptNativeCacheMgr.getInstance().removeBean(cacheBean);
            return view;
        }
        if (showWhenReady) {
            OptNativeCacheMgr.getInstance().addWaitingListener(placeId, listener);
        }
        return null;
    }

    /**
     * A listener that no longer waits: the page it would render into went away.
     */
    public void stopWaiting(OptAdRenderShowListener listener) {
        OptNativeCacheMgr.getInstance().removeWaitingListener(placeId, listener);
    }
}
