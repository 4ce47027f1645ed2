/*
 * Loads a Google Mobile Ads AdManagerAdView banner and reports its events through the AdsBanner
 * notify methods. loadWithExtras runs on the main thread. It builds a new view, picks a size,
 * wires an ad listener and a paid-event listener, and starts the load, and an exception thrown
 * while starting becomes a load failure. The isLoaded and impressionPending flags reorder
 * callbacks so that shown is reported only after loaded. destroy tears down the view and clears
 * the loaded flag.
 */
package com.jalvator.ads.adapter.gam;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.jalvator.ads.ad.TopGlobalFunKt;
import com.jalvator.ads.ad.model.AdPaid;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.admanager.log.ThrowableLogHelper;
import com.jalvator.ads.bid.BidInfo;
import com.jalvator.ads.optActualAd.impl.AdsBanner;
import com.jalvator.ads.optActualAd.impl.IAdsAction;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;

import java.util.Map;

public class GAMBanner extends AdsBanner<AdManagerAdView> {

    final String logTag = GAMBanner.class.getSimpleName();

    private AdManagerAdView bannerView;
    /**
     * Set when an impression arrives before onAdLoaded; onAdLoaded consumes it, so the deferred
     * notifyShown follows notifyLoaded.
     */
    boolean impressionPending;
    /**
     * True only between a successful onAdLoaded and the next load or destroy.
     */
    boolean isLoaded;

    public GAMBanner(IAdsAction action) {
        super(action);
    }

    @Override
    public String getPlatformName() {
        return null;
    }

    @Override
    public void destroy() {
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
            isLoaded = false;
        }
    }

    @Override
    public void loadWithExtras(String adId, int bannerSizeType, Map<String, Object> extras) {
        TopGlobalFunKt.postToMainThread(() -> {
            // Reset before the new view exists, so an impression from it is deferred until its own
            // onAdLoaded.
            isLoaded = false;
            Context context = OptAdGlobalConfig.getInstance().getContext();
            final AdManagerAdView view = new AdManagerAdView(context);
            // The field now points at the new view. The listeners below capture the local view, so
            // they read the response info of the view they belong to.
            bannerView = view;
            view.setAdSize(getAdSize(context, bannerSizeType));
            view.setAdUnitId(adId);
            view.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    notifyClosed();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    AdLog.e(logTag, "BannerAd Load Fail, errorMsg = " + adError.toString());
                    notifyLoadFailed(-1001, adError.getCode(), "AdMob no msg, BannerAd Load Fail, errorMsg = " + adError.toString());
                }

                @Override
                public void onAdImpression() {
                    // If the impression comes first, pending becomes true, then onAdLoaded runs
                    // notifyLoaded, sets isLoaded and sends notifyShown. If loaded comes first,
                    // this branch sends notifyShown directly.
                    if (isLoaded) {
                        notifyShown();
                    } else {
                        impressionPending = true;
                    }
                }

                @Override
                public void onAdLoaded() {
                    try {
                        // Response info may be null and exceptions are only logged, so notifyLoaded
                        // always runs.
                        if (view.getResponseInfo() == null) {
                            AdLog.d(logTag, "onAdLoaded success. Mediation:" + "null");
                        } else {
                            AdLog.d(logTag, "onAdLoaded success. Mediation:" + view.getResponseInfo().getMediationAdapterClassName());
                        }
                    } catch (Exception e) {
                        AdLog.d(logTag, "onAdLoaded success Exception. " + e.getMessage());
                        e.printStackTrace();
                    }
                    // notifyLoaded runs before isLoaded is set and before any pending shown, which
                    // keeps loaded ahead of shown.
                    notifyLoaded();
                    isLoaded = true;
                    if (impressionPending) {
                        impressionPending = false;
                        notifyShown();
                    }
                }

                @Override
                public void onAdOpened() {
                    // An opened event is reported as a click.
                    notifyClicked();
                }
            });

            view.setOnPaidEventListener(value -> {
                // Built with the fixed type argument 1 and this view's response info; both notify
                // methods receive the same AdPaid.
                AdPaid adPaid = GAMPlatform.buildAdPaid(1, value, view.getResponseInfo());
                notifyPaidIfPresent(adPaid);
                notifyPaid(adPaid);
            });
            try {
                view.loadAd(GAMPlatform.newRequestBuilder(context).build());
            } catch (Throwable e) {
                // The inner try keeps a failure inside notifyLoadFailed from escaping the
                // main-thread task.
                try {
                    notifyLoadFailed(-2006, 0,
                            "load banner exception, platformId = 4error : " + ThrowableLogHelper.stackTraceToString(e));
                } catch (Throwable ignored) {
                }
            }
        });
    }

    @Override
    public void loadWithBid(String adId, int bannerSizeType, BidInfo bidInfo) {
        // AdManager 不支持bid
    }

    private AdSize getAdSize(Context context, int bannerAdSize) {
        // Size type 1002 gives MEDIUM_RECTANGLE, and every other value gets an anchored adaptive
        // banner.
        if (bannerAdSize == 1002) {
            return AdSize.MEDIUM_RECTANGLE;
        }
        return getAdaptiveAdSize(context);
    }

    private AdSize getAdaptiveAdSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Without a WindowManager, the resource display metrics are used instead.
        if (null != windowManager) {
            windowManager.getDefaultDisplay().getMetrics(outMetrics);
        } else {
            outMetrics = context.getResources().getDisplayMetrics();
        }
        // Width in dp is widthPixels divided by density, truncated: 1080 px at density 2.625 gives
        // 411.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context,
                (int) (outMetrics.widthPixels / outMetrics.density));
    }
}
