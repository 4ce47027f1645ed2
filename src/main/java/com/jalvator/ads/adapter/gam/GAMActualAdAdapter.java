/*
 * Factory that gives the framework the GAM wrappers for native, banner, interstitial, rewarded and
 * app-open ads, each built around the supplied action callback. Rewarded interstitial, the bid
 * config class and all three win/lose URL builders return null, and initSdk does nothing. Error
 * messages are classified by delegating to GAMUtil.findMatchingError.
 */
package com.jalvator.ads.adapter.gam;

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

public class GAMActualAdAdapter extends BaseActualAdAdapter {
    /**
     * Empty here; MobileAds initialization happens in GAMAdPlatform.doInit.
     */
    @Override
    public void initSdk(Application application) {

    }

    @Override
    public Class<? extends BaseBidConfig> getBidConfigClass() {
        return null;
    }

    @Override
    public AdsNative<?> createNativeAd(IAdsNativeAction action) {
        // Each create method returns a new wrapper per call, and none of them starts a load.
        return new GAMNative(action);
    }

    @Override
    public AdsBanner<?> createBannerAd(IAdsAction action) {
        return new GAMBanner(action);
    }

    @Override
    public AdsInterstitial<?> createInterstitialAd(IAdsAction action) {
        return new GAMInterstitial(action);
    }

    @Override
    public AdsRewarded<?> createRewardedAd(IAdsAction action) {
        return new GAMRewarded(action);
    }

    @Override
    public AdsRewardedInterstitial<?> createRewardedInterstitialAd(IAdsAction action) {
        // Returns null, so a caller gets no wrapper for this format from this adapter.
        return null;
    }

    @Override
    public AdsAppOpen<?> createAppOpenAd(IAdsAction action) {
        return new GAMAppOpen(action);
    }

    @Override
    public String getErrorPosition(String errorMsg) {
        return GAMUtil.findMatchingError(errorMsg);
    }

    @Override
    public String buildWinUrl(String winUrl, OptAdInfoInner adInfo, double actualBidPrice) {
        // The three URL builders return null whatever their input.
        return null;
    }

    @Override
    public String buildLoseUrl(String loseUrl, OptAdInfoInner adInfo, double highBidPrice) {
        return null;
    }

    @Override
    public String buildLoseUrlWithReason(String loseUrl, OptAdInfoInner adInfo, double highBidPrice, BidLoseReason reason) {
        return null;
    }
}
