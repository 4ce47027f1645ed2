/*
 * Adapts an InMobi interstitial-format ad to the AdsRewarded base class and follows the same two
 * load paths as the interstitial adapter. loadWithExtras builds and loads a new InMobiInterstitial
 * from a placement, while loadWithBid adopts one carried in a BidInfo and loads it through its
 * preload manager. Both paths set the shared interstitial field inside a block handed to
 * postToMainThread. SDK callbacks become base-class hooks, with a reward unlock reported as
 * notifyStatus(1) and paid events built by createAdPaid with 4.
 */
package com.jalvator.ads.adapter.inmobi;

import android.content.Context;

import androidx.annotation.NonNull;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.jalvator.ads.ad.TopGlobalFunKt;
import com.jalvator.ads.ad.model.AdPaid;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.bid.BidInfo;
import com.jalvator.ads.optActualAd.impl.AdsRewarded;
import com.jalvator.ads.optActualAd.impl.IAdsAction;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;

import java.util.Map;

public class InmobiRewarded extends AdsRewarded<InMobiInterstitial> {
    final String tag = InmobiRewarded.class.getSimpleName();
    /**
     * Set inside the posted load blocks and cleared by destroy.
     */
    private InMobiInterstitial interstitial;
    /**
     * Assigned only on the bid path; the extras path passes its listener to the constructor
     * directly.
     */
    private InterstitialAdEventListener listener;

    public InmobiRewarded(@NonNull IAdsAction baseAdsAction) {
        super(baseAdsAction);
    }

    /**
     * Clears only the interstitial reference.
     */
    @Override
    public void destroy() {

        if (interstitial != null) {
            interstitial = null;
        }
    }

    @Override
    public String getPlatformName() {
        return null;
    }

