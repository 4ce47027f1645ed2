/*
 * Loads MAX banner or MREC views for the framework and reports their load, display, click and
 * revenue events. All work in loadWithExtras runs inside a task posted to the main thread. That
 * task resets displayPending, picks the format from the width argument, creates a MaxAdView and
 * attaches listeners. It then applies an optional floor value and a 45-second refresh setting
 * before loading. The displayPending flag links the listeners: while it is false, a loaded view
 * has auto-refresh stopped and display callbacks send no shown or impression events. destroy stops
 * refresh and releases the view.
 */
package com.jalvator.ads.adapter.max;

import android.content.Context;

import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.jalvator.ads.ad.AdShowArg;
import com.jalvator.ads.ad.TopGlobalFunKt;
import com.jalvator.ads.ad.model.AdPaid;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.bid.BidInfo;
import com.jalvator.ads.optActualAd.impl.AdsBanner;
import com.jalvator.ads.optActualAd.impl.IAdsAction;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;

import java.util.Map;

public class MaxBanner extends AdsBanner<MaxAdView> {

    private final String tag = MaxBanner.class.getSimpleName();
    /**
     * Created inside the posted task of loadWithExtras, and destroy releases it and sets it back
     * to null.
     */
    MaxAdView adView;
    /**
     * Read by the load and display callbacks. loadWithExtras resets it to false before every load,
     * and destroy clears it as well.
     */
    boolean displayPending;


    public MaxBanner(IAdsAction adsAction) {
        super(adsAction);
    }


    @Override
    public void destroy() {
        if (adView != null) {
            // Auto-refresh is stopped first and the view is then destroyed. displayPending is
            // reset only when a view existed.
            this.adView.stopAutoRefresh();
            this.adView.destroy();
            this.adView = null;
            this.displayPending = false;
        }
    }

    @Override
    public void loadWithExtras(String placementId, int adWidth, @Nullable Map<String, Object> extras) {

        // The view is built and loaded in a posted task, so this method returns before the view
        // exists, and adView may still be null or hold the old view right after the call.
        TopGlobalFunKt.postToMainThread(() -> {
            displayPending = false;
            MaxAdFormat adFormat;
            // A width argument of exactly 1002 selects the MREC format. Any other value, including
            // 0 or a negative number, gives a standard banner.
            if (adWidth == 1002) {
                adFormat = MaxAdFormat.MREC;
            } else {
                adFormat = MaxAdFormat.BANNER;
            }
            Context context = OptAdGlobalConfig.getInstance().getContext();
            this.adView = new MaxAdView(placementId, adFormat, context);
            this.adView.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(MaxAd ad) {
                    if (ad != null) {
                        AdPaid adPaid = new AdPaid(ad.getRevenue() * 1000, "USD", 1, "", 1);
                        notifyPaidIfPresent(adPaid);
                        notifyPaid(adPaid);
                    }
                }
            });
            this.adView.setListener(new MaxAdViewAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                    if (ad != null) {
                        notifyRevenue(ad.getRevenue() * 1000);
                    }
                    // When no display is pending, auto-refresh is stopped so the loaded view is
                    // not replaced before it is shown. notifyLoaded is sent in both cases.
                    if (!displayPending) {
                        adView.stopAutoRefresh();
                    }
                    notifyLoaded();
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                    // Display callbacks are reported as shown and impression only while
                    // displayPending is true. Otherwise they are ignored.
                    if (displayPending) {
                        notifyShown();
                        notifyImpression();
                    }
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                    notifyClicked();
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    // The failure message carries the placement id captured from the load call. A
                    // null error sends nothing.
                    if (error != null) {
                        notifyLoadFailed(-1001, error.getCode(), "failedToReceiveAd:adId:" + placementId);
                    }
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                }


                @Override
                public void onAdExpanded(MaxAd ad) {

                }

                @Override
                public void onAdCollapsed(MaxAd ad) {

                }

                @Override
                public void onAdHidden(MaxAd ad) {

                }
            });

            if (extras != null) {
                try {
                    String cpm = (String) extras.get(AdShowArg.cpmForFloorKey);
                    this.adView.setExtraParameter("jC7Fp", cpm);
                } catch (Exception ignored) {
                }
            }

            // Asks MAX for a 45-second refresh interval. This only matters while auto-refresh has
            // not been stopped by onAdLoaded.
            this.adView.setExtraParameter("ad_refresh_seconds", "45");
            this.adView.loadAd();
            AdLog.e(tag, "loadNextAd");


        });
    }

    @Override
    public void loadWithBid(String placementId, int adWidth, BidInfo bidInfo) {

    }

    @Override
    public String getPlatformName() {
        return null;
    }


}
