/*
 * Provides one lazily created BaseCacheMgr for BaseCacheBean of any ad type. The private
 * constructor makes getInstance the only way in, so all callers share one cache.
 */
package com.jalvator.ads.optAdMgr.rewardinterstitial;

import com.jalvator.ads.optAdMgr.BaseCacheMgr;
import com.jalvator.ads.optBean.biz.cache.BaseCacheBean;

public class OptRewardInterstitialCacheMgr extends BaseCacheMgr<BaseCacheBean<?>> {

    private OptRewardInterstitialCacheMgr() {
    }

    /**
     * The lock is taken only while the volatile field is still null, so later calls skip
     * synchronization.
     */
    public static OptRewardInterstitialCacheMgr getInstance() {
        if (instance == null) {
            synchronized (OptRewardInterstitialCacheMgr.class) {
                if (instance == null) {
                    instance = new OptRewardInterstitialCacheMgr();
                }
            }
        }
        return instance;
    }

    private volatile static OptRewardInterstitialCacheMgr instance;

}
