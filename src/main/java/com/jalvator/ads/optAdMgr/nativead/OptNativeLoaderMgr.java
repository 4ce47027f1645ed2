package com.jalvator.ads.optAdMgr.nativead;

import com.jalvator.ads.optAdLoader.IOptLoader;

import java.util.HashMap;
import java.util.Map;

public class OptNativeLoaderMgr {

    private OptNativeLoaderMgr() {
    }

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

    Map<String, IOptLoader> loaders = new HashMap<>();

    /**
     * Returns the shared live HashMap. Writers on several threads must coordinate, because the map
     * does no locking.
     */
    public Map<String, IOptLoader> getLoaders() {
        return loaders;
    }
}
