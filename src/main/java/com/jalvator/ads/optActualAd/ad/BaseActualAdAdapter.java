/*
 * Defines what each ad platform supplies: SDK setup, one factory method per ad format,
 * error-position parsing, bid notice URLs and a bid configuration. The ActualAd classes in this
 * package get an instance from ActualAdAdapterControl.getAdapter, call the create method for their
 * format with their callback, and then load with the returned object. The bid configuration is
 * created on first request from the class the platform names and is then cached in this adapter.
 */
package com.jalvator.ads.optActualAd.ad;

import android.app.Application;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.bid.BidLoseReason;
import com.jalvator.ads.optActualAd.impl.AdsAppOpen;
import com.jalvator.ads.optActualAd.impl.AdsBanner;
import com.jalvator.ads.optActualAd.impl.AdsInterstitial;
import com.jalvator.ads.optActualAd.impl.AdsNative;
import com.jalvator.ads.optActualAd.impl.AdsRewarded;
import com.jalvator.ads.optActualAd.impl.AdsRewardedInterstitial;
import com.jalvator.ads.optActualAd.impl.IAdsAction;
import com.jalvator.ads.optActualAd.impl.IAdsNativeAction;

/**
 * 平台配置工厂
 * 平台类需要继承 继承BaseActualAdAdapter
 */
public abstract class BaseActualAdAdapter {

    /**
     * 初始化平台sdk
     */
    public abstract void initSdk(Application context);

    // 获取bid配置类Class
    public abstract Class<? extends BaseBidConfig> getBidConfigClass();

    /**
     * 创建bid实例
     */
    public synchronized BaseBidConfig getBidConfig() {
        // Synchronized so concurrent first calls create only one instance. newInstance needs an
        // accessible no-argument constructor. Any Exception from getBidConfigClass or newInstance
        // is swallowed and leaves bidConfig null; the method then returns null and tries again on
        // the next call.
        if (bidConfig == null) {
            try {
                bidConfig = getBidConfigClass().newInstance();
            } catch (Exception e) {
            }
        }
        return bidConfig;
    }

    /**
     * Each create method receives the callback that the ActualAd classes here build for their
     * format, and returns the platform object they load with.
     */
    public abstract AdsAppOpen<?> createAppOpenAd(IAdsAction callback);

    public abstract AdsBanner<?> createBannerAd(IAdsAction callback);

    public abstract AdsInterstitial<?> createInterstitialAd(IAdsAction callback);

    public abstract AdsRewarded<?> createRewardedAd(IAdsAction callback);

    public abstract AdsRewardedInterstitial<?> createRewardedInterstitialAd(IAdsAction callback);

    public abstract AdsNative<?> createNativeAd(IAdsNativeAction nativeAction);

    public abstract String getErrorPosition(String errorMsg);


    // 获取 bid token后,sdk返回的 bid winNotice 地址
    public abstract String buildWinUrl(String noticeUrl, OptAdInfoInner optAdInfoInner, double winPrice);

    /**
     * Lose counterpart of buildWinUrl, taking the losing price; buildLoseUrlWithReason also takes
     * a BidLoseReason.
     */
    public abstract String buildLoseUrl(String noticeUrl, OptAdInfoInner optAdInfoInner, double losePrice);

    // 获取 bid token后,sdk返回的 bid NoticeWithReason 地址
    public abstract String buildLoseUrlWithReason(String noticeUrl, OptAdInfoInner optAdInfoInner, double losePrice, BidLoseReason bidLoseReason);

    // bid 配置实例
    private BaseBidConfig bidConfig;


}
