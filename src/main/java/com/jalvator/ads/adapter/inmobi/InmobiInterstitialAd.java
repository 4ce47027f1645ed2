/*
 * Adapts an InMobi interstitial to the AdsInterstitial base class by turning SDK listener
 * callbacks into the base class's notifyLoaded, notifyLoadFailed, notifyShown, notifyPaid,
 * notifyClicked and notifyClosed hooks. There are two load paths. loadWithExtras builds a fresh
 * InMobiInterstitial from a placement and calls load. loadWithBid adopts an interstitial carried
 * in a BidInfo, attaches a listener and loads it through its preload manager. Both paths assign
 * the shared interstitial field inside a block handed to postToMainThread, and showInternal and
 * destroy read and clear that same field.
 */
package com.jalvator.ads.adapter.inmobi;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.jalvator.ads.ad.TopGlobalFunKt;
import com.jalvator.ads.ad.model.AdPaid;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.bid.BidInfo;
import com.jalvator.ads.optActualAd.impl.AdsInterstitial;
import com.jalvator.ads.optActualAd.impl.IAdsAction;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;

import java.util.Map;

public class InmobiInterstitialAd extends AdsInterstitial<InMobiInterstitial> {
    static final String TAG = InmobiInterstitialAd.class.getSimpleName();

    /**
     * Set only inside the posted load blocks and cleared by destroy; showInternal treats null as
     * nothing to show.
     */
    private InMobiInterstitial interstitial;
    /**
     * Assigned only on the bid path; on the loadWithExtras path the listener goes straight to the
     * constructor and is not kept here.
     */
    private InterstitialAdEventListener listener;

    public InmobiInterstitialAd(@NonNull IAdsAction baseAdsAction) {
        super(baseAdsAction);
    }

    /**
     * Drops both references, so a later showInternal returns false and an already posted show
     * skips the call because it re-checks the field.
     */
    @Override
    public void destroy() {
        if (interstitial != null) {
            interstitial = null;
        }
        listener = null;
    }

    @Override
    public String getPlatformName() {
        return null;
    }

