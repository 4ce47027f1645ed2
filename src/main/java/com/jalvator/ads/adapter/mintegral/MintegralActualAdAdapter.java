/*
 * Connects the mediation layer to the Mintegral SDK. It creates one wrapper object per ad format
 * and names MintegralBidConfig as the bid configuration class. It also fills the auction macros in
 * win and loss notice URLs. All three URL builders replace the same three placeholders,
 * ${AUCTION_PRICE}, ${MIN_BID_TO_WIN} and ${AUCTION_LOSS}, and return null for a null template.
 */
package com.jalvator.ads.adapter.mintegral;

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

public class MintegralActualAdAdapter extends BaseActualAdAdapter {

    @Override
    public void initSdk(Application application) {
        // This method only calls initBidder on the bid config. The SDK itself is started by
        // MintegralAdPlatform.doInit.
        getBidConfig().initBidder(application);
    }

    @Override
    public AdsBanner<?> createBannerAd(IAdsAction adsAction) {
        return new MintegralBanner(adsAction);
    }

    @Override
    public AdsInterstitial<?> createInterstitialAd(IAdsAction adsAction) {
        return new MintegralInterstitialAd(adsAction);
    }

    @Override
    public AdsRewarded<?> createRewardedAd(IAdsAction adsAction) {
        return new MitergralRewardVideoAd(adsAction);
    }

    @Override
    public AdsRewardedInterstitial<?> createRewardedInterstitialAd(IAdsAction adsAction) {
        return new MintergralInterstitialRewardAd(adsAction);
    }

    @Override
    public AdsNative<?> createNativeAd(IAdsNativeAction adsAction) {
        return new MintegralNativeAd(adsAction);
    }

    @Override
    public Class<? extends BaseBidConfig> getBidConfigClass() {
        return MintegralBidConfig.class;
    }

    @Override
    public AdsAppOpen<?> createAppOpenAd(IAdsAction adsAction) {
        return new MintegralAppOpen(adsAction);
    }


    @Override
    public String buildLoseUrl(String loseUrl, OptAdInfoInner mediationAdInfo, double winPrice) {
        if (loseUrl == null) {
            return null;
        }

        // The price fills both ${AUCTION_PRICE} and ${MIN_BID_TO_WIN}, and the loss reason is
        // fixed at "0". For example, 1.5 is written as "1.5", while a very small price such as
        // 0.0001 comes out of Double.toString as "1.0E-4".
        String lossReason = "0";
        String formattedPrice = Double.toString(winPrice);
        return loseUrl.replace("${AUCTION_PRICE}", formattedPrice).replace("${MIN_BID_TO_WIN}", formattedPrice).replace("${AUCTION_LOSS}", lossReason);
    }

    @Override
    public String buildWinUrl(String winUrl, OptAdInfoInner mediationAdInfo, double winPrice) {
        if (winUrl == null) {
            return null;
        }

        String formattedPrice = Double.toString(winPrice);
        // Any ${AUCTION_LOSS} in a win template is also filled with "0", the same as in the plain
        // loss URL.
        String lossReason = "0";
        return winUrl.replace("${AUCTION_PRICE}", formattedPrice).replace("${MIN_BID_TO_WIN}", formattedPrice).replace("${AUCTION_LOSS}", lossReason);
    }

    @Override
    public String buildLoseUrlWithReason(String adTraffic, OptAdInfoInner adInfo, double cpmPrice, BidLoseReason bidLoseReason) {
        if (adTraffic == null) {
            return null;
        }
        String formattedPrice = Double.toString(cpmPrice);
        // LOST_TO_HIGHER_BIDDER maps to "102" and AD_LOAD_FAIL maps to "9". Any other reason,
        // including null, maps to "2". cpmPrice fills both price placeholders.
        String lossReason =  bidLoseReason == BidLoseReason.LOST_TO_HIGHER_BIDDER ? "102" : bidLoseReason == BidLoseReason.AD_LOAD_FAIL ? "9" : "2";
        return adTraffic.replace("${AUCTION_PRICE}", formattedPrice).replace("${MIN_BID_TO_WIN}", formattedPrice).replace("${AUCTION_LOSS}", lossReason);
    }

    @Override
    public String getErrorPosition(String errorMsg) {
        return null;
    }
}
