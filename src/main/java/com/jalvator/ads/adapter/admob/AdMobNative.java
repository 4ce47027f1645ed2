/*
 * Loads AdMob native ads through an AdLoader on the main thread and forwards load, click,
 * impression, open and close events to the notify methods. An optional content URL taken from the
 * extras is attached to the request. The first delivered ad is stored in nativeAd and later ones
 * in extraAds, and notifyLoaded runs once for each delivered ad. destroy releases all stored ads
 * so the next delivery becomes nativeAd again.
 */
package com.jalvator.ads.adapter.admob;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.jalvator.ads.ad.model.AdPaid;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.bid.BidInfo;
import com.jalvator.ads.optActualAd.impl.AdsNative;
import com.jalvator.ads.optActualAd.impl.IAdsNativeAction;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;

import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

public class AdMobNative extends AdsNative<NativeAd> {
    private final String tag = AdMobNative.class.getSimpleName();
    /**
     * Public, and set only when empty, so it holds the first ad delivered since construction or
     * since the last destroy.
     */
    public NativeAd nativeAd;
    /**
     * extraAds and extraAdIds grow together, one random UUID per extra ad. destroy releases
     * and clears both lists.
     */
    private final LinkedList<NativeAd> extraAds = new LinkedList<>();
    private final LinkedList<UUID> extraAdIds = new LinkedList<>();
    Handler handler = new Handler(Looper.getMainLooper());

    public AdMobNative(IAdsNativeAction adsAction) {
        super(adsAction);
    }

    @Override
    public void loadWithBid(String adUnitId, @NonNull final BidInfo bidInfo) {
    }

    @Override
    public void loadWithExtras(String adUnitId, Map<String, Object> localExtras) {

        // Stays empty when the extras are null or the value is not a String, since the cast's
        // exception is caught; a missing key gives null, which the check below also treats as no
        // URL.
        String adContentUrl = "";
        try {
            if (localExtras != null) {
                adContentUrl = (String) localExtras.get("arg_ad_content_url");
            }
        } catch (Exception e) {
        }

        AdLog.d(tag, "NativeAd contentUrl:" + adContentUrl);

        final String URL = adContentUrl;
        // Runs the loader setup on the main looper; the content URL is captured into the final URL
        // so the task can read it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Context context = OptAdGlobalConfig.getInstance().getContext();
                AdLoader.Builder builder = new AdLoader.Builder(context, adUnitId);
                // Ads reach this callback one at a time, and where each is stored depends on
                // whether nativeAd is already set.
                final AdLoader adLoader = builder.forNativeAd(nativeAd -> {
                            AdLog.d(tag, "NativeAd Loaded");
                            // Only nativeAd is read by getPlatformName; destroy releases it and
                            // every ad in extraAds.
                            if (AdMobNative.this.nativeAd == null) {
                                AdMobNative.this.nativeAd = nativeAd;
                            } else {
                                extraAds.add(nativeAd);
                                extraAdIds.add(UUID.randomUUID());
                            }
                            // Each paid event is converted with platform id 3, and one AdPaid
                            // object goes to both paid notifications.
                            nativeAd.setOnPaidEventListener(adValue -> {
                                AdPaid adPaid = AdMobPlatform.toAdPaid(3, adValue);
                                notifyPaidIfPresent(adPaid);
                                notifyPaid(adPaid);
                            });
                            notifyLoaded();
                        })
                        .withAdListener(new AdListener() {
                            // Belongs to one listener, so it resets with each load. onAdClicked
                            // sets it; close, impression and open clear it. onAdOpened calls
                            // notifyClicked only when no click was seen since the last
                            // clear, so a click followed by an open triggers it once.
                            boolean clicked = false;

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
                                AdLog.e(tag, "NativeAd onAdFailedToLoad errorMsg = " + adError.toString() + ", adId:" + adUnitId);
                                // The fixed code -1001 comes first and the SDK's error code
                                // second, the same form the interstitial and rewarded adapters
                                // use.
                                notifyLoadFailed(-1001, adError.getCode(), adError.toString());
                            }

                            @Override
                            public void onAdImpression() {
                                clicked = false;
                                notifyShown();
                            }

                            @Override
                            public void onAdOpened() {
                                if (!clicked) {
                                    notifyClicked();
                                }
                                clicked = false;
                                notifyNativeRendered();
                            }
                        }).build();

                // Only a non-null, non-empty URL is set as the request's content URL; otherwise a
                // default request is sent.
                if (URL != null && !URL.isEmpty()) {
                    AdRequest.Builder rb = new AdRequest.Builder();
                    AdRequest adRequest = rb.setContentUrl(URL).build();
                    adLoader.loadAd(adRequest);
                } else {
                    adLoader.loadAd(new AdRequest.Builder().build());
                }
            }
        });
    }

    /**
     * Destroys and releases nativeAd and every extra ad; exceptions from the SDK call are caught. After this,
     * the next delivered ad becomes nativeAd again.
     */
    @Override
    public void destroy() {
        try {
            if (nativeAd != null) {
                nativeAd.destroy();
                nativeAd = null;
            }
            for (NativeAd extraAd : extraAds) {
                extraAd.destroy();
            }
            extraAds.clear();
            extraAdIds.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getPlatformName() {
        // Reads only nativeAd, so extra ads never affect the result; returns null when there is no
        // ad, no response info, or the read throws.
        if (nativeAd == null) {
            return null;
        } else {

            try {
                if (nativeAd.getResponseInfo() != null) {
                    return nativeAd.getResponseInfo().getMediationAdapterClassName();
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

}
