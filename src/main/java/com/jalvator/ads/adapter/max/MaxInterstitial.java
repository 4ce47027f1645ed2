/*
 * Wraps a MAX interstitial so the framework can load, show and close it and receive its events.
 * loadWithExtras needs the current Activity, builds a MaxInterstitialAd and attaches revenue and
 * ad listeners, which forward to the base class notify methods. It then applies an optional floor
 * value and starts the load. showInternal shows only once the ad is ready. destroy releases the
 * ad. If the top ad activity belongs to AppLovin, destroy also finishes that activity and reports
 * the close itself.
 */
package com.jalvator.ads.adapter.max;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.jalvator.ads.ad.AdShowArg;
import com.jalvator.ads.ad.model.AdPaid;
import com.jalvator.ads.admanager.AdsActivityLifecycleMonitor;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.bid.BidInfo;
import com.jalvator.ads.optActualAd.impl.AdsInterstitial;
import com.jalvator.ads.optActualAd.impl.IAdsAction;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;

import java.util.Map;

public class MaxInterstitial extends AdsInterstitial<MaxInterstitialAd> {

    private final String tag = MaxInterstitial.class.getSimpleName();

    public MaxInterstitial(IAdsAction adsAction) {
        super(adsAction);
    }

    /**
     * Set by loadWithExtras and cleared by destroy, and showInternal treats null as nothing to
     * show.
     */
    private MaxInterstitialAd interstitialAd;

    @Override
    public void destroy() {
        if (this.interstitialAd != null) {
            this.interstitialAd.destroy();
            this.interstitialAd = null;
        }
        // After the ad is released, destroy looks for a full-screen ad activity that is still
        // open. AdsActivityLifecycleMonitor supplies the top ad activity, and a class name
        // containing com.applovin marks it as this network's.
        Activity topActivity = AdsActivityLifecycleMonitor.getInstance().getTopAdActivity();
        if (topActivity != null) {
            String activityName = topActivity.getClass().getName();
            if (activityName.contains("com.applovin")) {
                // The isFinishing check stops finish and notifyClosed from running twice for
                // the same activity.
                if (!topActivity.isFinishing()) {
                    topActivity.finish();
                    // A close caused by destroy is reported here directly, next to the onAdHidden
                    // path that reports closes coming from MAX.
                    notifyClosed();
                }
            }
        }

    }

    @Override
    public void loadWithExtras(String placementId, @Nullable Map<String, Object> extras) {
        // This wrapper needs an Activity rather than a Context. Without one it returns with no ad
        // built and no load or failure callback.
        Activity activity = OptAdGlobalConfig.getInstance().getActivity();
        if (activity == null) return;

        this.interstitialAd = new MaxInterstitialAd(placementId, activity);
        this.interstitialAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                if (ad != null) {
                    // Revenue per impression in USD is multiplied by 1000: for example 0.004
                    // becomes 4.0. The same AdPaid object goes to both paid notifications.
                    AdPaid adPaid = new AdPaid(ad.getRevenue() * 1000, "USD", 1, "", 2);
                    notifyPaidIfPresent(adPaid);
                    notifyPaid(adPaid);
                }
            }
        });
        this.interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                if (ad != null) {
                    // notifyRevenue carries the scaled value ahead of notifyLoaded. A null ad
                    // still reports the load.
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
                // A null error sends nothing. Otherwise the fixed code -1001 is sent together with
                // the MAX error code.
                if (error != null) {
                    int erroCode = error.getCode();
                    AdLog.e(tag, "failedToReceiveAd = errorCode:" + erroCode);
                    notifyLoadFailed(-1001, erroCode, "failedToReceiveAd");
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                // Display failures use the fixed code -4002 with the MAX code, and the message is
                // prefixed by the class tag, as in "MaxInterstitial | " followed by the MAX
                // message.
                if (error != null) {
                    int erroCode = error.getCode();
                    notifyShowFailed(-4002, erroCode, tag + " | " + error.getMessage());
                }
            }

        });
        // The floor value is taken from AdShowArg.cpmForFloorKey, and a missing key passes null. A
        // non-String value throws ClassCastException, which is swallowed so loading continues.
        if (extras != null) {
            try {
                String cpm = (String) extras.get(AdShowArg.cpmForFloorKey);
                this.interstitialAd.setExtraParameter("jC7Fp", cpm);
            } catch (Exception ignored) {
            }

        }
        this.interstitialAd.loadAd();

    }


    @Override
    public boolean showInternal(@Nullable Activity activity) {
        // The activity argument is not used. showAd is called on the ad that was built with the
        // Activity fetched at load time.
        if (this.interstitialAd != null && this.interstitialAd.isReady()) {
            this.interstitialAd.showAd();
            return true;
        }
        return false;
    }


    @Override
    public void loadWithBid(String placementId, BidInfo bidInfo) {

    }

    @Override
    public String getPlatformName() {
        return null;
    }


}
