/*
 * Fans cache maintenance out to the seven per-format cache manager singletons: app-open, banner,
 * interstitial, native, reward, reward interstitial and mixed banner-native, making the same call
 * on each in turn.
 */
package com.jalvator.ads.optAdMgr;

import com.jalvator.ads.optAdMgr.appopen.OptAppOpenCacheMgr;
import com.jalvator.ads.optAdMgr.banner.OptBannerCacheMgr;
import com.jalvator.ads.optAdMgr.interstitial.OptInterstitialCacheMgr;
import com.jalvator.ads.optAdMgr.mixbannernative.OptMixBannerNativeCacheMgr;
import com.jalvator.ads.optAdMgr.nativead.OptNativeCacheMgr;
import com.jalvator.ads.optAdMgr.reward.OptRewardCacheMgr;
import com.jalvator.ads.optAdMgr.rewardinterstitial.OptRewardInterstitialCacheMgr;

import java.util.List;
import java.util.Map;

/**
 * 缓存帮助类
 */
public class CacheHelper {

    /**
     * Despite the name, only expired or unusable beans are removed through clearInvalid; valid
     * cached ads stay.
     */
    public static void clearAll() {
        OptAppOpenCacheMgr.getInstance().clearInvalid();
        OptBannerCacheMgr.getInstance().clearInvalid();
        OptInterstitialCacheMgr.getInstance().clearInvalid();
        OptNativeCacheMgr.getInstance().clearInvalid();
        OptRewardCacheMgr.getInstance().clearInvalid();
        OptRewardInterstitialCacheMgr.getInstance().clearInvalid();
        OptMixBannerNativeCacheMgr.getInstance().clearInvalid();
    }

    /**
     * All seven managers receive the very same map object, so groups added by addBean in one
     * manager are seen by the others.
     */
    public static void setGroupMapAll(Map<String, List<String>> groupMap) {
        OptAppOpenCacheMgr.getInstance().setGroupMap(groupMap);
        OptBannerCacheMgr.getInstance().setGroupMap(groupMap);
        OptInterstitialCacheMgr.getInstance().setGroupMap(groupMap);
        OptNativeCacheMgr.getInstance().setGroupMap(groupMap);
        OptRewardCacheMgr.getInstance().setGroupMap(groupMap);
        OptRewardInterstitialCacheMgr.getInstance().setGroupMap(groupMap);
        OptMixBannerNativeCacheMgr.getInstance().setGroupMap(groupMap);
    }

    /**
     * Following BaseCacheMgr.clearExceptPlatform, beans of every platform but retainPlatformId are
     * removed in every manager, along with expired or unusable ones.
     */
    public static void clearAllExceptPlatform(int retainPlatformId) {
        // For example, with retainPlatformId 2, a valid bean of platform 1 is dropped everywhere,
        // while an unexpired bean of an initialized platform 2 stays.
        OptAppOpenCacheMgr.getInstance().clearExceptPlatform(retainPlatformId);
        OptBannerCacheMgr.getInstance().clearExceptPlatform(retainPlatformId);
        OptInterstitialCacheMgr.getInstance().clearExceptPlatform(retainPlatformId);
        OptNativeCacheMgr.getInstance().clearExceptPlatform(retainPlatformId);
        OptRewardCacheMgr.getInstance().clearExceptPlatform(retainPlatformId);
        OptRewardInterstitialCacheMgr.getInstance().clearExceptPlatform(retainPlatformId);
        OptMixBannerNativeCacheMgr.getInstance().clearExceptPlatform(retainPlatformId);
    }
}
