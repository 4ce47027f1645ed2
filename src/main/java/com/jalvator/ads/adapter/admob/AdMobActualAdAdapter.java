/*
 * Supplies the AdMob implementation of each ad format to the shared ad framework: each create
 * method wraps the caller's callback in the matching AdMob class and returns it, while SDK
 * start-up is left to AdMobAdPlatform.doInit. Error messages are mapped to a position keyword
 * through AdMobUtil, and the bidding hooks (bid config class and the win and loss notice URLs)
 * return null for every input.
 */
package com.jalvator.ads.adapter.admob;

import android.app.Application;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.bid.BidLoseReason;
import com.jalvator.ads.optActualAd.ad.BaseActualAdAdapter;
import com.jalvator.ads.optActualAd.ad.BaseBidConfig;
import com.jalvator.ads.optActualAd.impl.AdsAppOpen;
import com.jalvator.ads.optActualAd.impl.AdsBanner;
import com.jalvator.ads.optActualAd.impl.AdsInterstitial;
import com.jalvator.ads.optActualAd.impl.AdsNative;
import com.jalvator.ads.optActualAd.impl.AdsRewarded;
import com.jalvator.ads.optActualAd.impl.AdsRewardedInterstitial;
import com.jalvator.ads.optActualAd.impl.IAdsAction;
import com.jalvator.ads.optActualAd.impl.IAdsNativeAction;

public class AdMobActualAdAdapter extends BaseActualAdAdapter {

    /**
     * Each factory call builds a fresh ad object, so two calls with the same callback yield two
     * independent ads.
     */
    @Override
    public AdsNative<?> createNativeAd(IAdsNativeAction adsCallback) {
        return new AdMobNative(adsCallback);
    }

    @Override
    public AdsBanner<?> createBannerAd(IAdsAction adsCallback) {
        return new AdMobBanner(adsCallback);
    }

    @Override
    public AdsInterstitial<?> createInterstitialAd(IAdsAction adsCallback) {
        return new AdMobInterstitial(adsCallback);
    }

    @Override
    public AdsRewarded<?> createRewardedAd(IAdsAction adsCallback) {
        return new AdMobRewarded(adsCallback);
    }

    @Override
    public AdsRewardedInterstitial<?> createRewardedInterstitialAd(IAdsAction adsCallback) {
        return new AdMobRewardedInterstitial(adsCallback);
    }

    @Override
    public AdsAppOpen<?> createAppOpenAd(IAdsAction adsCallback) {
        return new AdMobAppOpen(adsCallback);
    }

    /**
     * Returns at once; MobileAds.initialize is called from AdMobAdPlatform.doInit instead.
     */
    @Override
    public void initSdk(Application application) {
        return;
    }

    @Override
    public Class<? extends BaseBidConfig> getBidConfigClass() {
        return null;
    }

    /**
     * The raw error text goes to AdMobUtil.findErrorKeyword and its result is returned unchanged.
     */
    @Override
    public String getErrorPosition(String errorMsg) {
        return AdMobUtil.findErrorKeyword(errorMsg);
    }

    @Override
    public String buildWinUrl(String noticeUrl, OptAdInfoInner optAdInfo, double price) {
        return null;
    }

    @Override
    public String buildLoseUrl(String noticeUrl, OptAdInfoInner optAdInfo, double price) {
        return null;
    }

    @Override
    public String buildLoseUrlWithReason(String noticeUrl, OptAdInfoInner optAdInfo, double price, BidLoseReason bidLoseReason) {
        return null;
    }
}
