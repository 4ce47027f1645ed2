/*
 * Loads a Google Ad Manager banner view and relays its lifecycle to the AdsBanner listener.
 * loadWithExtras posts to ThreadHelper and builds a fresh AdManagerAdView sized by selectAdSize.
 * It then wires the ad listener and paid callback before starting the request from
 * A4GPlatform.newRequestBuilder. The ready flag gates impression reporting: an impression seen
 * before onAdLoaded sets impressionPending instead of calling notifyShown. destroy tears down the
 * view and clears ready.
 */
package com.jalvator.ads.adapter.a4g;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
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

public class A4GBanner extends AdsBanner<AdManagerAdView> {

    private AdManagerAdView adView;
    /**
     * True from onAdLoaded until the next load starts or destroy runs.
     */
    boolean ready;
    /**
     * Set when onAdImpression fires while ready is still false.
     */
    boolean impressionPending;

    public A4GBanner(IAdsAction listener) {
        super(listener);
    }

    @Override
    public void destroy() {
        // Does nothing when no view exists, so it can be called again after a destroy.
        if (adView != null) {
            adView.destroy();
            adView = null;
            ready = false;
        }
    }

    @Override
    public void loadWithExtras(String adId, int size, Map<String, Object> extras) {
        ThreadHelper.getInstance().post(() -> {
            ready = false;
            Context context = OptAdGlobalConfig.getInstance().getContext();
            // Each load builds a new view. The local copy is captured by the paid listener, so
            // response info is read from the view that raised the event even if adView is replaced
            // later.
            AdManagerAdView view = new AdManagerAdView(context);
            adView = view;
            AdSize adSize = selectAdSize(context, size);
            adView.setAdSize(adSize);
            adView.setAdUnitId(adId);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    AdLog.d("third", "[A4G] [Banner] 关闭，adId：" + adId);
                    notifyClosed();

                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    AdLog.d("third", "[A4G] [Banner] 加载失败，adId：" + adId + " code：" + adError.getCode() + " message：" + adError.toString());

                    String errorMsg = "AdMob no msg, BannerAd Load Fail, errorMsg = " + adError.toString();
                    notifyLoadFailed(-1001, adError.getCode(), errorMsg);
                }

                @Override
                public void onAdImpression() {
                    // An impression is reported as shown only after onAdLoaded has set ready; an
                    // earlier impression is only flagged.
                    if (ready) {
                        AdLog.d("third", "[A4G] [Banner] show成功，adId：" + adId);
                        notifyShown();
                    } else {
                        impressionPending = true;
                    }
                }

                @Override
                public void onAdLoaded() {
                    AdLog.d("third", "[A4G] [Banner] 加载成功，adId：" + adId);
                    ready = true;
                    notifyLoaded();

                }

                @Override
                public void onAdOpened() {
                    // onAdOpened is the event treated as a click here.
                    AdLog.d("third", "[A4G] [Banner] 点击，adId：" + adId);
                    notifyClicked();

                }
            });
            adView.setOnPaidEventListener((adValue) -> {
                // toAdPaid receives 1 and the response info of the view that produced the event.
                AdPaid adPaid = A4GPlatform.toAdPaid(1, adValue, view.getResponseInfo());

                notifyPaidIfPresent(adPaid);
                notifyPaid(adPaid);
            });
            // A throwable from building or starting the request becomes a -2006 load failure with
            // code 0 and the stack trace. The inner catch keeps an error during that reporting
            // from escaping the posted task.
            try {
                AdLog.d("third", "[A4G] [Banner] 开始加载，adId：" + adId);
                AdManagerAdRequest request = A4GPlatform.newRequestBuilder(context).build();
                adView.loadAd(request);
            } catch (Throwable throwable) {
                try {
                    AdLog.d("third", "[A4G] [Banner] 加载失败，adId：" + adId + " code：-2006 message：" + ThrowableLogHelper.stackTraceToString(throwable));
                    String errorMsg = "load banner exception, platformId = 4";
                    notifyLoadFailed(-2006, 0, errorMsg + "error : " + ThrowableLogHelper.stackTraceToString(throwable));
                } catch (Throwable ignore) {
                }
            }
        });
    }

    @Override
    public void loadWithBid(String adId, int size, BidInfo bidInfo) {

    }

    private AdSize selectAdSize(Context context, int size) {
        // A size of 1002 selects the fixed 300x250 medium rectangle; any other value gets an
        // adaptive anchored banner as wide as the screen.
        if (size == 1002) {
            return AdSize.MEDIUM_RECTANGLE;
        }
        return getAdaptiveAdSize(context);
    }

    private AdSize getAdaptiveAdSize(Context context) {
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Uses the default display's metrics when the window service is available, otherwise the
        // resources' metrics.
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(outMetrics);
        } else {
            outMetrics = context.getResources().getDisplayMetrics();
        }

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts the width to dp. For example, 1080 px at density 2.75 gives 392.7, which the
        // cast truncates to 392.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                context, adWidth);
    }

    @androidx.annotation.Nullable
    @Override
    public String getPlatformName() {
        // Always null for banners, unlike the full-screen wrappers, which read the mediation
        // adapter name.
        return null;
    }
}
