/*
 * Keeps one process-wide registry of IOptLoader objects keyed by string. Callers reach it through
 * getInstance and read or fill the map that getLoaders returns.
 */
package com.jalvator.ads.optAdMgr.mixbannernative;

import com.jalvator.ads.optAdLoader.IOptLoader;

import java.util.HashMap;
import java.util.Map;

public class OptMixBannerNativeLoaderMgr {

    private OptMixBannerNativeLoaderMgr() {
    }

    /**
     * Double-checked locking on the volatile field creates the instance at most once, even when
     * first calls race.
     */
    public static OptMixBannerNativeLoaderMgr getInstance() {
        if (instance == null) {
            synchronized (OptMixBannerNativeLoaderMgr.class) {
                if (instance == null) {
                    instance = new OptMixBannerNativeLoaderMgr();
                }
            }
        }
        return instance;
    }

    private volatile static OptMixBannerNativeLoaderMgr instance;

    Map<String, IOptLoader> loaders = new HashMap<>();

    /**
     * Returns the live map rather than a copy, so entries callers add here are the ones later
     * callers reuse.
     */
    public Map<String, IOptLoader> getLoaders() {
        return loaders;
    }
}
