/*
 * Loads an AdMob banner into a new AdView on the main thread and relays its events to the
 * framework's IAdsAction through AdsBanner's notify methods. The size comes from the requested
 * type: 1002 gives a medium rectangle, anything else an anchored adaptive banner as wide as the
 * screen in dp. The shown flag links the load and impression callbacks: it is cleared at the start
 * of each load and set once the ad loads, and impressions call notifyShown only while it is set.
 */
package com.jalvator.ads.adapter.admob;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.jalvator.ads.ad.model.AdPaid;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.admanager.log.ThrowableLogHelper;
import com.jalvator.ads.bid.BidInfo;
import com.jalvator.ads.optActualAd.impl.AdsBanner;
import com.jalvator.ads.optActualAd.impl.IAdsAction;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;

import java.util.Map;

public class AdMobBanner extends AdsBanner<AdView> {
    private AdView adView;
    private final String tag = AdMobBanner.class.getSimpleName();
    /**
     * Set when an impression arrives while shown is still false, that is before onAdLoaded of the
     * current load.
     */
    private boolean impressionPending;
    private boolean shown;
    /**
     * Keeps the size type of the latest load.
     */
    private int adSizeType;
    Handler handler = new Handler(Looper.getMainLooper());

    public AdMobBanner(IAdsAction adsAction) {
        super(adsAction);
    }

    /**
     * Does nothing when no view exists; otherwise destroys the view, drops it and clears shown for
     * the next load.
     */
    @Override
    public void destroy() {
        if (null != adView) {
            adView.destroy();
            this.adView = null;
            this.shown = false;
        }
    }

    @Override
    public String getPlatformName() {
        return null;
    }

    @Override
    public void loadWithBid(String placementId, int widthDp, BidInfo bidInfo) {

    }

    @Override
    public void loadWithExtras(String adUnitId, int adSizeType, Map<String, Object> extraData) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Cleared first so an impression from this new load is not reported as shown
                // before onAdLoaded runs.
                shown = false;
                final Context context = OptAdGlobalConfig.getInstance().getContext();

                // Each load creates its own AdView and stores it in the field before the listeners
                // are attached.
                AdView adView = new AdView(context);
                AdMobBanner.this.adView = adView;
                AdMobBanner.this.adSizeType = adSizeType;

                adView.setAdSize(getAdSize(context, adSizeType));
                adView.setAdUnitId(adUnitId);
                AdListener adListener =
                        new AdListener() {
                            @Override
                            public void onAdClosed() {
                                notifyClosed();
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError errorMsg) {
                                AdLog.e(tag, "BannerAd Load Fail, errorMsg = " + errorMsg.toString());
                                notifyLoadFailed(-1001, errorMsg.getCode(), "AdMob no msg, BannerAd Load Fail, errorMsg = " + errorMsg.toString());
                            }

                            @Override
                            public void onAdImpression() {
                                if (shown) {
                                    notifyShown();
                                } else {
                                    impressionPending = true;
                                }
                            }

                            @Override
                            public void onAdLoaded() {
                                try {
                                    if (AdMobBanner.this.adView.getResponseInfo() == null) {
                                        AdLog.d(tag, "onAdLoaded success. Mediation:null");
                                    } else {
                                        AdLog.d(tag, "onAdLoaded success." + " Mediation:" + AdMobBanner.this.adView.getResponseInfo().getMediationAdapterClassName());
                                    }
                                } catch (Exception e) {
                                    AdLog.d(tag, "onAdLoaded success Exception. " + e.getMessage());
                                    e.printStackTrace();
                                }
                                shown = true;
                                notifyLoaded();
                            }

                            // onAdOpened is reported to the framework as a click.
                            @Override
                            public void onAdOpened() {
                                notifyClicked();
                            }
                        };

                adView.setAdListener(adListener);
                // Paid events are converted by toAdPaid and the same object goes to both
                // notifyPaid and notifyPaidIfPresent.
                adView.setOnPaidEventListener(adValue -> {
                    AdPaid adPaid = AdMobPlatform.toAdPaid(1, adValue);
                    notifyPaid(adPaid);

                    notifyPaidIfPresent(adPaid);
                });

                // A Throwable from building the request or from loadAd becomes notifyLoadFailed
                // with framework code -2006, SDK code 0 and the stack trace; anything thrown by
                // that notify call is swallowed so this step ends quietly.
                try {
                    AdRequest adRequest = AdMobPlatform.createRequestBuilder(context).build();
                    adView.loadAd(adRequest);
                } catch (Throwable e) {
                    try {
                        notifyLoadFailed(-2006,
                                0,
                                "load banner exception, platformId = 4" + "error : " + ThrowableLogHelper.stackTraceToString(e));
                    } catch (Throwable e1) {
                    }
                }
            }
        });
    }

    /**
     * Only the value 1002 picks MEDIUM_RECTANGLE; all other types, including 0, fall through to
     * the adaptive size.
     */
    private AdSize getAdSize(Context context, int adSizeType) {
        if (adSizeType == 1002) {
            return AdSize.MEDIUM_RECTANGLE;
        } else {
            return getAdaptiveAdSize(context);
        }
    }

    private AdSize getAdaptiveAdSize(Context context) {
        // Determine the screen width (less decorations) to use for the ad width.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Falls back to the resource display metrics when no WindowManager is returned.
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(outMetrics);
        } else {
            outMetrics =  context.getResources().getDisplayMetrics();
        }
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to dp and truncates, e.g. 1080 px at density 2.625 gives 411.43, so 411
        // dp.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }
}
