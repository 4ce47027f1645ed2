/*
 * Manages one interstitial loader per placement id. loadAd waits for the placement's controller
 * config to arrive asynchronously. It then reuses the stored loader, or creates one and stores it
 * in the shared map before loading. Config failure and a null controller both report
 * ERROR_LOAD_NO_CONFIG to the listener. release takes a placement's loader out of the map and
 * resets it, so the next loadAd builds a new loader from the current config.
 */
package com.jalvator.ads.optAdMgr.interstitial;

import android.content.Context;

import com.jalvator.ads.ad.data.ControllerData;
import com.jalvator.ads.optAdApi.bean.OptAdError;
import com.jalvator.ads.optAdApi.bean.OptAdErrorEnum;
import com.jalvator.ads.optAdApi.bean.OptStatus;
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;
import com.jalvator.ads.optAdLoader.IOptLoader;
import com.jalvator.ads.optAdLoader.interstitial.OptInterstitialMixLoader;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;
import com.jalvator.ads.optSdkMgr.OptAdConfigMgr;

import java.util.HashMap;
import java.util.Map;

public class OptInterstitialLoaderMgr {

    private volatile static OptInterstitialLoaderMgr instance;

    /**
     * Maps placement id to loader in a plain HashMap. It is written from the config callback and
     * from release, and getLoaders exposes it directly.
     */
    Map<String, IOptLoader> loaders = new HashMap<String, IOptLoader>();

    private OptInterstitialLoaderMgr(){}

    public static OptInterstitialLoaderMgr getInstance(){
        if (instance == null){
            synchronized (OptInterstitialLoaderMgr.class){
                if (instance == null){
                    instance = new OptInterstitialLoaderMgr();
                }
            }
        }

        return instance;
    }

    public void loadAd(final String placeId, final boolean preload, final OptAdLoadListener listener) {
        Context context = OptAdGlobalConfig.getInstance().getContext();
        OptAdConfigMgr.getInstance().requestControllerAsync(context, placeId, new OptAdConfigMgr.OnConfigReadyListener() {

            @Override
            public void onControllerReady(ControllerData controllerData) {
                // The stored loader is reused across calls, so every load for one placement after
                // the first goes through the same instance.
                IOptLoader loader = loaders.get(placeId);
                if (loader == null) {
                    // The controller is read again through getController rather than taken from
                    // the callback argument. A null controller means no loader is stored and the
                    // listener gets the no-config failure.
                    loader = createLoader(placeId);
                    if (loader != null) {
                        // 新加载器的话先放在列表中
                        loaders.put(placeId, loader);
                    } else {
                        if (listener != null) {
                            listener.onLoadFailed(OptStatus.STATUS_FAILED, null, new OptAdError(OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getCode(), 0, OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getMsg()));
                        }
                        return;
                    }
                }

                loader.load(preload, listener);
            }

            @Override
            public void onConfigFailed() {
                if (listener != null) {
                    listener.onLoadFailed(OptStatus.STATUS_FAILED, null, new OptAdError(OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getCode(), 0, OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getMsg()));
                }
            }
        });

    }

    public Map<String, IOptLoader> getLoaders() {
        return loaders;
    }

    /**
     * Removes the loader first so later loads cannot reach it, then resets it. A placement with no
     * loader is a no-op.
     */
    public void release(String placeId) {
        IOptLoader loader = loaders.remove(placeId);
        if (loader != null){
            loader.reset();
        }
    }

    private IOptLoader createLoader(String placeId) {
        IOptLoader loader = null;
        Context context = OptAdGlobalConfig.getInstance().getContext();
        ControllerData controllerData = OptAdConfigMgr.getInstance().getController(context, placeId);
        if (controllerData == null) {
            return null;
        }

        // Both branches build an OptInterstitialMixLoader, so the strategy mode does not change
        // the loader type.
        if (controllerData.getStrategyMode() == ControllerData.STRATEGY_MODE_MIX) {
            loader = new OptInterstitialMixLoader(placeId);
        } else {
            loader = new OptInterstitialMixLoader(placeId);
        }

        return loader;
    }


}