    /**
     * The SDK object is created and loaded inside the posted block, so interstitial may still be
     * null when this method returns; extras are not read.
     */
    @Override
    public void loadWithExtras(String placement, Map<String, Object> extras) {
        TopGlobalFunKt.postToMainThread(() -> {
            Context context = OptAdGlobalConfig.getInstance().getContext();
            // The placement string is converted by InMobiUtil.parseLongOrZero into the long the
            // constructor takes, and the listener passed here receives every callback of this
            // load.
            interstitial = new InMobiInterstitial(context, InMobiUtil.parseLongOrZero(placement), new InterstitialAdEventListener() {
                @Override
                public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus status) {
                    AdLog.d(TAG, "Unable to load interstitial ad (error message: " + status.getMessage());
                    // The SDK status enum is reported by ordinal, its constant's position in the
                    // enum, so the first constant becomes 0; -1001 is passed for every
                    // SDK-reported load failure on this path.
                    notifyLoadFailed(-1001, status.getStatusCode().ordinal(), status.getMessage());
                }

                @Override
                public void onAdLoadSucceeded(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
                    AdLog.d(TAG, "onAdLoadSuccessful with bid " + adMetaInfo.getBid());
                    // Load success is reported only when the SDK says the ad can be shown; a
                    // success callback with isReady false becomes a failure with code -9999 and
                    // sub-code 0.
                    if (inMobiInterstitial.isReady()) {
                        notifyLoaded();
                    } else {
                        AdLog.d(TAG, "onAdLoadSuccessful inMobiInterstitial not ready");
                        notifyLoadFailed(-9999, 0, "not ready");
                    }
                }

                @Override
                public void onAdDismissed(@NonNull InMobiInterstitial inMobiInterstitial) {
                    AdLog.d(TAG, "onAdDismissed");
                    notifyClosed();
                }

                // Display failure is only logged; no base-class hook is called.
                @Override
                public void onAdDisplayFailed(@NonNull InMobiInterstitial inMobiInterstitial) {
                    AdLog.d(TAG, "onAdDisplayFailed");

                }

                @Override
                public void onAdDisplayed(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
                    AdLog.d(TAG, "onAdDisplayed");
                    notifyShown();
                    // This adapter passes 2 to createAdPaid, against 3 in the native adapter and 4
                    // in the rewarded one; the same AdPaid then goes to notifyPaidIfPresent and
                    // afterwards to notifyPaid.
                    AdPaid adPaid = InMobiUtil.createAdPaid(adMetaInfo, 2);
                    notifyPaidIfPresent(adPaid);

                    notifyPaid(adPaid);
                }

                @Override
                public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
                    AdLog.d(TAG, "onAdWillDisplay");


                }

                // Defers to the listener's default implementation; the reward map is not used by
                // this adapter.
                @Override
                public void onRewardsUnlocked(@NonNull InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
                    super.onRewardsUnlocked(inMobiInterstitial, map);
                }

                @Override
                public void onUserLeftApplication(@NonNull InMobiInterstitial inMobiInterstitial) {
                    AdLog.d(TAG, "onUserWillLeaveApplication");


                }

                // Fetch completion is only logged; the loaded state is reported from
                // onAdLoadSucceeded.
                @Override
                public void onAdFetchSuccessful(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
                    AdLog.d(TAG, "onAdFetchSuccessful with bid " + adMetaInfo.getBid());

                }

                @Override
                public void onAdClicked(InMobiInterstitial i, Map<Object, Object> map) {
                    AdLog.d(TAG, "onAdClicked " + map.size());
                    notifyClicked();
                }
            });
            interstitial.load();
        });

    }

    /**
     * Accepts only a bid whose bidAd extra is already an InMobiInterstitial; any other value, null
     * included, fails at once with -2008 and -1 on the caller's thread without posting anything.
     */
    @Override
    public void loadWithBid(String placement, BidInfo bidInfo) {
        if (bidInfo.getExtra("bidAd") != null && bidInfo.getExtra("bidAd") instanceof InMobiInterstitial) {
            TopGlobalFunKt.postToMainThread(() -> {
                interstitial = (InMobiInterstitial) bidInfo.getExtra("bidAd");
                // The callbacks mirror the loadWithExtras listener one for one, so both load paths
                // report the same events with the same codes.
                listener = new InterstitialAdEventListener() {
                    @Override
                    public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus status) {
                        AdLog.d(TAG, "Unable to load interstitial ad (error message: " + status.getMessage());
                        notifyLoadFailed(-1001, status.getStatusCode().ordinal(), status.getMessage());
                    }

                    @Override
                    public void onAdLoadSucceeded(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
                        AdLog.d(TAG, "onAdLoadSuccessful with bid " + adMetaInfo.getBid());
                        if (inMobiInterstitial.isReady()) {
                            notifyLoaded();
                        } else {
                            AdLog.d(TAG, "onAdLoadSuccessful inMobiInterstitial not ready");
                            notifyLoadFailed(-9999, 0, "not ready");
                        }
                    }

                    @Override
                    public void onAdDismissed(@NonNull InMobiInterstitial inMobiInterstitial) {
                        AdLog.d(TAG, "onAdDismissed");
                        notifyClosed();
                    }

                    @Override
                    public void onAdDisplayFailed(@NonNull InMobiInterstitial inMobiInterstitial) {
                        AdLog.d(TAG, "onAdDisplayFailed");

                    }

                    @Override
                    public void onAdDisplayed(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
                        AdLog.d(TAG, "onAdDisplayed");
                        notifyShown();
                        AdPaid adPaid = InMobiUtil.createAdPaid(adMetaInfo, 2);
                        notifyPaidIfPresent(adPaid);

                        notifyPaid(adPaid);
                    }

                    @Override
                    public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
                        AdLog.d(TAG, "onAdWillDisplay");


                    }

                    @Override
                    public void onRewardsUnlocked(@NonNull InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
                        super.onRewardsUnlocked(inMobiInterstitial, map);
                    }

                    @Override
                    public void onUserLeftApplication(@NonNull InMobiInterstitial inMobiInterstitial) {
                        AdLog.d(TAG, "onUserWillLeaveApplication");


                    }

                    @Override
                    public void onAdFetchSuccessful(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
                        AdLog.d(TAG, "onAdFetchSuccessful with bid " + adMetaInfo.getBid());

                    }

                    @Override
                    public void onAdClicked(InMobiInterstitial i, Map<Object, Object> map) {
                        AdLog.d(TAG, "onAdClicked " + map.size());
                        notifyClicked();
                    }
                };
                // Attached before the preload manager starts loading so the load callbacks of this
                // bid object reach this adapter.
                interstitial.setListener(listener);
                interstitial.getPreloadManager().load();
            });

        } else {
            notifyLoadFailed(-2008, -1, "inmobi load with bid error, load failed");
        }

    }

    /**
     * Returns true as soon as a show is posted, not when the ad appears; the outcome arrives later
     * through onAdDisplayed or onAdDisplayFailed.
     */
    @Override
    public boolean showInternal(@Nullable Activity optiActivity) {
        if (interstitial != null) {
            TopGlobalFunKt.postToMainThread(() -> {
                // Checked again inside the posted block because destroy may clear the field
                // between posting and running.
                if (interstitial != null) {
                    interstitial.show();
                }
            });
            return true;
        }
        return false;
    }
}
