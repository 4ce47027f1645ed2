/*
 * Loads an AdMob rewarded ad on the main thread, stores it, and forwards its load, paid, show,
 * click, dismiss and show-failure events to the notify methods. The stored ad is dropped as soon
 * as it starts showing, and also by destroy. As a result, getPlatformName only reports on an ad
 * that is loaded but not yet shown.
 */
package com.jalvator.ads.adapter.admob;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.jalvator.ads.ad.model.AdPaid;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.bid.BidInfo;
import com.jalvator.ads.optActualAd.impl.AdsRewarded;
import com.jalvator.ads.optActualAd.impl.IAdsAction;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class AdMobRewarded extends AdsRewarded<RewardedAd> {
    private final String tag = AdMobRewarded.class.getSimpleName();
    /**
     * Set by onAdLoaded and cleared either when the ad starts showing or by destroy.
     */
    private RewardedAd rewardedAd;
    /**
     * Main-looper handler, so the SDK load call always starts on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    public AdMobRewarded(IAdsAction adsAction) {
        super(adsAction);
    }

    @Override
    public void loadWithBid(@NotNull String adUnitId, @NotNull BidInfo bidInfo) {
    }

    @Override
    public void loadWithExtras(String adUnitId, Map<String, Object> localExtras) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Context context = OptAdGlobalConfig.getInstance().getContext();
                AdRequest adRequest = AdMobPlatform.createRequestBuilder(context).build();
                RewardedAd.load(context, adUnitId, adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull @NotNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        AdLog.e(tag, "onAdFailedToLoad errorMsg = " + loadAdError.toString());
                        // The notification gets the error text with a fixed prefix, while the log
                        // line above has no prefix.
                        String adErrorString = "AdMob no msg,  onAdFailedToLoad errorMsg = " + loadAdError.toString();
                        notifyLoadFailed(-1001, loadAdError.getCode(), adErrorString);
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        super.onAdLoaded(rewardedAd);
                        // A later successful load replaces any earlier ad held here.
                        AdMobRewarded.this.rewardedAd = rewardedAd;
                        AdMobRewarded.this.rewardedAd.setOnPaidEventListener(adValue -> {
                            AdLog.d(tag, "The ad was onPaidEvent.");
                            // Platform id 4 is passed to toAdPaid, and one AdPaid object goes to
                            // both paid notifications.
                            AdPaid adPaid = AdMobPlatform.toAdPaid(4, adValue);
                            notifyPaidIfPresent(adPaid);
                            notifyPaid(adPaid);
                        });
                        AdMobRewarded.this.rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                AdLog.e(tag, "The ad was dismissed.");
                                notifyClosed();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                AdLog.e(tag, "The ad failed to show.");
                                // The fixed code -4001 comes first and the SDK code second, with
                                // the tag and ad unit id in the message, the same form the
                                // interstitial adapter uses.
                                notifyShowFailed(-4001, adError.getCode(), tag + " | adId = " + adUnitId + " | " + adError.toString());
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Cleared before notifying, so by the time notifyShown runs no ad
                                // is stored and getPlatformName returns null.
                                AdMobRewarded.this.rewardedAd = null;
                                AdLog.d(tag, "The ad was shown.");
                                notifyShown();
                            }

                            @Override
                            public void onAdClicked() {
                                super.onAdClicked();
                                notifyClicked();
                            }
                        });
                        // Response info is read only for logging. Exceptions are caught so they
                        // cannot prevent the notifyLoaded call that follows.
                        try {
                            if (AdMobRewarded.this.rewardedAd.getResponseInfo() == null) {
                                AdLog.d(tag, "onAdLoaded success. Mediation:" + "null");
                            } else {
                                AdLog.d(tag, "onAdLoaded success. Mediation:" + AdMobRewarded.this.rewardedAd.getResponseInfo().getMediationAdapterClassName());
                            }
                        } catch (Exception e) {
                            AdLog.d(tag, "onAdLoaded success Exception. " + e.getMessage());
                            e.printStackTrace();
                        }
                        // Called after both listeners are set, so the stored ad is fully wired by
                        // the time the load is reported.
                        notifyLoaded();
                    }
                });
            }
        });

    }

    @Override
    public void destroy() {
        // Only drops the reference and makes no SDK call.
        if (rewardedAd != null) {
            rewardedAd = null;
        }
    }

    @Override
    public String getPlatformName() {
        // Returns the mediation adapter class name, or null when no ad is held (including after it
        // was shown), it lacks response info, or the read throws.
        if (rewardedAd == null) {
            AdLog.d("AdMobRewardedAd getMediationAdapterClassName mRewardedAd == null");
            return null;
        }
        if (rewardedAd.getResponseInfo() == null) {
            AdLog.d("AdMobRewardedAd getMediationAdapterClassName mRewardedAd.getResponseInfo() == null");
            return null;
        }
        try {
            String mediationAdapterClassName = rewardedAd.getResponseInfo().getMediationAdapterClassName();
            AdLog.d("AdMobRewardedAd getMediationAdapterClassName mRewardedAd.getResponseInfo().getMediationAdapterClassName() : " + mediationAdapterClassName);
            return mediationAdapterClassName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
