/*
 * Factory that Pangle's mediation layer asks for format wrappers: native, banner, interstitial,
 * rewarded and app-open each map to a Pangle class, while rewarded-interstitial yields null. It
 * points bidding at PangleBidConfig, passes error text through PangleUtil, and fills the auction
 * macros in win and loss notice URLs with the winning price and a loss code.
 */
package com.jalvator.ads.adapter.pangle;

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

public class PangleActualAdAdapter extends BaseActualAdAdapter {
    @Override
    public AdsNative<?> createNativeAd(IAdsNativeAction iAdsAction) {
        return new PangleNativeAd(iAdsAction);
    }

    @Override
    public AdsBanner<?> createBannerAd(IAdsAction adsAction) {
        return new PangleBanner(adsAction);
    }

    @Override
    public AdsInterstitial<?> createInterstitialAd(IAdsAction adsAction) {
        return new PangleInterstitialAd(adsAction);
    }

    @Override
    public AdsRewarded<?> createRewardedAd(IAdsAction adsAction) {
        return new PangleRewardedAd(adsAction);
    }

    /**
     * No Pangle wrapper exists for this format, so callers receive null and must handle it.
     */
    @Override
    public AdsRewardedInterstitial<?> createRewardedInterstitialAd(IAdsAction adsAction) {
        return null;
    }

    @Override
    public AdsAppOpen<?> createAppOpenAd(IAdsAction adsAction) {
        return new PangleAppOpen(adsAction);
    }

    /**
     * Empty here; the PAGSdk.init call is made in PangleAdPlatform.doInit.
     */
    @Override
    public void initSdk(Application application) {

    }

    @Override
    public Class<? extends BaseBidConfig> getBidConfigClass() {
        return PangleBidConfig.class;
    }

    @Override
    public String getErrorPosition(String errorMsg) {
        return PangleUtil.findFailureMessage(errorMsg);
    }

    /**
     * A null URL returns null. Both price macros get the winning price and the loss macro gets 0.
     * For highWinPriceUSD 1.5, "${AUCTION_PRICE}" becomes "1.5" and "${AUCTION_LOSS}" becomes "0".
     */
    @Override
    public String buildLoseUrl(String lossUrl, OptAdInfoInner optAdInfo, double highWinPriceUSD) {
        if (lossUrl == null) {
            return null;
        }
        return lossUrl
                .replace("${AUCTION_PRICE}", Double.toString(highWinPriceUSD))
                .replace("${MIN_BID_TO_WIN}", Double.toString(highWinPriceUSD))
                .replace("${AUCTION_LOSS}", Integer.toString(0));
    }

    /**
     * Same substitution as buildLoseUrl, so the loss macro is 0 in a win URL as well.
     */
    @Override
    public String buildWinUrl(String winUrl, OptAdInfoInner optAdInfo, double highWinPriceUSD) {
        if (winUrl == null) {
            return null;
        }
        return winUrl
                .replace("${AUCTION_PRICE}", Double.toString(highWinPriceUSD))
                .replace("${MIN_BID_TO_WIN}", Double.toString(highWinPriceUSD))
                .replace("${AUCTION_LOSS}", Integer.toString(0));
    }

    /**
     * The loss code depends on the reason: LOST_TO_HIGHER_BIDDER gives 102, AD_LOAD_FAIL gives 9,
     * and any other value, null included, gives 2. For example, a timeout at price 2.0 yields
     * "2.0" for both price macros and "2" for the loss macro.
     */
    @Override
    public String buildLoseUrlWithReason(String lossUrl, OptAdInfoInner optAdInfo, double highWinPriceUSD, BidLoseReason loseReason) {
        if (lossUrl == null) {
            return null;
        }
        return lossUrl
                .replace("${AUCTION_PRICE}", Double.toString(highWinPriceUSD))
                .replace("${MIN_BID_TO_WIN}", Double.toString(highWinPriceUSD))
                .replace("${AUCTION_LOSS}", Integer.toString(loseReason == BidLoseReason.LOST_TO_HIGHER_BIDDER ? 102 : loseReason == BidLoseReason.AD_LOAD_FAIL ? 9 : 2));
    }

}
