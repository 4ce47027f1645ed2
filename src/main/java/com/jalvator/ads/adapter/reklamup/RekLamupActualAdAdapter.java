/*
 * Factory the framework uses to create RekLamup ad objects for each format: native, banner,
 * interstitial, rewarded and app-open each get their RekLamup class, bound to the listener passed
 * in. Rewarded interstitial creation, the bid config class and the three win/lose notice URL
 * builders all return null, and initSdk does nothing. Error text is classified by RekLamupUtil.
 */
package com.jalvator.ads.adapter.reklamup;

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

public class RekLamupActualAdAdapter extends BaseActualAdAdapter {

    @Override
    public void initSdk(Application application) {

    }

    @Override
    public AdsNative<?> createNativeAd(IAdsNativeAction actionListener) {
        // Each create method builds a new instance on every call, tied to the given listener.
        return new RekLamupNative(actionListener);
    }

    @Override
    public AdsBanner<?> createBannerAd(IAdsAction actionListener) {
        return new RekLamupBanner(actionListener);
    }

    @Override
    public AdsInterstitial<?> createInterstitialAd(IAdsAction actionListener) {
        return new RekLamupInterstitial(actionListener);
    }

    @Override
    public AdsRewarded<?> createRewardedAd(IAdsAction actionListener) {
        return new RekLamupRewarded(actionListener);
    }


    @Override
    public AdsAppOpen<?> createAppOpenAd(IAdsAction actionListener) {
        return new RekLamupAppOpen(actionListener);
    }

    @Override
    public AdsRewardedInterstitial<?> createRewardedInterstitialAd(IAdsAction actionListener) {
        return null;
    }

    @Override
    public Class<? extends BaseBidConfig> getBidConfigClass() {
        return null;
    }


    @Override
    public String buildWinUrl(String noticeUrl, OptAdInfoInner adInfoInner, double value) {
        return null;
    }

    @Override
    public String buildLoseUrl(String noticeUrl, OptAdInfoInner adInfoInner, double value) {
        return null;
    }

    @Override
    public String buildLoseUrlWithReason(
            String noticeUrl,
            OptAdInfoInner loseAdInfo,
            double secondPrice,
            BidLoseReason reason) {
        return null;
    }


    @Override
    public String getErrorPosition(String errorMsg) {
        // Error classification is handed to RekLamupUtil.findKnownError, so its result is returned
        // as is.
        return RekLamupUtil.findKnownError(errorMsg);
    }

}
