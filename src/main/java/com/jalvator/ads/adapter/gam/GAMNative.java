/*
 * Loads Ad Manager native ads through AdLoader and reports their events to the AdsNative base. The
 * first ad to arrive becomes nativeAd. Any ad that arrives while nativeAd is still set is queued
 * in pendingAds, with a random UUID at the same position in pendingIds. Each arrival calls
 * notifyLoaded and gets its own paid listener, while one AdListener per load turns clicks, opens,
 * impressions and closes into notify calls. destroy releases the current ad and every queued one.
 */
package com.jalvator.ads.adapter.gam;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.jalvator.ads.ad.TopGlobalFunKt;
import com.jalvator.ads.ad.model.AdPaid;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.bid.BidInfo;
import com.jalvator.ads.optActualAd.impl.AdsNative;
import com.jalvator.ads.optActualAd.impl.IAdsNativeAction;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;

import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

public class GAMNative extends AdsNative<NativeAd> {
    /**
     * Public, so other code can read it. It is set only when null, so a later load never
     * overwrites it.
     */
    public NativeAd nativeAd;

    final String TAG = GAMNative.class.getSimpleName();
    /**
     * pendingAds and pendingIds grow together, one UUID per queued ad, and only destroy empties
     * them.
     */
    private final LinkedList<NativeAd> pendingAds = new LinkedList<>();
    private final LinkedList<UUID> pendingIds = new LinkedList<>();

    public GAMNative(IAdsNativeAction adsAction) {
        super(adsAction);
    }

    @Override
    public void loadWithBid(String adUnitId, BidInfo bidInfo) {
    }


    @Override
    public void destroy() {
        // Destroys the current ad and each queued one through the SDK, then empties both queues.
        // An exception stops the remaining steps and is only printed.
        try {
            if (nativeAd != null) {
                nativeAd.destroy();
                nativeAd = null;
            }
            for (NativeAd pending : pendingAds) {
                pending.destroy();
            }
            pendingAds.clear();
            pendingIds.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getPlatformName() {
        // Gives the current ad's mediation adapter class name. It returns null when there is no
        // ad, no response info, or reading it throws.
        if (nativeAd == null) {
            return null;
        }
        try {
            ResponseInfo responseInfo = nativeAd.getResponseInfo();
            if (responseInfo == null) {
                return null;
            }
            return nativeAd.getResponseInfo().getMediationAdapterClassName();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void loadWithExtras(final String adUnitId, Map<String, Object> extra) {
        // Runs on the main thread and builds its own plain request rather than going through
        // GAMPlatform.newRequestBuilder.
        TopGlobalFunKt.postToMainThread(() -> {
            Context ctx = OptAdGlobalConfig.getInstance().getContext();
            AdLoader.Builder builder = new AdLoader.Builder(ctx, adUnitId).forNativeAd(loadedAd -> {
                AdLog.d(TAG, "NativeAd Loaded");
                // Example: two loads succeed in turn. The first sets nativeAd, the second is
                // queued with a new UUID, and both call notifyLoaded.
                if (nativeAd == null) {
                    nativeAd = loadedAd;
                } else {
                    pendingAds.add(loadedAd);
                    pendingIds.add(UUID.randomUUID());
                }
                // Captures loadedAd, so each ad reports revenue with its own response info,
                // queued ones included.
                loadedAd.setOnPaidEventListener(adValue -> {
                    // Revenue is reported with 3 as the platform id.
                    AdPaid adPaid = GAMPlatform.buildAdPaid(3, adValue, loadedAd.getResponseInfo());
                    notifyPaidIfPresent(adPaid);
                    notifyPaid(adPaid);
                });
                notifyLoaded();
            });

            builder.withAdListener(new AdListener() {
                // set when the click was already reported, so onAdOpened does not report it again
                boolean clicked;

                @Override
                public void onAdClicked() {
                    clicked = true;
                    notifyClicked();
                }

                @Override
                public void onAdClosed() {
                    clicked = false;
                    notifyClosed();
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
                    AdLog.e(TAG, "NativeAd onAdFailedToLoad errorMsg = " + adError.toString() + ", adId:" + adUnitId);

                    // Load failures are reported with -1001 plus the SDK's code and text.
                    notifyLoadFailed(-1001, adError.getCode(), adError.toString());
                }

                @Override
                public void onAdImpression() {
                    // An impression resets the flag, so a click seen before this impression cannot
                    // suppress the click that a later open reports.
                    clicked = false;
                    notifyShown();
                }

                @Override
                public void onAdOpened() {
                    // notifyClicked fires here only when onAdClicked has not already fired
                    // it. Clearing the flag afterwards lets the next open count again.
                    if (!clicked) {
                        notifyClicked();
                    }
                    clicked = false;
                    // Rendered is reported on every open, after the click bookkeeping.
                    notifyNativeRendered();
                }
            }).build().loadAd(new AdManagerAdRequest.Builder().build());
        });
    }
}
