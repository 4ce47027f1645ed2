package com.jalvator.ads.optAdMgr.banner;

import com.jalvator.ads.optAdMgr.BaseCacheMgr;
import com.jalvator.ads.optBean.biz.cache.BaseCacheBean;

/**
 * Banner cache singleton whose entries are plain cache beans; it is created lazily under
 * double-checked locking.
 */
public class OptBannerCacheMgr extends BaseCacheMgr<BaseCacheBean<?>> {

    private volatile static OptBannerCacheMgr instance;

    private OptBannerCacheMgr(){}

    public static OptBannerCacheMgr getInstance(){
        if (instance == null){
            synchronized (OptBannerCacheMgr.class){
                if (instance == null){
                    instance = new OptBannerCacheMgr();
                }
            }
        }

        return instance;
    }



}
