/*
 * Holds the shared map of banner loaders keyed by placement id in one lazily created singleton.
 * getLoaders hands out the live map, so callers that add or remove loaders change state seen by
 * everyone.
 */
package com.jalvator.ads.optAdMgr.banner;

import com.jalvator.ads.optAdLoader.IOptLoader;

import java.util.HashMap;
import java.util.Map;

public class OptBannerLoaderMgr {

    private volatile static OptBannerLoaderMgr instance;

    Map<String, IOptLoader> loaders = new HashMap<String, IOptLoader>();

    private OptBannerLoaderMgr(){}

    public static OptBannerLoaderMgr getInstance(){
        if (instance == null){
            synchronized (OptBannerLoaderMgr.class){
                if (instance == null){
                    instance = new OptBannerLoaderMgr();
                }
            }
        }

        return instance;
    }

    public Map<String, IOptLoader> getLoaders() {
        return loaders;
    }

}
