/*
 * Wraps an Audience Network interstitial. Each load, plain or with a bid payload, creates a new
 * InterstitialAd with an AdCallBackHandler and starts loading it. showInternal shows the stored
 * ad, and the handler maps SDK events to the base class's notify methods. Display of the
 * interstitial reports both shown and impression.
 */
package com.jalvator.ads.adapter.facebook;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.bid.BidInfo;
import com.jalvator.ads.optActualAd.impl.AdsInterstitial;
import com.jalvator.ads.optActualAd.impl.IAdsAction;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;

import java.util.Map;

public class FaceBookInterstitialAd extends AdsInterstitial<InterstitialAd> {
    private static final String logTag = FaceBookInterstitialAd.class.getSimpleName();
    /**
     * Set by each load and cleared by destroy; showInternal needs it to be non-null.
     */
    private InterstitialAd interstitialAd;


    public FaceBookInterstitialAd(IAdsAction adsAction) {
        super(adsAction);
    }


    @Override
    public void loadWithExtras(String adId, Map<String, Object> options) {

        AdLog.d( logTag+" load : " + adId );

        Context context = OptAdGlobalConfig.getInstance().getContext();
        interstitialAd = new InterstitialAd(context, adId);
        InterstitialAd.InterstitialLoadAdConfig loadAdConfig = interstitialAd
                .buildLoadAdConfig()
                .withAdListener(new AdCallBackHandler())
                .build();
        interstitialAd.loadAd(loadAdConfig);
    }

    @Override
    public void destroy() {
        if(null != interstitialAd) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }


    @Override
    public void loadWithBid( String adId,  BidInfo bidInfo) {

        // bidInfo must be non-null; its getReason value is passed to withBid as the bid payload.
        AdLog.d( logTag+" loadWithBid : " + adId + " | bidInfo.getBidid() :"+bidInfo.getReason() );

        Context context = OptAdGlobalConfig.getInstance().getContext();
        interstitialAd = new InterstitialAd(context, adId);

        InterstitialAd.InterstitialLoadAdConfig loadAdConfig = interstitialAd
                .buildLoadAdConfig()
                .withBid(bidInfo.getReason())
                .withAdListener(new AdCallBackHandler())
                .build();
        // Load the ad
        interstitialAd.loadAd(loadAdConfig);
    }


    /**
     * Returns false only when no ad object exists, that is before any load or after destroy. The
     * activity argument is not used; the SDK shows the ad itself.
     */
    @Override
    public boolean showInternal(@Nullable Activity activity) {
        if(interstitialAd == null) {
            return false;
        }

        interstitialAd.show();
        return true;
    }

    private class AdCallBackHandler implements InterstitialAdListener {
        @Override
        public void onError(Ad ad, AdError adError) {

            AdLog.d( logTag+" onError : " + ad.getPlacementId() + " | adError code : "+adError.getErrorCode() +  " | msg : "+adError.getErrorMessage());
            // -1001 is the framework's load-failure code, sent with the SDK error code and
            // message.
            notifyLoadFailed(-1001,adError.getErrorCode(),adError.getErrorMessage());
        }

        @Override
        public void onAdLoaded(Ad ad) {
            notifyLoaded();
        }

        @Override
        public void onAdClicked(Ad ad) {
            notifyClicked();
        }

        /**
         * Impression logging is ignored here, because onInterstitialDisplayed already reports both
         * shown and impression.
         */
        @Override
        public void onLoggingImpression(Ad ad) {
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            notifyShown();
            notifyImpression();
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            notifyClosed();
        }
    }

    /**
     * This platform reports no mediation name, so callers always get null.
     */
    @Override
    public String getPlatformName() {
        return null;
    }
}
