/*
 * Loads MAX native ads through a MaxNativeAdLoader and gives the framework the rendered view.
 * loadWithExtras posts its work to the main thread. There it first calls destroy to release any
 * previous ad and loader, then builds a new loader with revenue and native-ad listeners, applies
 * an optional floor value and loads. The load callback keeps the ad and its view, releasing any ad
 * it replaces through the loader, and getAdView returns that view. destroy releases the stored ad
 * through the loader before destroying the loader itself.
 */
package com.jalvator.ads.adapter.max;

import android.content.Context;

import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.jalvator.ads.ad.AdShowArg;
import com.jalvator.ads.ad.TopGlobalFunKt;
import com.jalvator.ads.ad.model.AdPaid;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.bid.BidInfo;
import com.jalvator.ads.optActualAd.impl.AdsNative;
import com.jalvator.ads.optActualAd.impl.IAdsNativeAction;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;

import java.util.Map;

public class MaxNativeAd extends AdsNative<MaxAd> {

    final String tag = MaxNativeAd.class.getSimpleName();

    public MaxNativeAd(IAdsNativeAction adsAction) {
        super(adsAction);
    }

    /**
     * The loader is kept until the next load or destroy. Both the ad and the loader are released
     * in destroy.
     */
    MaxNativeAdLoader nativeAdLoader;
    MaxAd nativeAd;
    /**
     * Set from onNativeAdLoaded, where the view may be null. destroy does not clear it, so
     * getAdView can still return the last view after destroy.
     */
    MaxNativeAdView nativeAdView;

    @Override
    public void destroy() {
        // The ad is released only when both the ad and the loader exist. The loader is then destroyed.
        if (this.nativeAd != null && this.nativeAdLoader != null) {
            // The ad is released through the loader that produced it, so this step must run before
            // the loader is destroyed below.
            this.nativeAdLoader.destroy(this.nativeAd);
            this.nativeAd = null;
        }
        if (this.nativeAdLoader != null) {
            this.nativeAdLoader.destroy();
            this.nativeAdLoader = null;
        }
    }


    @Override
    public void loadWithExtras(String placementId, @Nullable Map<String, Object> extras) {

        TopGlobalFunKt.postToMainThread(() -> {
            Context context = OptAdGlobalConfig.getInstance().getContext();

            // Calling destroy at the start of each load keeps only one loader and ad at a time.
            // Because it sits inside the posted task, it also runs on the main thread.
            destroy();

            this.nativeAdLoader = new MaxNativeAdLoader(placementId, context);

            this.nativeAdLoader.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(MaxAd ad) {
                    if (ad != null) {
                        // Revenue is scaled by 1000: for example 0.001 USD per impression becomes
                        // 1.0. The same AdPaid object goes to both paid notifications.
                        AdPaid adPaid = new AdPaid(ad.getRevenue() * 1000, "USD", 1, "", 3);
                        notifyPaidIfPresent(adPaid);
                        notifyPaid(adPaid);
                    }
                }
            });
            this.nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
                @Override
                public void onNativeAdLoaded(@Nullable MaxNativeAdView nativeAdView, MaxAd ad) {

                    if (ad != null) {
                        notifyRevenue(ad.getRevenue() * 1000);
                    }
                    // A previous ad that is still held is released through the current loader
                    // before the new ad and view replace it, so at most one ad is kept.
                    if (nativeAd != null && nativeAdLoader != null) {
                        nativeAdLoader.destroy(nativeAd);
                    }
                    nativeAd = ad;
                    MaxNativeAd.this.nativeAdView = nativeAdView;
                    notifyLoaded();
                }

                @Override
                public void onNativeAdLoadFailed(final String adUnitID, final MaxError error) {
                    // A null error sends nothing. Otherwise the fixed code -1001 is sent with the
                    // MAX code, and the log line also includes the MAX message.
                    if (error != null) {
                        int erroCode = error.getCode();
                        AdLog.e(tag, "failedToReceiveAd = errorCode:" + erroCode + " | " + error.getMessage());
                        notifyLoadFailed(-1001, erroCode, "failedToReceiveAd");
                    }
                }

                @Override
                public void onNativeAdClicked(final MaxAd ad) {
                    notifyClicked();
                }

            });

            // The floor value comes from AdShowArg.cpmForFloorKey, and a missing key passes null.
            // A ClassCastException from a non-String value is swallowed and the load still starts.
            if (extras != null) {
                try {
                    String cpm = (String) extras.get(AdShowArg.cpmForFloorKey);
                    this.nativeAdLoader.setExtraParameter("jC7Fp", cpm);
                } catch (Exception ignored) {
                }
            }
            this.nativeAdLoader.loadAd();

        });
    }


    @Override
    public void loadWithBid(final String placementId, BidInfo bidInfo) {


    }

    @Override
    public MaxNativeAdView getAdView() {
        // Returns the view from the latest load callback, or null before any load has completed.
        return nativeAdView;
    }

    @Override
    public String getPlatformName() {
        return null;
    }


}
