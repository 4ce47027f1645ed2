/*
 * Loads and tracks an Ad Manager rewarded ad for the AdsRewarded base. loadWithExtras posts the
 * load to the main thread. On success the ad is stored in rewardedAd, given revenue and
 * full-screen callbacks, and notifyLoaded is called. Unlike the interstitial, the field is cleared
 * as soon as the ad is shown, so getPlatformName returns null after a show. loadWithBid does
 * nothing.
 */
package com.jalvator.ads.adapter.gam;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.jalvator.ads.ad.TopGlobalFunKt;
import com.jalvator.ads.ad.model.AdPaid;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.bid.BidInfo;
import com.jalvator.ads.optActualAd.impl.AdsRewarded;
import com.jalvator.ads.optActualAd.impl.IAdsAction;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;

import org.jetbrains.annotations.NotNull;

import java.util.Map;

public class GAMRewarded extends AdsRewarded<RewardedAd> {
    final String TAG = GAMRewarded.class.getSimpleName();
    /**
     * Set on a successful load and set to null on show or destroy.
     */
    RewardedAd rewardedAd;

    public GAMRewarded(IAdsAction adsAction) {
        super(adsAction);
    }

    @Override
    public void loadWithBid(String adUnitId, BidInfo bidInfo) {
    }

    @Override
    public void destroy() {
        // Only drops the reference, so getPlatformName then returns null.
        if (rewardedAd != null) {
            rewardedAd = null;
        }
    }

    @Override
    public String getPlatformName() {
        // Returns null when there is no ad or no response info, or when reading the adapter name
        // throws.
        if (rewardedAd == null) {
            return null;
        }
        if (rewardedAd.getResponseInfo() == null) {
            return null;
        }
        try {
            return rewardedAd.getResponseInfo().getMediationAdapterClassName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void loadWithExtras(final String adUnitId, Map<String, Object> extra) {
        // The load is posted to the main thread. No try surrounds it here, so an exception while
        // building the request or calling load does not go through notifyLoadFailed.
        TopGlobalFunKt.postToMainThread(() -> {
            Context context = OptAdGlobalConfig.getInstance().getContext();
            AdManagerAdRequest request = GAMPlatform.newRequestBuilder(context).build();

            RewardedAd.load(context, adUnitId, request, new RewardedAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(@NonNull @NotNull LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
                    AdLog.e(TAG, "onAdFailedToLoad errorMsg = " + adError.toString());
                    // Reports -1001 with the SDK code. The text starts with "AdMob no msg", which
                    // GAMUtil.findMatchingError can match only after lower-casing, since its
                    // lookup is case-sensitive.
                    notifyLoadFailed(-1001, adError.getCode(), "AdMob no msg,  onAdFailedToLoad errorMsg = " + adError.toString());
                }

                @Override
                public void onAdLoaded(@NonNull RewardedAd admobRewardedAd) {
                    super.onAdLoaded(admobRewardedAd);
                    // Replaces any ad the field held from an earlier load.
                    rewardedAd = admobRewardedAd;
                    rewardedAd.setOnPaidEventListener(adValue -> {
                        AdLog.d(TAG, "The ad was onPaidEvent.");
                        // Captures admobRewardedAd rather than the field, because the field is set
                        // to null on show and reading it here afterwards would give null. 4 is
                        // passed as the platform id.
                        AdPaid adPaid = GAMPlatform.buildAdPaid(4, adValue, admobRewardedAd.getResponseInfo());
                        notifyPaidIfPresent(adPaid);
                        notifyPaid(adPaid);
                    });
                    rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                            notifyClicked();
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            AdLog.e(TAG, "The ad was dismissed.");
                            notifyClosed();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when fullscreen content failed to show.
                            AdLog.e(TAG, "The ad failed to show.");
                            // Passes -4001 and the SDK code through, with the tag and ad unit id
                            // in the message.
                            notifyShowFailed(-4001, adError.getCode(), TAG + " | adId = " + adUnitId + " | " + adError.toString());
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Once shown, the ad is no longer reachable through the field, so
                            // getPlatformName returns null until the next load.
                            rewardedAd = null;
                            AdLog.d(TAG, "The ad was shown.");
                            notifyShown();
                        }
                    });
                    // This runs inside onAdLoaded before any show, so rewardedAd is still set
                    // here. The try keeps a logging failure from skipping notifyLoaded.
                    try {
                        if (rewardedAd.getResponseInfo() == null) {
                            AdLog.d(TAG, "onAdLoaded success. Mediation:null");
                        } else {
                            AdLog.d(TAG, "onAdLoaded success. Mediation:" + rewardedAd.getResponseInfo().getMediationAdapterClassName());
                        }
                    } catch (Exception e) {
                        AdLog.d(TAG, "onAdLoaded success Exception. " + e.getMessage());
                        e.printStackTrace();
                    }

                    notifyLoaded();
                }
            });
        });
    }
}
