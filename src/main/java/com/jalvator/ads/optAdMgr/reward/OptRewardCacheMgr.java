/*
 * Provides one lazily created BaseCacheMgr for BaseCacheBean of any ad type. Its private
 * constructor leaves getInstance as the only access path.
 */
package com.jalvator.ads.optAdMgr.reward;

import com.jalvator.ads.optAdMgr.BaseCacheMgr;
import com.jalvator.ads.optBean.biz.cache.BaseCacheBean;

public class OptRewardCacheMgr extends BaseCacheMgr<BaseCacheBean<?>> {

    private OptRewardCacheMgr() {
    }

    /**
     * The lock is taken only while the volatile field is null, so a racing first call cannot
     * create a second instance.
     */
    public static OptRewardCacheMgr getInstance() {
        if (instance == null) {
            synchronized (OptRewardCacheMgr.class) {
                if (instance == null) {
                    instance = new OptRewardCacheMgr();
                }
            }
        }
        return instance;
    }

    private volatile static OptRewardCacheMgr instance;

}
