/*
 * Loads and shows an Ad Manager interstitial as an AdsInterstitial for the ad framework.
 * loadWithExtras records the ad unit id and posts a task through ThreadHelper that calls
 * AdManagerInterstitialAd.load. On success, the loaded ad is kept in interstitialAd, with its paid
 * and full screen listeners attached before notifyLoaded is sent. showInternal can show only after
 * that. Its true result means show was requested, while shown, click, dismiss and show failure
 * arrive later through the content callback. getPlatformName and destroy work on the same field.
 */
package com.jalvator.ads.adapter.reklamup;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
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

public class RekLamupInterstitial extends AdsInterstitial<AdManagerInterstitialAd> {

    /**
     * Holds the ad from the last successful load; null before any load and after destroy.
     */
    AdManagerInterstitialAd interstitialAd;
    /**
     * Simple class name, used as a log tag and as the prefix of show failure messages.
     */
    final String logTag = RekLamupInterstitial.class.getSimpleName();
    /**
     * Kept so showInternal can log which ad unit it is showing; written as soon as loadWithExtras
     * is called.
     */
    private String adId = "" ;

    public RekLamupInterstitial(IAdsAction adsAction) {
        super(adsAction);
    }

    /**
     * Drops the reference to the loaded ad, after which showInternal returns false and
     * getPlatformName returns null.
     */
    @Override
    public void destroy() {
        if (interstitialAd != null) {
            interstitialAd = null;
        }
    }

    /**
     * Gives the class name of the mediation adapter that served the ad, or null when there is no
     * ad, no response info, or the lookup throws.
     */
    @Override
    public String getPlatformName() {
        if (interstitialAd == null)
            return null;
        if (interstitialAd.getResponseInfo() == null)
            return null;
        try {
            return interstitialAd.getResponseInfo().getMediationAdapterClassName();
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void loadWithBid(String placementId, BidInfo bidInfo) {

    }

    @Override
    public void loadWithExtras(final String adId, Map<String, Object> refreshExtras) {
        // The field is written on the calling thread, before the posted task runs, so showInternal
        // logs the new id even while the load is still pending.
        this.adId = adId ;
        ThreadHelper.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    AdLog.d("third", "[RekLamup] [插页] 开始加载，adId：" + adId);
                    Context context = OptAdGlobalConfig.getInstance().getContext();
                    // Load results come back through the callback below; an exception thrown
                    // synchronously while building the request or calling load goes to the catch
                    // at the end.
                    AdManagerInterstitialAd.load(context, adId, RekLamupPlatform.createRequestBuilder(context).build(), new AdManagerInterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(@NonNull final AdManagerInterstitialAd interstitialAd) {
                                super.onAdLoaded(interstitialAd);
                                AdLog.d("third", "[RekLamup] [插页] 加载成功，adId：" + adId);
                                // The field is set before the listeners and notifyLoaded, so a show
                                // started from that notification finds the ad.
                                RekLamupInterstitial.this.interstitialAd = interstitialAd;
                                interstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
                                    @Override
                                    public void onPaidEvent(@NonNull AdValue value) {
                                        AdLog.d(logTag, "The ad was onPaidEvent.");
                                        // Format code 2 marks the paid event as coming from this
                                        // interstitial; response info is read from the loaded ad
                                        // the listener captured, not from the field.
                                        AdPaid info = RekLamupPlatform.buildPaidInfo(2, value, interstitialAd.getResponseInfo());
                                        notifyPaidIfPresent(info);
                                        notifyPaid(info);
                                    }
                                });
                                // Attached before notifyLoaded, so the content callbacks are
                                // already in place for any show that follows.
                                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                                    @Override
                                    public void onAdClicked() {
                                        super.onAdClicked();
                                        AdLog.d("third", "[RekLamup] [插页] 点击，adId：" + adId);
                                        notifyClicked();
                                    }

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        AdLog.d("third", "[RekLamup] [插页] 关闭，adId：" + adId);
                                        notifyClosed();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        AdLog.d("third", "[RekLamup] [插页] show失败，adId：" + adId + " code：" + adError.getCode() + " message：" + adError.toString());
                                        // Show failures are reported with code -4001, the SDK's
                                        // error code, and a message naming this class and the ad
                                        // unit.
                                        notifyShowFailed(-4001, adError.getCode(), logTag + " | adId = "+adId+" | " + adError.toString());
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        AdLog.d("third", "[RekLamup] [插页] show成功，adId：" + adId);
                                        notifyShown();
                                    }
                                });
                                notifyLoaded();
                            }

                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                                super.onAdFailedToLoad(adError);
                                AdLog.d("third", "[RekLamup] [插页] 加载失败，adId：" + adId + " code：" + adError.getCode() + " message：" + adError.toString());
                                // SDK load failures use code -1001 with the SDK's error code,
                                // separate from the -2006 code used for exceptions below.
                                notifyLoadFailed(-1001, adError.getCode(), adError.toString());
                            }
                        });
                } catch (Exception throwable) {
                    // Only Exception is caught here, so an Error thrown during load is not turned
                    // into a load failure.
                    AdLog.d("third", "[RekLamup] [插页] 加载失败，adId：" + adId + " code：-2006 message：" + ThrowableLogHelper.stackTraceToString(throwable));
                    notifyLoadFailed(-2006, 0, "load interstitial exception, platformId = 4error : " + ThrowableLogHelper.stackTraceToString(throwable));
                }
            }
        });
    }

    /**
     * Returns true when show was called on a loaded ad with a non-null activity. Returns false,
     * with no notify call, when either one is missing.
     */
    @Override
    public boolean showInternal(@Nullable Activity activity) {
        AdLog.d("third", "[RekLamup] [插页] 开始调用show，adId：" + adId);
        if (interstitialAd != null && activity != null) {
            AdLog.d("third", "[RekLamup] [插页] 开始show，adId：" + adId);
            interstitialAd.show(activity);
            return true;
        }
        return  false;
    }
}
