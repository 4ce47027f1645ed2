/*
 * Starts or stops every auto-loading ad loader held by the seven per-format manager singletons:
 * app open, banner, interstitial, native, reward, reward interstitial and mixed banner/native.
 * loadAll first asks the SDK manager singleton whether it is initialised. If not, it only fires
 * the configured init callback and loads nothing. releaseAll has no such check and calls
 * stopLoading on the same set of loaders. Both walk the managers in the same fixed order and skip
 * any loader whose isAutoLoad returns false, leaving those loaders untouched.
 */
package com.jalvator.ads.optAdApi.helper;

import com.jalvator.ads.optAdLoader.IOptLoader;
import com.jalvator.ads.optAdMgr.appopen.OptAppOpenLoaderMgr;
import com.jalvator.ads.optAdMgr.banner.OptBannerLoaderMgr;
import com.jalvator.ads.optAdMgr.interstitial.OptInterstitialLoaderMgr;
import com.jalvator.ads.optAdMgr.mixbannernative.OptMixBannerNativeLoaderMgr;
import com.jalvator.ads.optAdMgr.nativead.OptNativeLoaderMgr;
import com.jalvator.ads.optAdMgr.reward.OptRewardLoaderMgr;
import com.jalvator.ads.optAdMgr.rewardinterstitial.OptRewardInterstitialLoaderMgr;
import com.jalvator.ads.optSdkMgr.OptAdSdkMgr;

import java.util.Map;

public class OptLoaderHelper {
    /**
     * Calling this before initialisation loads nothing and queues no later load. It only notifies
     * the init callback, once per call.
     */
    public static void loadAll(){
        if (!OptAdSdkMgr.getInstance().isInitialized()) {
            // getConfig and its callback are each null-checked, so an uninitialised SDK with no
            // config or no callback turns this call into a silent no-op.
            if(OptAdSdkMgr.getInstance().getConfig() != null && OptAdSdkMgr.getInstance().getConfig().getInitCallback() != null){
                OptAdSdkMgr.getInstance().getConfig().getInitCallback().onAssist();
            }
            return;
        }

        // Each manager's getLoaders map is iterated directly, and only the loader value is used,
        // never the key. The format order here matches releaseAll, so the two walk loaders
        // identically.
        for (Map.Entry<String, IOptLoader> entry : OptAppOpenLoaderMgr.getInstance().getLoaders().entrySet()) {
            IOptLoader loader = entry.getValue();
            if(loader.isAutoLoad()){
                loader.startLoad(true);
            }
        }

        for (Map.Entry<String, IOptLoader> entry : OptBannerLoaderMgr.getInstance().getLoaders().entrySet()) {
            IOptLoader loader = entry.getValue();
            if(loader.isAutoLoad()){
                loader.startLoad(true);
            }
        }

        for (Map.Entry<String, IOptLoader> entry : OptInterstitialLoaderMgr.getInstance().getLoaders().entrySet()) {
            IOptLoader loader = entry.getValue();
            if(loader.isAutoLoad()){
                loader.startLoad(true);
            }
        }

        for (Map.Entry<String, IOptLoader> entry : OptNativeLoaderMgr.getInstance().getLoaders().entrySet()) {
            IOptLoader loader = entry.getValue();
            if(loader.isAutoLoad()){
                loader.startLoad(true);
            }
        }

        for (Map.Entry<String, IOptLoader> entry : OptRewardLoaderMgr.getInstance().getLoaders().entrySet()) {
            IOptLoader loader = entry.getValue();
            if(loader.isAutoLoad()){
                loader.startLoad(true);
            }
        }

        for (Map.Entry<String, IOptLoader> entry : OptRewardInterstitialLoaderMgr.getInstance().getLoaders().entrySet()) {
            IOptLoader loader = entry.getValue();
            if(loader.isAutoLoad()){
                loader.startLoad(true);
            }
        }

        for (Map.Entry<String, IOptLoader> entry : OptMixBannerNativeLoaderMgr.getInstance().getLoaders().entrySet()) {
            IOptLoader loader = entry.getValue();
            if(loader.isAutoLoad()){
                loader.startLoad(true);
            }
        }
    }

    /**
     * Unlike loadAll, this runs whether or not the SDK is initialised, and it stops only auto-load
     * loaders. Loaders that are not auto-load keep whatever state they are in.
     */
    public static void releaseAll(){
        for (Map.Entry<String, IOptLoader> entry : OptAppOpenLoaderMgr.getInstance().getLoaders().entrySet()) {
            IOptLoader loader = entry.getValue();
            if(loader.isAutoLoad()){
                loader.stopLoading();
            }
        }

        for (Map.Entry<String, IOptLoader> entry : OptBannerLoaderMgr.getInstance().getLoaders().entrySet()) {
            IOptLoader loader = entry.getValue();
            if(loader.isAutoLoad()){
                loader.stopLoading();
            }
        }

        for (Map.Entry<String, IOptLoader> entry : OptInterstitialLoaderMgr.getInstance().getLoaders().entrySet()) {
            IOptLoader loader = entry.getValue();
            if(loader.isAutoLoad()){
                loader.stopLoading();
            }
        }

        for (Map.Entry<String, IOptLoader> entry : OptNativeLoaderMgr.getInstance().getLoaders().entrySet()) {
            IOptLoader loader = entry.getValue();
            if(loader.isAutoLoad()){
                loader.stopLoading();
            }
        }

        for (Map.Entry<String, IOptLoader> entry : OptRewardLoaderMgr.getInstance().getLoaders().entrySet()) {
            IOptLoader loader = entry.getValue();
            if(loader.isAutoLoad()){
                loader.stopLoading();
            }
        }

        for (Map.Entry<String, IOptLoader> entry : OptRewardInterstitialLoaderMgr.getInstance().getLoaders().entrySet()) {
            IOptLoader loader = entry.getValue();
            if(loader.isAutoLoad()){
                loader.stopLoading();
            }
        }

        for (Map.Entry<String, IOptLoader> entry : OptMixBannerNativeLoaderMgr.getInstance().getLoaders().entrySet()) {
            IOptLoader loader = entry.getValue();
            if(loader.isAutoLoad()){
                loader.stopLoading();
            }
        }
    }
}
