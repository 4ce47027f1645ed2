/*
 * Provides one lazily created BaseCacheMgr restricted to NativeCacheBean entries, reached only
 * through getInstance.
 */
package com.jalvator.ads.optAdMgr.nativead;

import com.jalvator.ads.optAdMgr.BaseCacheMgr;
import com.jalvator.ads.optBean.biz.cache.NativeCacheBean;

public class OptNativeCacheMgr extends BaseCacheMgr<NativeCacheBean> {

    private OptNativeCacheMgr() {
    }

    /**
     * The lock is taken only while the volatile field is still null, so later calls skip
     * synchronization.
     */
    public static OptNativeCacheMgr getInstance() {
        if (instance == null) {
            synchronized (OptNativeCacheMgr.class) {
                if (instance == null) {
                    instance = new OptNativeCacheMgr();
                }
            }
        }
        return instance;
    }

    private volatile static OptNativeCacheMgr instance;

}
