/*
 * Wraps a Google Mobile Ads rewarded interstitial in the framework's AdsRewardedInterstitial base.
 * loadWithExtras posts the load to the main thread and calls RewardedInterstitialAd.load with a
 * request built by AdMobPlatform. On success, the loaded ad is stored in rewardedAd and wired with
 * a paid-event listener and a full-screen content callback before the load is reported. Each SDK
 * callback is turned into one of the base class's notify methods. The rewardedAd field is the
 * shared state: load sets it, and showing the ad or destroy clears it. getPlatformName reads it.
 */
package com.jalvator.ads.adapter.admob;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.jalvator.ads.ad.model.AdPaid;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.bid.BidInfo;
import com.jalvator.ads.optActualAd.impl.AdsRewardedInterstitial;
import com.jalvator.ads.optActualAd.impl.IAdsAction;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class AdMobRewardedInterstitial extends AdsRewardedInterstitial<RewardedInterstitialAd> {
    private final String logTag = AdMobRewardedInterstitial.class.getSimpleName();
    /**
     * Bound to the main looper, so the SDK load call is issued from the main thread whatever
     * thread calls loadWithExtras.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Non-null only between a successful load and either the ad being shown or destroy being
     * called.
     */
    private RewardedInterstitialAd rewardedAd;
    public AdMobRewardedInterstitial(IAdsAction adsAction) {
        super(adsAction);
    }


    /**
     * Only drops the reference; no SDK release call is made on the ad object.
     */
    @Override
    public void destroy() {
        if (null != rewardedAd) {
            rewardedAd = null;
        }
    }

    /**
     * Returns the mediation adapter class name from the loaded ad's response info. Because the
     * field is cleared once the ad is shown, this yields null after a show, before any load, or
     * after destroy.
     */
    @Override
    public String getPlatformName() {
        if(rewardedAd == null){
            AdLog.d( "AdMobRewardedInterstitialAd getMediationAdapterClassName rewardedInterstitialAd == null");
            return null;
        }
        if(rewardedAd.getResponseInfo() == null)
        {
            AdLog.d( "AdMobRewardedInterstitialAd getMediationAdapterClassName rewardedInterstitialAd.getResponseInfo() == null");
            return null;
        }
        // Any exception while reading the response info is printed and the method falls through to
        // return null.
        try
        {
            String temp = rewardedAd.getResponseInfo().getMediationAdapterClassName();
            AdLog.d( "AdMobRewardedInterstitialAd getMediationAdapterClassName rewardedInterstitialAd.getResponseInfo().getMediationAdapterClassName() : "+ temp);
            return temp;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Returns at once without a result; the outcome arrives later through notifyLoaded or
     * notifyLoadFailed. The options map is not read. adId is final because the load and
     * show-failure callbacks capture it.
     */
    @Override
    public void loadWithExtras(final String adId, Map<String, Object> options) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The context is looked up when the posted task runs, not when loadWithExtras is
                // called.
                final Context context = OptAdGlobalConfig.getInstance().getContext();
                RewardedInterstitialAd.load(context, adId, AdMobPlatform.createRequestBuilder(context).build(),
                        new RewardedInterstitialAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(@NonNull @NotNull LoadAdError errorMsg) {
                                super.onAdFailedToLoad(errorMsg);
                                AdLog.e(logTag, "onAdFailedToLoad errorMsg = " + errorMsg.toString());
                                // -1001 is the framework's load-failure code, passed alongside the
                                // SDK's own error code. The message is prefixed with "AdMob no
                                // msg", which matches the "admob no msg" keyword in AdMobUtil once
                                // it is lower-cased.
                                AdMobRewardedInterstitial.this.notifyLoadFailed(-1001,errorMsg.getCode(),"AdMob no msg,  onAdFailedToLoad errorMsg = " + errorMsg.toString());

                            }

                            @Override
                            public void onAdLoaded(@NonNull @NotNull RewardedInterstitialAd ad) {
                                super.onAdLoaded(ad);
                                // The ad is stored and its callbacks attached before notifyLoaded,
                                // so listeners reacting to the load already find a ready ad.
                                AdMobRewardedInterstitial.this.rewardedAd = ad;
                                AdMobRewardedInterstitial.this.rewardedAd.setOnPaidEventListener(new OnPaidEventListener() {
                                    @Override
                                    public void onPaidEvent(@NonNull @NotNull AdValue value) {
                                        AdLog.d(logTag, "The ad was onPaidEvent.");
                                        // Converts the SDK's AdValue into the framework's AdPaid;
                                        // the same object is passed to both notifyPaidIfPresent
                                        // and notifyPaid.
                                        AdPaid paid = AdMobPlatform.toAdPaid(6, value);
                                        AdMobRewardedInterstitial.this.notifyPaidIfPresent(paid);
                                        AdMobRewardedInterstitial.this.notifyPaid(paid);
                                    }
                                });

                                AdMobRewardedInterstitial.this.rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                                    @Override
                                    public void onAdClicked() {
                                        super.onAdClicked();
                                        AdMobRewardedInterstitial.this.notifyClicked();
                                    }
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when fullscreen content is dismissed.
                                        AdLog.e(logTag, "The ad was dismissed.");
                                        AdMobRewardedInterstitial.this.notifyClosed();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Called when fullscreen content failed to show.
                                        AdLog.e(logTag, "The ad failed to show.");
                                        // -4001 is the framework's show-failure code. The message
                                        // carries the captured adId and the SDK error text.
                                        AdMobRewardedInterstitial.this.notifyShowFailed(-4001,adError.getCode(),logTag + " | adId = " + adId + " | " + adError.toString());
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when fullscreen content is shown.
                                        AdMobRewardedInterstitial.this.rewardedAd = null;
                                        AdLog.d(logTag, "The ad was shown.");
                                        AdMobRewardedInterstitial.this.notifyShown();
                                    }
                                });
                                // Mediation logging is guarded so that an exception from the
                                // response info cannot stop notifyLoaded below from running.
                                try
                                {
                                    if(AdMobRewardedInterstitial.this.rewardedAd.getResponseInfo() == null)
                                    {
                                        AdLog.d(logTag,"onAdLoaded success. Mediation:null");
                                    }
                                    else
                                    {
                                        AdLog.d(logTag,"onAdLoaded success. Mediation:" + AdMobRewardedInterstitial.this.rewardedAd.getResponseInfo().getMediationAdapterClassName());
                                    }
                                }
                                catch (Exception e)
                                {
                                    AdLog.d(logTag,"onAdLoaded success Exception. " + e.getMessage());
                                    e.printStackTrace();
                                }
                                AdMobRewardedInterstitial.this.notifyLoaded();
                            }
                        });
            }
        });
    }

    @Override
    public void loadWithBid(String adId, BidInfo bidInfo) {

    }
}
