/*
 * Connects the shared ad framework to the AppLovin MAX network by building one MAX-backed wrapper
 * per ad format, and each wrapper receives the framework's action callback. Rewarded-interstitial
 * creation returns null, so this adapter offers no object for that format. The three bid URL
 * builders, the error-position lookup and the bid-config class all return null, so no bidding or
 * URL handling comes from here. initSdk is empty, and MaxPlatform.doInit does the AppLovin
 * start-up instead.
 */
package com.jalvator.ads.adapter.max;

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

public class MaxActualAdAdapter extends BaseActualAdAdapter {

    @Override
    public AdsNative<?> createNativeAd(IAdsNativeAction action) {
        return new MaxNativeAd(action);
    }

    @Override
    public AdsBanner<?> createBannerAd(IAdsAction action) {
        return new MaxBanner(action);
    }

    @Override
    public AdsInterstitial<?> createInterstitialAd(IAdsAction action) {
        return new MaxInterstitial(action);
    }

    @Override
    public AdsRewarded<?> createRewardedAd(IAdsAction action) {
        return new MaxRewarded(action);
    }

    /**
     * No MAX wrapper exists for this format, so callers get null rather than an ad object and must
     * handle that.
     */
    @Override
    public AdsRewardedInterstitial<?> createRewardedInterstitialAd(IAdsAction action) {
        return null;
    }

    @Override
    public AdsAppOpen<?> createAppOpenAd(IAdsAction action) {
        return new MaxAppOpen(action);
    }

    /**
     * No error position is derived from this network's error messages.
     */
    @Override
    public String getErrorPosition(String errorMsg) {
        return null;
    }

    /**
     * The win URL builder and both lose URL builders return null whatever URL, ad info, price or
     * reason they are given.
     */
    @Override
    public String buildWinUrl(String winUrl, OptAdInfoInner optAdInfo, double winPrice) {
        return null;
    }

    @Override
    public String buildLoseUrl(String loseUrl, OptAdInfoInner optAdInfo, double winPrice) {
        return null;
    }

    @Override
    public String buildLoseUrlWithReason(String loseUrl, OptAdInfoInner optAdInfo, double winPrice, BidLoseReason reason) {
        return null;
    }


    /**
     * Left empty, because the AppLovin SDK is started in MaxPlatform.doInit through the platform
     * init listener.
     */
    @Override
    public void initSdk(Application application) {

    }

    @Override
    public Class<? extends BaseBidConfig> getBidConfigClass() {
        return null;
    }
}
