/*
 * Wraps a MAX app-open ad so the framework can load it, show it and receive its lifecycle events.
 * loadWithExtras builds a new MaxAppOpenAd and attaches a revenue listener and an ad listener,
 * which turn MAX callbacks into the base class notify calls. It then applies an optional floor
 * value from the extras and starts the load. show succeeds only after the load callback has made
 * the ad ready. destroy releases the ad and clears the field, so a later show returns false. Bid
 * loading is empty and getPlatformName returns null.
 */
package com.jalvator.ads.adapter.max;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.jalvator.ads.ad.AdShowArg;
import com.jalvator.ads.ad.model.AdPaid;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.bid.BidInfo;
import com.jalvator.ads.optActualAd.impl.AdsAppOpen;
import com.jalvator.ads.optActualAd.impl.IAdsAction;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;

import java.util.Map;

public class MaxAppOpen extends AdsAppOpen<MaxAppOpenAd> {

    private final String tag = MaxAppOpen.class.getSimpleName();

    public MaxAppOpen(IAdsAction adsAction) {
        super(adsAction);
    }

    /**
     * Set by loadWithExtras and cleared by destroy, and show treats null as nothing to show.
     */
    private MaxAppOpenAd appOpenAd;

    @Override
    public void destroy() {
        if (this.appOpenAd != null) {
            this.appOpenAd.destroy();
            this.appOpenAd = null;
        }
    }

    @Override
    public void loadWithExtras(int adSize, String placementId, @Nullable Map<String, Object> extras) {

        Context context = OptAdGlobalConfig.getInstance().getContext();
        // Returns silently when no context is set, so no ad object is built and neither a load nor
        // a failure notification is sent.
        if (context == null) return;

        this.appOpenAd = new MaxAppOpenAd(placementId, context);
        this.appOpenAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                if (ad != null) {
                    // MAX reports revenue in USD for one impression, and multiplying by 1000 gives
                    // a per-thousand figure: for example 0.0025 becomes 2.5. The same AdPaid
                    // object goes to both notifyPaidIfPresent and notifyPaid.
                    AdPaid adPaid = new AdPaid(ad.getRevenue() * 1000, "USD", 1, "", 2);
                    notifyPaidIfPresent(adPaid);
                    notifyPaid(adPaid);
                }
            }
        });
        this.appOpenAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                if (ad != null) {
                    // notifyRevenue gets the same per-thousand scaling before notifyLoaded is
                    // sent. A null ad skips the revenue step but still reports the load.
                    notifyRevenue(ad.getRevenue() * 1000);
                }
                notifyLoaded();
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                notifyShown();
                notifyImpression();
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                notifyClosed();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                notifyClicked();
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                // A null error sends no failure notification. Otherwise the fixed code -1001 goes
                // first and the MAX error code second.
                if (error != null) {
                    int erroCode = error.getCode();
                    AdLog.e(tag, "failedToReceiveAd = errorCode:" + erroCode);
                    notifyLoadFailed(-1001, erroCode, "failedToReceiveAd");
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                if (error != null) {
                    int erroCode = error.getCode();
                    notifyShowFailed(-4002, erroCode, tag + " | " + error.getMessage());
                }
            }

        });
        // The floor value is read from the extras under AdShowArg.cpmForFloorKey and passed to MAX
        // as an extra parameter. A missing key passes null. A value that is not a String throws
        // ClassCastException, which is swallowed so the load still goes ahead.
        if (extras != null) {
            try {
                String cpm = (String) extras.get(AdShowArg.cpmForFloorKey);
                this.appOpenAd.setExtraParameter("jC7Fp", cpm);
            } catch (Exception ignored) {
            }
        }
        this.appOpenAd.loadAd();
    }

    @Override
    public boolean show(@Nullable Activity activity) {
        // The null check covers calls made before any load or after destroy, and isReady covers
        // calls made before onAdLoaded. In either case the method returns false without showing.
        if (this.appOpenAd != null && this.appOpenAd.isReady()) {
            this.appOpenAd.showAd();
            return true;
        }
        return false;
    }

    @Override
    public void loadWithBid(int adSize, String placementId, BidInfo bidInfo) {

    }

    @Override
    public String getPlatformName() {
        return null;
    }


}
