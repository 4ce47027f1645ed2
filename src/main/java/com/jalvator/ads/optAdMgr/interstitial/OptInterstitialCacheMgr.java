/*
 * Holds the single process-wide cache of InterstitialCacheBean entries, created lazily under
 * double-checked locking. OptInterstitialMgr takes valid beans from it with getValidBean and drops
 * each one with removeBean after showing it.
 */
package com.jalvator.ads.optAdMgr.interstitial;

import com.jalvator.ads.optAdMgr.BaseCacheMgr;
import com.jalvator.ads.optBean.biz.cache.InterstitialCacheBean;

public class OptInterstitialCacheMgr extends BaseCacheMgr<InterstitialCacheBean> {
    private volatile static OptInterstitialCacheMgr instance;

    private OptInterstitialCacheMgr(){}

    public static OptInterstitialCacheMgr getInstance(){
        if (instance == null){
            synchronized (OptInterstitialCacheMgr.class){
                if (instance == null){
                    instance = new OptInterstitialCacheMgr();
                }
            }
        }

        return instance;
    }
}
