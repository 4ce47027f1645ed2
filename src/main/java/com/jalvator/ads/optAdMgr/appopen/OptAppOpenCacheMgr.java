/*
 * Holds the single process-wide app-open ad cache of AppOpenCacheBean entries, created lazily
 * under double-checked locking. OptAppOpenMgr reads it with getValidBean and clears entries with
 * removeBean.
 */
package com.jalvator.ads.optAdMgr.appopen;

import com.jalvator.ads.optAdMgr.BaseCacheMgr;
import com.jalvator.ads.optBean.biz.cache.AppOpenCacheBean;

public class OptAppOpenCacheMgr extends BaseCacheMgr<AppOpenCacheBean> {

    private volatile static OptAppOpenCacheMgr instance;

    private OptAppOpenCacheMgr(){}

    public static OptAppOpenCacheMgr getInstance(){
        if (instance == null){
            synchronized (OptAppOpenCacheMgr.class){
                if (instance == null){
                    instance = new OptAppOpenCacheMgr();
                }
            }
        }

        return instance;
    }
}
