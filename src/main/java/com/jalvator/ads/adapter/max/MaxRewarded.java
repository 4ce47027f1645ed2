/*
 * Loads an AppLovin MAX rewarded ad for one placement and relays the SDK's load, display, click,
 * reward and revenue callbacks through the notify methods of the base class. Before loading, it
 * looks up the platform registered under id 20 in OptAdPlatformMgr, which keeps the set of
 * placements that currently hold a loaded ad. A placement enters that set when the SDK reports a
 * load. It leaves the set when the ad is hidden, when it fails to display, or when destroy runs.
 * loadWithBid has an empty body, so only loadWithExtras starts a load.
 */
package com.jalvator.ads.adapter.max;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.jalvator.ads.ad.AdShowArg;
import com.jalvator.ads.ad.model.AdPaid;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.bid.BidInfo;
import com.jalvator.ads.optActualAd.impl.AdsRewarded;
import com.jalvator.ads.optActualAd.impl.IAdPlatform;
import com.jalvator.ads.optActualAd.impl.IAdsAction;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;
import com.jalvator.ads.optSdkMgr.OptAdPlatformMgr;

import java.util.Map;

public class MaxRewarded extends AdsRewarded<MaxRewardedAd> {
    private final String logTag = MaxRewarded.class.getSimpleName();
    private MaxRewardedAd rewardedAd;
    /**
     * Placement of the latest load request. clearLoadedAd uses it to drop the placement from the
     * platform set, so it stays empty until loadWithExtras runs.
     */
    private String adId = "";

    public MaxRewarded(IAdsAction adsAction) {
        super(adsAction);
    }

    @Override
    public void loadWithBid(String adId, BidInfo bidInfo) {
    }

    @Override
    public void loadWithExtras(String adId, Map<String, Object> extras) {
        this.adId = adId;
        IAdPlatform adPlatform = OptAdPlatformMgr.getInstance().getPlatform(20);
        if (!(adPlatform instanceof MaxPlatform)) {
            notifyLoadFailed(-2006, 0,
                    "load reward exception, platformId = 20error : adPlatform error adId : " + adId);
            return;
        }
        MaxPlatform maxPlatform = (MaxPlatform) adPlatform;
        // Refuses a second load with code -2009 while the platform still records this placement as
        // loaded. Because the set lives on the shared platform, this also blocks other instances
        // that use the same id.
        if (maxPlatform.hasPlacement(adId)) {
            AdLog.d(logTag, " ad has loaded adId : " + adId);
            notifyLoadFailed(-2009, 0,
                    "load reward exception, platformId = 20error : ad has loaded adId : " + adId);
            return;
        }
        Activity activity = OptAdGlobalConfig.getInstance().getActivity();
        // With no current activity the method fails the load at once without loading.
        if (activity == null) {
            notifyLoadFailed(-2006, 0,
                    "load reward exception, platformId = 20error : activity is null adId : " + adId);
            return;
        }
        if (activity != null) {
            // Both listeners are attached before loadAd at the end of this block, so every
            // callback of this load reaches them.
            rewardedAd = MaxRewardedAd.getInstance(adId, activity);
            rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(MaxAd maxAd) {
                    if (maxAd != null) {
                        // Example of the factor of 1000: a revenue of 0.0025 becomes 2.5. The same
                        // AdPaid object goes to notifyPaidIfPresent and then to notifyPaid.
                        AdPaid adPaid = new AdPaid(maxAd.getRevenue() * 1000, "USD", 1, "", 4);//转化为CPM
                        notifyPaidIfPresent(adPaid);
                        notifyPaid(adPaid);
                    }
                }
            });
            rewardedAd.setListener(new MaxRewardedAdListener() {
                @Override
                public void onAdLoaded(MaxAd maxAd) {
                    // Marks the placement as loaded before notifyLoaded runs. Any load for the
                    // same id requested from that notification is then refused by the check above.
                    maxPlatform.addPlacement(adId);
                    if (maxAd != null) {
                        notifyRevenue(maxAd.getRevenue() * 1000);//转化为CPM
                    }
                    notifyLoaded();
                }

                @Override
                public void onAdLoadFailed(String s, MaxError maxError) {
                    // The failure is reported as -1001, with the SDK's own code as the second
                    // value. A null error reports nothing.
                    if (maxError != null) {
                        int netCode = maxError.getCode();
                        AdLog.e(logTag, "failedToReceiveAd = errorCode:" + netCode);
                        notifyLoadFailed(-1001, netCode, "failedToReceiveAd");
                    }
                }

                @Override
                public void onAdDisplayed(MaxAd maxAd) {
                    notifyShown();
                    notifyImpression();
                }

                @Override
                public void onAdHidden(MaxAd maxAd) {
                    // Clears the loaded mark before notifyClosed, so the placement can be loaded
                    // again as soon as the close is handled.
                    clearLoadedAd();
                    notifyClosed();
                }

                @Override
                public void onAdClicked(MaxAd maxAd) {
                    notifyClicked();
                }

                @Override
                public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                    if (maxError != null) {
                        int netCode = maxError.getCode();
                        notifyShowFailed(-4002, netCode, logTag + " | " + maxError.getMessage());
                    }
                    // Runs whether or not the error was null, so a failed display always frees the
                    // placement.
                    clearLoadedAd();
                }

                @Override
                public void onRewardedVideoStarted(MaxAd maxAd) {
                }

                @Override
                public void onRewardedVideoCompleted(MaxAd maxAd) {
                }

                @Override
                public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
                    // Only status 1 is forwarded. The amount and label in MaxReward are not passed
                    // on.
                    notifyStatus(1);
                }
            });
            if (extras != null) {
                try {
                    // The floor is read from extras under AdShowArg.cpmForFloorKey. A value that
                    // is not a String throws ClassCastException, which is swallowed, and the load
                    // then goes ahead without the parameter.
                    String forecastFloor = (String) extras.get(AdShowArg.cpmForFloorKey);
                    rewardedAd.setExtraParameter("jC7Fp", forecastFloor);
                } catch (Exception ignore) {
                }
            }
            rewardedAd.loadAd();
        }
    }

    @Override
    public void destroy() {
        // If no load has run, rewardedAd is null and only clearLoadedAd executes, removing the
        // empty id.
        if (rewardedAd != null) {
            rewardedAd.destroy();
            rewardedAd = null;
        }
        clearLoadedAd();
    }

    @Override
    public String getPlatformName() {
        return null;
    }

    private void clearLoadedAd() {
        // Fetches the platform again instead of keeping the one from the load, so this also works
        // when destroy comes before any load. It does nothing unless the platform is a
        // MaxPlatform.
        IAdPlatform adPlatform = OptAdPlatformMgr.getInstance().getPlatform(20);
        if (adPlatform instanceof MaxPlatform) {
            ((MaxPlatform) adPlatform).removePlacement(adId);
        }
    }
}
