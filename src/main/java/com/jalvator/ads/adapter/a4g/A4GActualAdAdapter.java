/*
 * Acts as the factory the base adapter framework calls to build Google Mobile Ads wrappers for
 * each ad format. Each wrapper gets the action callback that was passed in. The
 * rewarded-interstitial format and every bid hook (config class, win URL, loss URLs) return null,
 * so callers must treat null as "not provided". SDK start-up is done by A4GAdPlatform.doInit, not
 * by initSdk.
 */
package com.jalvator.ads.adapter.a4g;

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

public class A4GActualAdAdapter extends BaseActualAdAdapter {

    @Override
    public void initSdk(Application app) {
    }

    @Override
    public AdsNative<?> createNativeAd(IAdsNativeAction action) {
        return new A4GNative(action);
    }

    @Override
    public AdsBanner<?> createBannerAd(IAdsAction action) {
        return new A4GBanner(action);
    }

    @Override
    public AdsInterstitial<?> createInterstitialAd(IAdsAction action) {
        return new A4GInterstitial(action);
    }

    @Override
    public AdsAppOpen<?> createAppOpenAd(IAdsAction action) {
        return new A4GAppOpen(action);
    }

    @Override
    public AdsRewarded<?> createRewardedAd(IAdsAction action) {
        return new A4GRewarded(action);
    }

    @Override
    public Class<? extends BaseBidConfig> getBidConfigClass() {
        // Returns null, so no bid configuration type is supplied for this platform; the wrappers'
        // loadWithBid methods are empty too.
        return null;
    }


    @Override
    public AdsRewardedInterstitial<?> createRewardedInterstitialAd(IAdsAction action) {
        // No wrapper is built for this format, so callers receive null.
        return null;
    }

    /**
     * Delegates straight to A4GUtil.matchKnownError with the error message.
     */
    @Override
    public String getErrorPosition(String errorMsg) {
        return A4GUtil.matchKnownError(errorMsg);
    }

    /**
     * Win and loss notice URLs are not built here: this method and both loss builders return null
     * whatever the price or reason.
     */
    @Override
    public String buildLoseUrl(String noticeUrl, OptAdInfoInner optAdInfo, double price) {
        return null;
    }

    @Override
    public String buildWinUrl(String noticeUrl, OptAdInfoInner optAdInfo, double price) {

        return null;
    }

    @Override
    public String buildLoseUrlWithReason(String noticeUrl, OptAdInfoInner optAdInfo, double price, BidLoseReason reason) {
        return null;
    }
}
