/*
 * Loads and shows a Google Mobile Ads app-open ad for the framework's AdsAppOpen contract.
 * loadWithExtras posts the request to the main thread. On success the callback stores the ad and
 * wires paid-event and full-screen listeners that forward to the base class's notify methods, then
 * reports loaded. show works only once that stored ad exists and an activity is given. destroy
 * just drops the reference, and getPlatformName reads the mediation adapter class name from the
 * stored ad's response info.
 */
package com.jalvator.ads.adapter.gam;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.jalvator.ads.ad.TopGlobalFunKt;
import com.jalvator.ads.ad.model.AdPaid;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.bid.BidInfo;
import com.jalvator.ads.optActualAd.impl.AdsAppOpen;
import com.jalvator.ads.optActualAd.impl.IAdsAction;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;

import org.jetbrains.annotations.NotNull;

import java.util.Map;

public class GAMAppOpen extends AdsAppOpen<AppOpenAd> {

    final String logTag = GAMAppOpen.class.getSimpleName();
    /**
     * Null until a load succeeds and again after destroy; show and getPlatformName both read it.
     */
    AppOpenAd appOpenAd;

    public GAMAppOpen(IAdsAction action) {
        super(action);
    }


    @Override
    public void destroy() {
        // Only the reference is cleared and nothing is called on the ad itself, so a later show
        // returns false.
        if (appOpenAd != null) {
            appOpenAd = null;
        }
    }

    @Override
    public String getPlatformName() {
        // Null is returned before any load, when the SDK gives no response info, or when reading
        // the class name throws.
        if (appOpenAd == null) {
            return null;
        }
        if (appOpenAd.getResponseInfo() == null) {
            return null;
        }
        try {
            return appOpenAd.getResponseInfo().getMediationAdapterClassName();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void loadWithExtras(int appOpenAdOrientation, String adId, Map<String, Object> extras) {
        // Only 1 selects portrait; any other value, including 0 or a negative, selects landscape.
        int adMobOrientation = appOpenAdOrientation == 1 ?
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT : AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE;
        // The request is built and the load started inside a main-thread post.
        TopGlobalFunKt.postToMainThread(() -> {
            AdRequest request = new AdRequest.Builder().build();
            AppOpenAd.load(OptAdGlobalConfig.getInstance().getContext(), adId, request, adMobOrientation,
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull AppOpenAd ad) {
                            super.onAdLoaded(ad);
                            // Stored before notifyLoaded, so a show triggered by the loaded
                            // notification finds the ad.
                            appOpenAd = ad;
                            appOpenAd.setOnPaidEventListener(value -> {
                                AdLog.d(logTag, "The ad was onPaidEvent.");
                                // The fixed type argument 5, the SDK value and the response info
                                // make one AdPaid, which is given to both notifyPaidIfPresent and
                                // notifyPaid.
                                AdPaid adPaid = GAMPlatform.buildAdPaid(5, value, ad.getResponseInfo());
                                notifyPaidIfPresent(adPaid);
                                notifyPaid(adPaid);
                            });
                            // These listeners are attached in the same main-thread callback that
                            // publishes appOpenAd and before notifyLoaded, so show can never run on
                            // an ad without them.
                            appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdClicked() {
                                    super.onAdClicked();
                                    notifyClicked();
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    AdLog.e(logTag, "The ad was dismissed.");
                                    // Dismissal is the only event here that reports closed.
                                    notifyClosed();
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    AdLog.e(logTag, "The ad failed to show.");
                                    // The show failure carries -4001, the SDK code, and a message
                                    // naming the tag and the ad unit id.
                                    notifyShowFailed(-4001, adError.getCode(), logTag + " | adId = " + adId + " | " + adError.toString());
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    AdLog.d(logTag, "The ad was shown.");
                                    notifyShown();
                                }
                            });
                            // Response info may be null and any exception here is only logged, so
                            // notifyLoaded below always runs.
                            try {
                                if (appOpenAd.getResponseInfo() == null) {
                                    AdLog.d(logTag, "onAdLoaded success. Mediation:" + "null");
                                } else {
                                    AdLog.d(logTag, "onAdLoaded success. Mediation:" + appOpenAd.getResponseInfo().getMediationAdapterClassName());
                                }
                            } catch (Exception e) {
                                AdLog.d(logTag, "onAdLoaded success Exception. " + e.getMessage());
                                e.printStackTrace();
                            }
                            notifyLoaded();
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull @NotNull LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            AdLog.e(logTag, "onAdFailedToLoad errorMsg = " + loadAdError.toString());
                            // Load failures report -1001 with the SDK error code, and the message
                            // embeds the full LoadAdError text.
                            notifyLoadFailed(-1001, loadAdError.getCode(), "AdMob no msg,  onAdFailedToLoad errorMsg = " + loadAdError.toString());
                        }
                    });
        });
    }

    @Override
    public void loadWithBid(int appOpenAdOrientation, String adId, BidInfo bidInfo) {

    }

    @Override
    public boolean show(@Nullable Activity activity) {
        // Returns false without showing if no ad is loaded or the activity is null. A true result
        // only means show was requested; whether the ad appeared comes back through the
        // full-screen callback.
        if (appOpenAd != null && null != activity) {
            appOpenAd.show(activity);
            return true;
        }
        return false;
    }
}
