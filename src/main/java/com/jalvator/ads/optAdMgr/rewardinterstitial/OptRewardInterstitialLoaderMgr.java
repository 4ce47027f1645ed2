/*
 * Keeps one process-wide map from string keys to IOptLoader. getInstance returns the single
 * manager, and getLoaders exposes the map itself, so every caller reads and adds entries in the
 * same place.
 */
package com.jalvator.ads.optAdMgr.rewardinterstitial;

import com.jalvator.ads.optAdLoader.IOptLoader;

import java.util.HashMap;
import java.util.Map;

public class OptRewardInterstitialLoaderMgr {

    private OptRewardInterstitialLoaderMgr() {
    }

    /**
     * Double-checked locking on the volatile field creates the instance at most once, even when
     * first calls race.
     */
    public static OptRewardInterstitialLoaderMgr getInstance() {
        if (instance == null) {
            synchronized (OptRewardInterstitialLoaderMgr.class) {
                if (instance == null) {
                    instance = new OptRewardInterstitialLoaderMgr();
                }
            }
        }
        return instance;
    }

    private volatile static OptRewardInterstitialLoaderMgr instance;

    Map<String, IOptLoader> loaders = new HashMap<>();

    /**
     * Returns the live map rather than a copy.
     */
    public Map<String, IOptLoader> getLoaders() {
        return loaders;
    }
}
