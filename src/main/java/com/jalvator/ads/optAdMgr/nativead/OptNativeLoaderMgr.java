/*
 * Starts native ad loads per placement. loadAd first asks OptAdConfigMgr for the placement's
 * controller config, using the context held by OptAdGlobalConfig. On success it looks up or
 * creates an OptNativeMixLoader for that placement in the shared loaders map and passes the
 * preload flag and listener to it. On config failure it reports a no-config error straight to the
 * listener. getLoaders exposes the same map that loadAd fills.
 */
package com.jalvator.ads.optAdMgr.nativead;

import com.jalvator.ads.ad.data.ControllerData;
import com.jalvator.ads.optAdApi.bean.OptAdError;
import com.jalvator.ads.optAdApi.bean.OptAdErrorEnum;
import com.jalvator.ads.optAdApi.bean.OptStatus;
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;
import com.jalvator.ads.optAdLoader.IOptLoader;
import com.jalvator.ads.optAdLoader.nativead.OptNativeMixLoader;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;
import com.jalvator.ads.optSdkMgr.OptAdConfigMgr;

import java.util.HashMap;
import java.util.Map;

public class OptNativeLoaderMgr {

    private OptNativeLoaderMgr() {
    }

    /**
     * Double-checked locking on the volatile field ensures one instance even when first calls
     * race.
     */
    public static OptNativeLoaderMgr getInstance() {
        if (instance == null) {
            synchronized (OptNativeLoaderMgr.class) {
                if (instance == null) {
                    instance = new OptNativeLoaderMgr();
                }
            }
        }
        return instance;
    }

    private volatile static OptNativeLoaderMgr instance;

    /**
     * Maps a placement id to its loader; an entry, once added by loadAd, is never removed here.
     */
    Map<String, IOptLoader> loaders = new HashMap<>();

    /**
     * Loading waits for the ad config; the placement's loader is made once and reused. A placement
     * the config lacks ends its load with no ad.
     */
    public void loadAd(final String placeId, final boolean preload, final OptAdLoadListener listener) {
        // loadAd returns no result; the outcome reaches the listener only from inside one of these
        // two callbacks.
        OptAdConfigMgr.getInstance().requestControllerAsync(OptAdGlobalConfig.getInstance().getContext(), placeId, new OptAdConfigMgr.OnConfigReadyListener() {

            @Override
            public void onControllerReady(ControllerData controllerData) {
                // controllerData is not read; placeId alone picks the loader, so a preload
                // followed by a real load of the same placement goes through one
                // OptNativeMixLoader.
                IOptLoader loader = loaders.get(placeId);
                if (loader == null) {
                    loader = new OptNativeMixLoader(placeId);
                    loaders.put(placeId, loader);
                }
                loader.load(preload, listener);
            }

            @Override
            public void onConfigFailed() {
                // With a null listener a config failure goes unreported; otherwise the error uses
                // the ERROR_LOAD_NO_CONFIG code and message, a real code of 0 and a null second
                // argument.
                if (listener != null) {
                    listener.onLoadFailed(OptStatus.STATUS_FAILED, null, new OptAdError(OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getCode(), 0, OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getMsg()));
                }
            }
        });
    }

    public Map<String, IOptLoader> getLoaders() {
        return loaders;
    }
}
