/*
 * Connects an ad network to the mediation layer by supplying its bid configuration class and one
 * factory method per ad format. The native, banner, interstitial and rewarded factories each wrap
 * the given action callback in the matching format class. The rewarded-interstitial and app-open
 * factories return null. The platform class names this class as its adapter, and each format
 * object it creates then holds its own network adapter and load logic.
 */
package com.jalvator.ads.adapter.kwai;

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

public class KwaiActualAdAdapter extends BaseActualAdAdapter {

    @Override
    public Class<? extends BaseBidConfig> getBidConfigClass() {
        // The returned class supplies a constant bid token for this network.
        return KwaiBidConfig.class;
    }

    /**
     * No SDK setup happens here, and platform init in the platform class reports success without
     * calling this.
     */
    @Override
    public void initSdk(Application application) {

    }


    /**
     * Each call builds a new instance, so every request gets its own ad object and its own lazily
     * created network adapter.
     */
    @Override
    public AdsNative<?> createNativeAd(IAdsNativeAction nativeAction) {
        return new KwaiNative(nativeAction);
    }

    @Override
    public AdsBanner<?> createBannerAd(IAdsAction adsAction) {
        return new KwaiBanner(adsAction);
    }

    @Override
    public AdsInterstitial<?> createInterstitialAd(IAdsAction adsAction) {
        return new KwaiInterstitial(adsAction);
    }

    @Override
    public AdsRewarded<?> createRewardedAd(IAdsAction adsAction) {
        return new KwaiRewarded(adsAction);
    }

    /**
     * A caller asking for rewarded-interstitial or app-open gets null, since no class exists for
     * those formats here.
     */
    @Override
    public AdsRewardedInterstitial<?> createRewardedInterstitialAd(IAdsAction adsAction) {
        return null;
    }

    @Override
    public AdsAppOpen<?> createAppOpenAd(IAdsAction adsAction) {
        return null;
    }

    /**
     * The error position and the win and lose URL builders all return null here.
     */
    @Override
    public String getErrorPosition(String errorMsg) {
        return null;
    }

    @Override
    public String buildWinUrl(String winUrl, OptAdInfoInner adInfo, double price) {
        return null;
    }

    @Override
    public String buildLoseUrl(String loseUrl, OptAdInfoInner adInfo, double price) {
        return null;
    }

    @Override
    public String buildLoseUrlWithReason(String loseUrl, OptAdInfoInner adInfo, double price, BidLoseReason reason) {
        return null;
    }
}