    /**
     * The SDK object is built and loaded inside the posted block, so interstitial may still be
     * null when this method returns; extras are not read.
     */
    @Override
    public void loadWithExtras(String placement, Map<String, Object> extras) {
        TopGlobalFunKt.postToMainThread(() -> {
            Context context = OptAdGlobalConfig.getInstance().getContext();
            interstitial = new InMobiInterstitial(context,
                    InMobiUtil.parseLongOrZero(placement),
                    new InterstitialAdEventListener() {
                        @Override
                        public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus status) {
                            AdLog.d(tag, "Unable to load rewarded ad (error message: " + status.getMessage());
                            // The SDK status enum is reported by ordinal, its constant's position,
                            // so the first constant becomes 0; -1001 is passed for every SDK load
                            // failure on this path.
                            notifyLoadFailed(-1001, status.getStatusCode().ordinal(), status.getMessage());
                        }

                        @Override
                        public void onAdLoadSucceeded(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
                            AdLog.d(tag, "onAdLoadSuccessful with bid " + adMetaInfo.getBid());
                            // Load success is reported only when isReady is true. Otherwise the
                            // callback just logs and calls neither notifyLoaded nor
                            // notifyLoadFailed, where the interstitial adapter reports -9999.
                            if (inMobiInterstitial.isReady()) {
                                notifyLoaded();
                            } else {
                                AdLog.d(tag, "onAdLoadSuccessful inMobi rewarded not ready");
                            }
                        }

                        @Override
                        public void onAdDismissed(@NonNull InMobiInterstitial inMobiInterstitial) {
                            AdLog.d(tag, "onAdDismissed");
                            notifyClosed();
                        }

                        // Display failure is only logged; no hook is called.
                        @Override
                        public void onAdDisplayFailed(@NonNull InMobiInterstitial inMobiInterstitial) {
                            AdLog.d(tag, "onAdDisplayFailed");

                        }

                        @Override
                        public void onAdDisplayed(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
                            AdLog.d(tag, "onAdDisplayed");
                            notifyShown();
                            // This adapter passes 4 to createAdPaid; the same AdPaid is handed to
                            // notifyPaidIfPresent and then to notifyPaid.
                            AdPaid adPaid = InMobiUtil.createAdPaid(adMetaInfo, 4);
                            notifyPaidIfPresent(adPaid);

                            notifyPaid(adPaid);
                        }

                        @Override
                        public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
                            AdLog.d(tag, "onAdWillDisplay");
                        }

                        // Any reward unlock maps to notifyStatus(1); the contents of the reward
                        // map are not read.
                        @Override
                        public void onRewardsUnlocked(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull Map<Object, Object> map) {
                            notifyStatus(1);
                        }

                        @Override
                        public void onUserLeftApplication(@NonNull InMobiInterstitial inMobiInterstitial) {
                            AdLog.d(tag, "onUserWillLeaveApplication");

                        }

                        // Fetch completion is only logged; the loaded state comes from
                        // onAdLoadSucceeded.
                        @Override
                        public void onAdFetchSuccessful(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
                            AdLog.d(tag, "onAdFetchSuccessful with bid " + adMetaInfo.getBid());

                        }

                        // The click map is used only for its size in the log line.
                        @Override
                        public void onAdClicked(InMobiInterstitial i, Map<Object, Object> map) {
                            AdLog.d(tag, "onAdClicked " + map.size());
                            notifyClicked();
                        }
                    });
            interstitial.load();
        });


    }

    /**
     * Accepts only a bidAd extra that is an InMobiInterstitial; anything else, null included,
     * fails at once with -2008 and -1 on the caller's thread without posting.
     */
    @Override
    public void loadWithBid(String placement, BidInfo bidInfo) {
        if (bidInfo.getExtra("bidAd") != null && bidInfo.getExtra("bidAd") instanceof InMobiInterstitial) {
            TopGlobalFunKt.postToMainThread(() -> {
                interstitial = (InMobiInterstitial) bidInfo.getExtra("bidAd");
                // Same callbacks and codes as the loadWithExtras listener, so both load paths
                // report events identically.
                listener = new InterstitialAdEventListener() {
                    @Override
                    public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus status) {
                        AdLog.d(tag, "Unable to load rewarded ad (error message: " + status.getMessage());
                        notifyLoadFailed(-1001, status.getStatusCode().ordinal(), status.getMessage());
                    }

                    @Override
                    public void onAdLoadSucceeded(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
                        AdLog.d(tag, "onAdLoadSuccessful with bid " + adMetaInfo.getBid());
                        if (inMobiInterstitial.isReady()) {
                            notifyLoaded();
                        } else {
                            AdLog.d(tag, "onAdLoadSuccessful inMobi rewarded not ready");
                        }
                    }

                    @Override
                    public void onAdDismissed(@NonNull InMobiInterstitial inMobiInterstitial) {
                        AdLog.d(tag, "onAdDismissed");
                        notifyClosed();
                    }

                    @Override
                    public void onAdDisplayFailed(@NonNull InMobiInterstitial inMobiInterstitial) {
                        AdLog.d(tag, "onAdDisplayFailed");

                    }

                    @Override
                    public void onAdDisplayed(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
                        AdLog.d(tag, "onAdDisplayed");
                        notifyShown();
                        AdPaid adPaid = InMobiUtil.createAdPaid(adMetaInfo, 4);
                        notifyPaidIfPresent(adPaid);

                        notifyPaid(adPaid);
                    }

                    @Override
                    public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
                        AdLog.d(tag, "onAdWillDisplay");
                    }

                    @Override
                    public void onRewardsUnlocked(@NonNull InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
                        notifyStatus(1);
                    }

                    @Override
                    public void onUserLeftApplication(@NonNull InMobiInterstitial inMobiInterstitial) {
                        AdLog.d(tag, "onUserWillLeaveApplication");

                    }

                    @Override
                    public void onAdFetchSuccessful(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
                        AdLog.d(tag, "onAdFetchSuccessful with bid " + adMetaInfo.getBid());

                    }

                    @Override
                    public void onAdClicked(InMobiInterstitial i, Map<Object, Object> map) {
                        AdLog.d(tag, "onAdClicked " + map.size());
                        notifyClicked();
                    }
                };
                // Attached before the preload load starts so the load callbacks of this bid object
                // reach this adapter.
                interstitial.setListener(listener);
                // The bid object is loaded through its preload manager, the same way the
                // interstitial adapter loads bid objects.
                interstitial.getPreloadManager().load();
            });

        } else {
            notifyLoadFailed(-2008, -1, "inmobi load with bid error, load failed");
        }

    }
}
