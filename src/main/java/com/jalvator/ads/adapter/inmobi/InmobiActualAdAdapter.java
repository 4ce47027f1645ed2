/*
 * Factory the framework uses to build InMobi ad objects. Each create method wraps the caller's
 * action in the matching Inmobi ad class. getBidConfigClass points bidding at InmobiBidConfig,
 * whose preloaded ads feed the load-with-bid path. Rewarded-interstitial and app-open requests get
 * null instead of an ad. The win and lose URL builders and the error-position lookup also return
 * null.
 */
package com.jalvator.ads.adapter.inmobi;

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

public class InmobiActualAdAdapter extends BaseActualAdAdapter {
    /**
     * SDK start-up is done by InMobiAdPlatform.doInit, so this hook does nothing.
     */
    @Override
    public void initSdk(Application application) {

    }

    @Override
    public AdsNative<?> createNativeAd(IAdsNativeAction action) {
        return new InmobiNativeAd(action);
    }

    @Override
    public AdsBanner<?> createBannerAd(IAdsAction action) {
        return new InmobiBanner(action);
    }

    @Override
    public AdsInterstitial<?> createInterstitialAd(IAdsAction action) {
        return new InmobiInterstitialAd(action);
    }

    @Override
    public AdsRewarded<?> createRewardedAd(IAdsAction action) {
        return new InmobiRewarded(action);
    }

    @Override
    public AdsRewardedInterstitial<?> createRewardedInterstitialAd(IAdsAction action) {
        // There is no InMobi rewarded-interstitial implementation, so callers receive null and
        // must handle it.
        return null;
    }

    @Override
    public AdsAppOpen<?> createAppOpenAd(IAdsAction action) {
        // App-open ads are likewise not offered for InMobi; callers receive null.
        return null;
    }

    @Override
    public Class<? extends BaseBidConfig> getBidConfigClass() {
        return InmobiBidConfig.class;
    }

    @Override
    public String buildWinUrl(String winNotice, OptAdInfoInner optAdInfoInner, double winPrice) {
        // No win-notice URL is produced for InMobi, and the BidNotify callbacks attached in
        // InmobiBidConfig are empty as well.
        return null;
    }

    @Override
    public String buildLoseUrl(String lossNotice, OptAdInfoInner optAdInfoInner, double winPrice) {
        return null;
    }

    @Override
    public String buildLoseUrlWithReason(String lossNotice, OptAdInfoInner optAdInfoInner, double winPrice, BidLoseReason loseReason) {
        return null;
    }

    @Override
    public String getErrorPosition(String errorMsg) {
        return null;
    }
}
