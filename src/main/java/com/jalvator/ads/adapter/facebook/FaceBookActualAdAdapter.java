/*
 * Binds the Audience Network platform into the framework. It creates wrappers for banner,
 * rewarded, interstitial and native ads, and returns null for the app-open and
 * rewarded-interstitial formats. It names FaceBookBidConfig as the bid configuration class and
 * maps error messages through FaceBookUtil. It also fills win and loss notification URL templates
 * with the bid price and a loss code.
 */
package com.jalvator.ads.adapter.facebook;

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

public class FaceBookActualAdAdapter extends BaseActualAdAdapter {

    @Override
    public void initSdk(Application application) {
        // SDK setup here consists only of the bidder initialisation on the bid config.
        getBidConfig().initBidder(application);
    }

    @Override
    public AdsBanner<?> createBannerAd(IAdsAction adsAction) {
        return   new FaceBookBanner(adsAction);
    }

    @Override
    public AdsRewarded<?> createRewardedAd(IAdsAction adsAction) {
        return  new FaceBookRewardVideoAd(adsAction);
    }

    @Override
    public AdsInterstitial<?> createInterstitialAd(IAdsAction adsAction) {

        return new FaceBookInterstitialAd(adsAction);
    }

    /**
     * Null signals that this platform supplies no app-open ad; callers must handle a null wrapper.
     */
    @Override
    public AdsAppOpen<?> createAppOpenAd(IAdsAction adsAction) {
        return null;
    }

    @Override
    public AdsNative<?> createNativeAd(IAdsNativeAction adsAction) {
        return new FaceBookNativeAd(adsAction);
    }

    /**
     * Null signals that this platform supplies no rewarded-interstitial ad.
     */
    @Override
    public AdsRewardedInterstitial<?> createRewardedInterstitialAd(IAdsAction adsAction) {

        return null;
    }

    @Override
    public Class<? extends BaseBidConfig> getBidConfigClass() {
        return FaceBookBidConfig.class;
    }

    @Override
    public String getErrorPosition( String errorMessage) {
        return FaceBookUtil.findErrorKeyword(errorMessage);
    }


    /**
     * Both ${AUCTION_PRICE} and ${MIN_BID_TO_WIN} receive the same price, and ${AUCTION_LOSS} is
     * always 0. Double.toString formats 1.5 as "1.5" but 0.0001 as "1.0E-4", and that form lands
     * in the URL as is.
     */
    @Override
    public String buildLoseUrl(String loses_notify, OptAdInfoInner optAdInfo, double biddingPrice) {
        // A null template yields a null URL; optAdInfo is not read.
        if (loses_notify == null) return null;
        String bidPrice = Double.toString(biddingPrice);

        String au_WIN_LOSS = Integer.toString(0);
        return loses_notify.replace("${AUCTION_PRICE}", bidPrice).replace("${MIN_BID_TO_WIN}", bidPrice).replace("${AUCTION_LOSS}", au_WIN_LOSS);
    }

    /**
     * Uses the same substitution as buildLoseUrl, so a win URL also receives loss code 0 wherever
     * the template has ${AUCTION_LOSS}.
     */
    @Override
    public String buildWinUrl(String win_notify, OptAdInfoInner optAdInfo, double biddingPrice) {
        if (win_notify == null) return null;
        String bidPrice = Double.toString(biddingPrice);

        String au_WIN_LOSS = Integer.toString(0);
        return win_notify.replace("${AUCTION_PRICE}", bidPrice).replace("${MIN_BID_TO_WIN}", bidPrice).replace("${AUCTION_LOSS}", au_WIN_LOSS);
    }

    /**
     * Example: a price of 2.0 with LOST_TO_HIGHER_BIDDER gives "2.0" for both price placeholders
     * and 102 for the loss. AD_LOAD_FAIL gives 9, and any other reason, including null, gives 2.
     */
    @Override
    public String buildLoseUrlWithReason(String loses_notify, OptAdInfoInner adInfo, double biddingPrice, BidLoseReason reason) {
        if (loses_notify == null) return null;
        String bidPrice = Double.toString(biddingPrice);

        // Loss code reported to the bidder depends on why the bid lost
        String au_WIN_LOSS = Integer.toString(reason == BidLoseReason.LOST_TO_HIGHER_BIDDER ? 102 : reason == BidLoseReason.AD_LOAD_FAIL ? 9 : 2);
        return loses_notify.replace("${AUCTION_PRICE}", bidPrice).replace("${MIN_BID_TO_WIN}", bidPrice).replace("${AUCTION_LOSS}", au_WIN_LOSS);

    }
}
