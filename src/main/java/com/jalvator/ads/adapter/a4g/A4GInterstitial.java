/*
 * Loads and shows a Google Ad Manager interstitial for the AdsInterstitial base. loadWithExtras
 * posts to ThreadHelper, builds a request through A4GPlatform.newRequestBuilder and calls
 * AdManagerInterstitialAd.load. The success callback stores the ad, attaches paid and full-screen
 * callbacks, and only then notifies loaded. showInternal needs that stored ad and a non-null
 * activity, while display outcome, clicks and dismissal come back through the full-screen
 * callback. destroy drops the stored reference, and loadWithBid does nothing.
 */
package com.jalvator.ads.adapter.a4g;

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
import com.jalvator.ads.ad.model.AdPaid;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.admanager.log.ThrowableLogHelper;
import com.jalvator.ads.bid.BidInfo;
import com.jalvator.ads.optActualAd.impl.AdsInterstitial;
import com.jalvator.ads.optActualAd.impl.IAdsAction;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;
import com.jalvator.ads.optLib.thread.ThreadHelper;

import java.util.Map;

public class A4GInterstitial extends AdsInterstitial<AdManagerInterstitialAd> {
    final String tag = A4GInterstitial.class.getSimpleName();
    /**
     * Assigned only in the load success callback and cleared by destroy; a failed load leaves any
     * earlier ad in place.
     */
    AdManagerInterstitialAd interstitialAd;
    /**
     * Set when loading starts so the show logs name the requested id.
     */
    private String adId = "";

    public A4GInterstitial(IAdsAction listener) {
        super(listener);
    }

    @androidx.annotation.Nullable
    @Override
    public String getPlatformName() {
        // Returns null unless an ad is stored and carries response info. Otherwise it returns the
        // mediation adapter class name, falling back to null if reading it throws.
        if (interstitialAd == null) {
            return null;
        }
        if (null == interstitialAd.getResponseInfo()) {
            return null;
        }

        try {
            return interstitialAd.getResponseInfo().getMediationAdapterClassName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    @Override
    public void loadWithExtras(String adId, Map<String, Object> serverExtra) {
        this.adId = adId;
        ThreadHelper.getInstance().post(() -> {
            // Exceptions thrown while building the request or starting the load become a -2006
            // load failure with code 0. Errors that the SDK reports later go through
            // onAdFailedToLoad instead.
            try {
                AdLog.d("third", "[A4G] [插页] 开始加载，adId：" + adId);
                Context context = OptAdGlobalConfig.getInstance().getContext();
                AdManagerAdRequest request = A4GPlatform.newRequestBuilder(context).build();
                AdManagerInterstitialAd.load(context, adId, request, new AdManagerInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull AdManagerInterstitialAd adManagerInterstitialAd) {
                        super.onAdLoaded(adManagerInterstitialAd);

                        AdLog.d("third", "[A4G] [插页] 加载成功，adId：" + adId);
                        // Stored before the callbacks are attached, so showInternal can use it as
                        // soon as loaded is signalled.
                        interstitialAd = adManagerInterstitialAd;
                        adManagerInterstitialAd.setOnPaidEventListener((adValue) -> {
                            AdLog.d(tag, "The ad was onPaidEvent.");
                            // The paid value is converted with A4GPlatform.toAdPaid using 2 and
                            // the loaded ad's response info, then passed to both paid
                            // notifications.
                            AdPaid adPaid = A4GPlatform.toAdPaid(2, adValue, adManagerInterstitialAd.getResponseInfo());
                            notifyPaidIfPresent(adPaid);
                            notifyPaid(adPaid);
                        });
                        adManagerInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdClicked() {
                                super.onAdClicked();
                                AdLog.d("third", "[A4G] [插页] 点击，adId：" + adId);
                                notifyClicked();
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                AdLog.d("third", "[A4G] [插页] 关闭，adId：" + adId);

                                notifyClosed();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                AdLog.d("third", "[A4G] [插页] show失败，adId：" + adId + " code：" + adError.getCode() + " message：" + adError.toString());

                                // Show failures use the fixed code -4001 plus the SDK code, in a
                                // message carrying the class name and adId.
                                notifyShowFailed(-4001, adError.getCode(), tag + " | adId = " + adId + " | " + adError.toString());
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                AdLog.d("third", "[A4G] [插页] show成功，adId：" + adId);

                                notifyShown();
                            }
                        });

                        // Loaded is signalled last, so every callback is already attached when the
                        // caller reacts to it.
                        notifyLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        AdLog.d("third", "[A4G] [插页] 加载失败，adId：" + adId + " code：" + loadAdError.getCode() + " message：" + loadAdError.toString());

                        // The load failure uses the fixed code -1001, and its message is the SDK
                        // error text with no prefix.
                        notifyLoadFailed(-1001, loadAdError.getCode(), loadAdError.toString());
                    }
                });
            } catch (Exception e) {
                AdLog.d("third", "[A4G] [插页] 加载失败，adId：" + adId + " code：-2006 message：" + ThrowableLogHelper.stackTraceToString(e));

                String errorMsg = "load interstitial exception, platformId = 4";
                notifyLoadFailed(-2006, 0, errorMsg + "error : " + ThrowableLogHelper.stackTraceToString(e));
            }
        });
    }
    @Override
    public void loadWithBid(String adId, BidInfo bidInfo) {

    }
    @Override
    public void destroy() {
        // Only clears the reference; a later showInternal returns false until another load
        // succeeds.
        if (interstitialAd != null) {
            interstitialAd = null;
        }
    }
    @Override
    public boolean showInternal(@Nullable Activity activity) {
        AdLog.d("third", "[A4G] [插页] 开始调用show，adId：" + adId);
        // Returns true once the SDK show call is made, not when display is confirmed, which
        // arrives through onAdShowedFullScreenContent.
        if (interstitialAd != null && activity != null) {
            AdLog.d("third", "[A4G] [插页] 开始show，adId：" + adId);
            interstitialAd.show(activity);
            return true;
        }
        return false;
    }
}
