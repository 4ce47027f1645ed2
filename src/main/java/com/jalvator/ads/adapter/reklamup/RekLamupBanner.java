/*
 * Wraps an Ad Manager banner view as an AdsBanner for the surrounding ad framework. loadWithExtras
 * builds a fresh AdManagerAdView inside a task posted through ThreadHelper, sizes it with
 * getAdSize, and turns the view's listener callbacks into the base class's notify calls. The
 * visible and impressionPending flags are shared by the load and impression callbacks, so
 * notifyShown is reported only after notifyLoaded, even when the SDK signals the impression first.
 * destroy releases the current view and clears visible.
 */
package com.jalvator.ads.adapter.reklamup;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.jalvator.ads.ad.model.AdPaid;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.admanager.log.ThrowableLogHelper;
import com.jalvator.ads.bid.BidInfo;
import com.jalvator.ads.optActualAd.impl.AdsBanner;
import com.jalvator.ads.optActualAd.impl.IAdsAction;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;
import com.jalvator.ads.optLib.thread.ThreadHelper;

import java.util.Map;

public class RekLamupBanner extends AdsBanner<AdManagerAdView> {

    /**
     * The view from the latest load; each loadWithExtras task replaces it, and destroy releases it
     * and sets it to null.
     */
    private AdManagerAdView bannerView;
    /**
     * Set when onAdImpression arrives before onAdLoaded; onAdLoaded then reports the deferred
     * impression and clears the flag.
     */
    boolean  impressionPending;
    /**
     * True once onAdLoaded has run for the current view; reset on every new load and on destroy.
     */
    boolean  visible;

    public RekLamupBanner(IAdsAction adsAction) {
        super(adsAction);
    }

    @Override
    public void destroy() {
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
            visible = false;
        }
    }

    @Override
    public String getPlatformName() {
        return null;
    }

    @Override
    public void loadWithBid(String placementId, int bannerSize, BidInfo bidInfo) {

    }

    @Override
    public void loadWithExtras(final String adId, final int bannerSize, Map<String, Object> refreshExtras) {
        // All view setup and loading happens inside the posted task, so the flags and bannerView
        // change only when the task runs.
        ThreadHelper.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Both flags are reset before the new view exists, so state from an earlier load
                // cannot leak into this view's callbacks.
                visible = false;
                impressionPending = false;
                Context context = OptAdGlobalConfig.getInstance().getContext();
                final AdManagerAdView adView = new AdManagerAdView(context);
                RekLamupBanner.this.bannerView = adView;
                // getAdSize translates bannerSize: 1002 gives a medium rectangle, and any other
                // value gives an adaptive banner.
                adView.setAdSize(getAdSize(context, bannerSize));
                adView.setAdUnitId(adId);
                adView.setAdListener(new AdListener() {

                    @Override
                    public void onAdClosed() {
                        AdLog.d("third", "[RekLamup] [Banner] 关闭，adId：" + adId);
                        notifyClosed();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        AdLog.d("third", "[RekLamup] [Banner] 加载失败，adId：" + adId + " code：" + adError.getCode() + " message：" + adError.toString());
                        notifyLoadFailed(-1001, adError.getCode(), "AdMob no msg, BannerAd Load Fail, errorMsg = " + adError.toString());
                    }

                    @Override
                    public void onAdImpression() {
                        // An impression seen before the load callback is held back rather than
                        // reported, so the framework never gets shown ahead of loaded.
                        if (visible) {
                            AdLog.d("third", "[RekLamup] [Banner] show成功，adId：" + adId);
                            RekLamupBanner.this.notifyShown();
                        } else {
                            impressionPending = true;
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        AdLog.d("third", "[RekLamup] [Banner] 加载成功，adId：" + adId);
                        visible = true;
                        RekLamupBanner.this.notifyLoaded();
                        // Reports an impression that arrived earlier, now after notifyLoaded;
                        // clearing the flag first stops it from being sent twice.
                        if (impressionPending) {
                            impressionPending = false;
                            AdLog.d("third", "[RekLamup] [Banner] show成功，adId：" + adId);
                            RekLamupBanner.this.notifyShown();
                        }
                    }

                    @Override
                    public void onAdOpened() {
                        AdLog.d("third", "[RekLamup] [Banner] 点击，adId：" + adId);
                        RekLamupBanner.this.notifyClicked();
                    }
                });
                adView.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(@NonNull AdValue adValue) {
                        // The paid event is tagged with format code 1, and the network name comes
                        // from this view's response info.
                        AdPaid info = RekLamupPlatform.buildPaidInfo(1, adValue, adView.getResponseInfo());
                        notifyPaidIfPresent(info);
                        notifyPaid(info);
                    }
                });
                // Any throwable from building the request or from loadAd becomes a load failure
                // with code -2006 and the stack trace as its message.
                try {
                    AdLog.d("third", "[RekLamup] [Banner] 开始加载，adId：" + adId);
                    adView.loadAd(RekLamupPlatform.createRequestBuilder(context).build());
                } catch (Throwable throwable) {
                    // The nested catch keeps a failure while logging or notifying from escaping
                    // the posted task; both paths simply end the task.
                    try {
                        AdLog.d("third", "[RekLamup] [Banner] 加载失败，adId：" + adId + " code：-2006 message：" + ThrowableLogHelper.stackTraceToString(throwable));
                        notifyLoadFailed(-2006, 0, "load banner exception, platformId = 4error : " + ThrowableLogHelper.stackTraceToString(throwable));
                        return;
                    } catch (Throwable ignored) {
                        return;
                    }
                }
            }
        });
    }

    /**
     * Only 1002 selects the fixed medium rectangle; every other code, including zero or a negative
     * value, falls through to the adaptive size.
     */
    private AdSize getAdSize(Context context, int bannerAdSize) {
        if(bannerAdSize== 1002){
            return AdSize.MEDIUM_RECTANGLE;
        }
        return getAdaptiveSize(context);
    }

    /**
     * Computes an anchored adaptive banner for the current orientation from the screen width in
     * dp.
     */
    private AdSize getAdaptiveSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Without a window manager, the resource display metrics are used instead of the default
        // display's metrics.
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            display.getMetrics(displayMetrics);
        } else {
            displayMetrics = context.getResources().getDisplayMetrics();
        }
        // Width in dp, truncated to int: 1080 px at density 2.75 is 392.7, passed on as 392.
        int density = (int) (displayMetrics.widthPixels / displayMetrics.density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, density);
    }
}
