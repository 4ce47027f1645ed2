/*
 * Wraps an Ad Manager interstitial for the shared AdsInterstitial base. loadWithExtras posts to
 * the main thread and asks the SDK to load. On success it stores the ad in interstitialAd, wires
 * revenue and full-screen callbacks, then calls notifyLoaded. showInternal can show only once that
 * field is set, and destroy clears it. Every SDK event reaches callers only through a notify
 * method of the base class: load, failure, show, click, close and revenue. loadWithBid does
 * nothing, so only the extras path loads an ad.
 */
package com.jalvator.ads.adapter.gam;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.jalvator.ads.ad.TopGlobalFunKt;
import com.jalvator.ads.ad.model.AdPaid;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.admanager.log.ThrowableLogHelper;
import com.jalvator.ads.bid.BidInfo;
import com.jalvator.ads.optActualAd.impl.AdsInterstitial;
import com.jalvator.ads.optActualAd.impl.IAdsAction;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;

import java.util.Map;

public class GAMInterstitial extends AdsInterstitial<AdManagerInterstitialAd> {
    /**
     * Holds the loaded ad. It is null before a successful load and after destroy, and showInternal
     * and getPlatformName both test it for null first.
     */
    AdManagerInterstitialAd interstitialAd;
    final String TAG = GAMInterstitial.class.getSimpleName();

    public GAMInterstitial(IAdsAction adsAction) {
        super(adsAction);
    }


    @Override
    public void destroy() {
        // Only drops the reference, so showInternal returns false until another load succeeds.
        if (interstitialAd != null) {
            interstitialAd = null;
        }
    }

    @Override
    public String getPlatformName() {
        // Gives the mediation adapter class name from the response info. It returns null when no
        // ad is loaded, when the response info is missing, or when reading it throws.
        if (interstitialAd == null) {
            return null;
        }
        if (interstitialAd.getResponseInfo() == null) {
            return null;
        }
        try {
            return interstitialAd.getResponseInfo().getMediationAdapterClassName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Empty: a bid-based load neither loads an ad nor reports success or failure.
     */
    @Override
    public void loadWithBid(String adUnitId, BidInfo bidInfo) {
    }

    @Override
    public void loadWithExtras(final String adUnitId, Map<String, Object> extra) {
        // The SDK load and its callbacks start from the main thread. The outer try turns an
        // exception thrown while building the request or calling load into notifyLoadFailed, with
        // -2006 and the stack trace text.
        TopGlobalFunKt.postToMainThread(() -> {
            try {
                Context ctx = OptAdGlobalConfig.getInstance().getContext();
                AdManagerAdRequest request = GAMPlatform.newRequestBuilder(ctx).build();

                AdManagerInterstitialAd.load(ctx, adUnitId, request, new AdManagerInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull AdManagerInterstitialAd admobInterstitialAd) {
                        super.onAdLoaded(admobInterstitialAd);
                        // Stored before notifyLoaded, so a show requested from a loaded listener
                        // finds the ad.
                        interstitialAd = admobInterstitialAd;
                        admobInterstitialAd.setOnPaidEventListener(adValue -> {
                            AdLog.d(TAG, "The ad was onPaidEvent.");
                            // Captures admobInterstitialAd rather than the field, so revenue is
                            // built from this ad's own response info even if the field is later
                            // replaced or cleared. 2 is passed as the platform id.
                            AdPaid adPaid = GAMPlatform.buildAdPaid(2, adValue, admobInterstitialAd.getResponseInfo());
                            notifyPaidIfPresent(adPaid);
                            notifyPaid(adPaid);
                        });
                        admobInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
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
                                // Passes -4001 and the SDK error code through. The message adds
                                // the tag and ad unit id, so a failure can be traced to its unit.
                                notifyShowFailed(-4001, adError.getCode(), TAG + " | adId = " + adUnitId + " | " + adError.toString());
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                AdLog.d(TAG, "The ad was shown.");
                                notifyShown();

                            }
                        });

                        // This is logging only. The try makes sure a failure while reading
                        // response info cannot stop notifyLoaded below from running.
                        try {
                            if (interstitialAd.getResponseInfo() == null) {
                                AdLog.d(TAG, "onAdLoaded success. Mediation:null");
                            } else {
                                AdLog.d(TAG, "onAdLoaded success. Mediation:" + interstitialAd.getResponseInfo().getMediationAdapterClassName());
                            }
                        } catch (Exception e) {
                            AdLog.d(TAG, "onAdLoaded success Exception. " + e.getMessage());
                            e.printStackTrace();
                        }

                        notifyLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        AdLog.e(TAG, "onAdFailedToLoad errorMsg = " + adError.toString());

                        // SDK load failures are reported with -1001 plus the SDK's own code and
                        // text.
                        notifyLoadFailed(-1001, adError.getCode(), adError.toString());
                    }
                });
            } catch (Exception e) {
                notifyLoadFailed(-2006, 0, "load interstitial exception, platformId = 4error : " + ThrowableLogHelper.stackTraceToString(e));
            }
        });
    }

    @Override
    public boolean showInternal(@Nullable Activity activity) {
        // Returns false without touching the SDK when no ad has loaded or no activity is given.
        // True means show was requested, not that the ad displayed; success or failure arrives
        // later through the full-screen callback.
        if (interstitialAd != null && activity != null) {
            interstitialAd.show(activity);
            return true;
        }
        return false;
    }
}
