/*
 * Provides one lazily created BaseCacheMgr for BaseCacheBean of any ad type. The private
 * constructor leaves getInstance as the only way to reach it.
 */
package com.jalvator.ads.optAdMgr.mixbannernative;

import com.jalvator.ads.optAdMgr.BaseCacheMgr;
import com.jalvator.ads.optBean.biz.cache.BaseCacheBean;

public class OptMixBannerNativeCacheMgr extends BaseCacheMgr<BaseCacheBean<?>> {

    private OptMixBannerNativeCacheMgr() {
        super();
    }

    /**
     * Uses double-checked locking: the lock is taken only while the volatile field is still null,
     * so later calls skip synchronization.
     */
    public static OptMixBannerNativeCacheMgr getInstance() {
        if (instance == null) {
            synchronized (OptMixBannerNativeCacheMgr.class) {
                if (instance == null) {
                    instance = new OptMixBannerNativeCacheMgr();
                }
            }
        }
        return instance;
    }

    private volatile static OptMixBannerNativeCacheMgr instance;

}
