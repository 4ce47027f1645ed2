package com.jalvator.ads.optAdMgr.banner;

import com.jalvator.ads.optAdMgr.BaseCacheMgr;

/**
 * Banner cache singleton whose entries are typed as Object; it is created lazily under
 * double-checked locking.
 */
public class OptBannerCacheMgr extends BaseCacheMgr<Object> {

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
