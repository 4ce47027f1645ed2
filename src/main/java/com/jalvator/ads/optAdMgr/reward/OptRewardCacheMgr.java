package com.jalvator.ads.optAdMgr.reward;

import com.jalvator.ads.optAdMgr.BaseCacheMgr;

/**
 * Lazily created singleton; the volatile field makes double-checked locking in getInstance hold.
 */
public class OptRewardCacheMgr extends BaseCacheMgr<Object> {

    private OptRewardCacheMgr() {
    }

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
