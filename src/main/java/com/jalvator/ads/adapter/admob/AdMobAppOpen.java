/*
 * Loads and shows one AdMob app-open ad and relays its lifecycle to the framework's IAdsAction
 * through the notify methods of AdsAppOpen. loadWithExtras posts the load to the main thread; on
 * success the loaded ad is kept in appOpenAd with paid and full-screen listeners attached, and
 * only then is notifyLoaded called. show needs both that stored ad and an activity, and
 * getPlatformName reads the mediation adapter name from the same ad, so both depend on a prior
 * successful load.
 */
package com.jalvator.ads.adapter.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.jalvator.ads.ad.model.AdPaid;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.bid.BidInfo;
import com.jalvator.ads.optActualAd.impl.AdsAppOpen;
import com.jalvator.ads.optActualAd.impl.IAdsAction;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;

import org.jetbrains.annotations.NotNull;

import java.util.Map;

public class AdMobAppOpen extends AdsAppOpen<AppOpenAd> {
    final String tag = AdMobAppOpen.class.getSimpleName();
    /**
     * Null until onAdLoaded stores an ad, and null again after destroy; show and getPlatformName
     * check it first.
     */
    AppOpenAd appOpenAd;
    /**
     * Bound to the main looper, so the load work posted in loadWithExtras runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AdMobAppOpen(IAdsAction adsAction) {
        super(adsAction);
    }

    /**
     * Releases the stored ad by clearing the reference, after which show returns false until the
     * next successful load.
     */
    @Override
    public void destroy() {
        if (null != appOpenAd)
            appOpenAd = null;
    }

    @Override
    public void loadWithExtras(int orientation, String adUnitId, Map<String, Object> extraData) {
        // An orientation of 1 selects portrait; every other value, 0 included, selects landscape.
        int specifiedOrientation = orientation == 1 ? AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT : AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE;
        handler.post(() -> {
            final Context context = OptAdGlobalConfig.getInstance().getContext();

            AppOpenAd.AppOpenAdLoadCallback loadCallback =
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        // Holds the outer adapter so the nested listeners below can call its
                        // notify methods.
                        private final AdMobAppOpen appOpen = AdMobAppOpen.this;

                        @Override
                        public void onAdFailedToLoad(@NonNull @NotNull LoadAdError errorMsg) {
                            // Handle the error
                            super.onAdFailedToLoad(errorMsg);
                            AdLog.e(tag, "onAdFailedToLoad errorMsg = " + errorMsg.toString());
                            // Reports with the framework code -1001 alongside the SDK's own error
                            // code from LoadAdError.
                            appOpen.notifyLoadFailed(-1001, errorMsg.getCode(), "AdMob no msg,  onAdFailedToLoad errorMsg = " + errorMsg.toString());
                        }

                        @Override
                        public void onAdLoaded(@NonNull AppOpenAd appOpenAd) {
                            super.onAdLoaded(appOpenAd);
                            // The ad is stored and its listeners attached before notifyLoaded. A
                            // show() triggered by that notice therefore finds a ready ad.
                            AdMobAppOpen.this.appOpenAd = appOpenAd;
                            // Each paid event is converted once by toAdPaid and the same AdPaid
                            // object is passed to both notifyPaid and notifyPaidIfPresent.
                            AdMobAppOpen.this.appOpenAd.setOnPaidEventListener(adValue -> {
                                AdLog.d(tag, "The ad was onPaidEvent.");
                                AdPaid adPaid = AdMobPlatform.toAdPaid(5, adValue);
                                appOpen.notifyPaid(adPaid);

                                appOpen.notifyPaidIfPresent(adPaid);
                            });

                            // Maps SDK events to the framework: click to notifyClicked, dismissal
                            // to notifyClosed, show failure to notifyShowFailed and display to
                            // notifyShown.
                            AdMobAppOpen.this.appOpenAd.setFullScreenContentCallback(
                                    new FullScreenContentCallback() {
                                        @Override
                                        public void onAdClicked() {
                                            super.onAdClicked();
                                            appOpen.notifyClicked();
                                        }

                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            AdLog.e(tag, "The ad was dismissed.");
                                            appOpen.notifyClosed();
                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                                            AdLog.e(tag, "The ad failed to show.");
                                            // The message carries the tag and ad unit id, e.g.
                                            // "AdMobAppOpen | adId = <unit> | <error>", next to
                                            // the code -4001 and the SDK code.
                                            appOpen.notifyShowFailed(-4001, adError.getCode(), tag + " | adId = " + adUnitId + " | " + adError.toString());
                                        }

                                        @Override
                                        public void onAdShowedFullScreenContent() {
                                            AdLog.d(tag, "The ad was shown.");
                                            appOpen.notifyShown();
                                        }
                                    });

                            // Logging is wrapped so that a failure reading the response info
                            // cannot stop notifyLoaded from running.
                            try {
                                if (AdMobAppOpen.this.appOpenAd.getResponseInfo() == null) {
                                    AdLog.d(tag, "onAdLoaded success. Mediation:null");
                                } else {
                                    AdLog.d(tag, "onAdLoaded success." + " Mediation:" + AdMobAppOpen.this.appOpenAd.getResponseInfo().getMediationAdapterClassName());
                                }
                            } catch (Exception e) {
                                AdLog.d(tag, "onAdLoaded success Exception. " + e.getMessage());
                                e.printStackTrace();
                            }
                            appOpen.notifyLoaded();
                        }
                    };

            // The request comes from AdMobPlatform.createRequestBuilder, so app-open loads use the
            // request settings built there.
            AdRequest request = AdMobPlatform.createRequestBuilder(context).build();
            AppOpenAd.load(context, adUnitId, request, specifiedOrientation, loadCallback);
        });
    }

    @Override
    public void loadWithBid(int widthDp, String placementId, BidInfo bidInfo) {

    }

    /**
     * Returns true as soon as the SDK show call is made; whether the ad actually appeared arrives
     * later through onAdShowedFullScreenContent or onAdFailedToShowFullScreenContent.
     */
    @Override
    public boolean show(@Nullable Activity activity) {
        if (null == appOpenAd || activity == null)
            return false;
        appOpenAd.show(activity);
        return true;
    }

    /**
     * Yields the mediation adapter class name of the loaded ad, or null when no ad is stored, it
     * has no response info, or reading the name throws.
     */
    @Override
    public String getPlatformName() {
        if (appOpenAd == null) {
            AdLog.d("AdMobAppOpen getMediationAdapterClassName mAppOpenAd == null");
            return null;
        }

        if (appOpenAd.getResponseInfo() == null) {
            AdLog.d("AdMobAppOpen getMediationAdapterClassName mAppOpenAd.getResponseInfo() == null");
            return null;
        } else {
            try {
                String result = appOpenAd.getResponseInfo().getMediationAdapterClassName();
                AdLog.d("AdMobAppOpen getMediationAdapterClassName mAppOpenAd.getResponseInfo().getMediationAdapterClassName() : " + result);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
