/*
 * Keeps one process-wide map from string keys to IOptLoader, reached through getInstance.
 * getLoaders hands out the map itself, so callers share and fill the same entries.
 */
package com.jalvator.ads.optAdMgr.reward;

import com.jalvator.ads.optAdLoader.IOptLoader;

import java.util.HashMap;
import java.util.Map;

public class OptRewardLoaderMgr {

    private OptRewardLoaderMgr() {
    }

    /**
     * Double-checked locking on the volatile field ensures one instance even when first calls
     * race.
     */
    public static OptRewardLoaderMgr getInstance() {
        if (instance == null) {
            synchronized (OptRewardLoaderMgr.class) {
                if (instance == null) {
                    instance = new OptRewardLoaderMgr();
                }
            }
        }
        return instance;
    }

    private volatile static OptRewardLoaderMgr instance;

    Map<String, IOptLoader> loaders = new HashMap<>();

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, IOptLoader> getLoaders() {
        return loaders;
    }
}
