/*
 * Wraps a Google Mobile Ads app-open ad for the AdsAppOpen base. loadWithExtras picks an
 * orientation, posts the load through ThreadHelper and, on success, stores the ad, wires
 * paid-event and full-screen callbacks to the notify methods, then calls notifyLoaded. show
 * displays the stored ad on a given Activity; getPlatformName reads the mediation adapter from the
 * ad's response info, and destroy drops the reference.
 */
package com.jalvator.ads.adapter.reklamup;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.jalvator.ads.ad.model.AdPaid;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.bid.BidInfo;
import com.jalvator.ads.optActualAd.impl.AdsAppOpen;
import com.jalvator.ads.optActualAd.impl.IAdsAction;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;
import com.jalvator.ads.optLib.thread.ThreadHelper;

import org.jetbrains.annotations.NotNull;

import java.util.Map;

/**
 * admob 开屏广告
 */
public class RekLamupAppOpen extends AdsAppOpen<AppOpenAd> {

    public RekLamupAppOpen(IAdsAction actionListener) {
        super(actionListener);
    }


    /**
     * Only clears the reference; no method is called on the SDK ad.
     */
    @Override
    public void destroy() {

        if (this.appOpenAd != null) {
            appOpenAd = null;
        }
    }

    /**
     * Returns the mediation adapter class name from the loaded ad's response info, or null when no
     * ad is loaded, response info is absent, or the lookup throws.
     */
    @Override
    public String getPlatformName() {

        if (appOpenAd == null) {
            return null;
        }

        if (appOpenAd.getResponseInfo() == null) {
            return null;
        }

        try {
            return appOpenAd.getResponseInfo().getMediationAdapterClassName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Set in onAdLoaded and cleared by destroy; show acts only while it is non-null.
     */
    AppOpenAd appOpenAd;

    final String tag = RekLamupAppOpen.class.getSimpleName();
    /**
     * Stored on each load and used only in show's log lines.
     */
    private String adId = "";

    /**
     * Does nothing; app-open ads here load only through loadWithExtras.
     */
    @Override
    public void loadWithBid(int type, String adPlacementId, BidInfo bidInfo) {

    }

    @Override
    public void loadWithExtras(final int type, final String adPlacementId, Map<String, Object> extras) {
        // type 1 selects portrait; every other value, 0 included, selects landscape.
        int orientation = AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE;

        if (type == 1) {
            orientation = AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT;
        }
        final int lambdaOrientation = orientation;
        this.adId = adPlacementId;
        // The load runs inside a task posted through ThreadHelper and uses the global application
        // context, not an Activity.
        ThreadHelper.getInstance().post(() -> {
            AdLog.d("third", "[RekLamup] [开屏] 开始加载，adId：" + adPlacementId);
            AdRequest request = new AdRequest.Builder().build();
            AppOpenAd.load(OptAdGlobalConfig.getInstance().getContext(), adPlacementId, request,
                    lambdaOrientation,
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(@NonNull @NotNull LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            AdLog.d("third", "[RekLamup] [开屏] 加载失败，adId：" + adPlacementId + " code：" + loadAdError.getCode() + " message：" + loadAdError.toString());
                            // Reports outer code -1001 with the SDK's code and its full error
                            // text.
                            notifyLoadFailed(-1001, loadAdError.getCode(), "AdMob no msg,  onAdFailedToLoad errorMsg = " + loadAdError.toString());
                        }

                        @Override
                        public void onAdLoaded(@NonNull AppOpenAd appOpenAd) {
                            super.onAdLoaded(appOpenAd);
                            AdLog.d("third", "[RekLamup] [开屏] 加载成功，adId：" + adPlacementId);
                            // Qualified with the outer class because the callback parameter has
                            // the same name as the field.
                            RekLamupAppOpen.this.appOpenAd = appOpenAd;
                            RekLamupAppOpen.this.appOpenAd.setOnPaidEventListener((AdValue value) -> {
                                AdLog.d(tag, "The ad was onPaidEvent.");
                                // Each paid event becomes an AdPaid built from the value and the
                                // ad's response info, then goes to both notifyPaidIfPresent and
                                // notifyPaid.
                                AdPaid adPaid = RekLamupPlatform.buildPaidInfo(5, value, appOpenAd.getResponseInfo());
                                notifyPaidIfPresent(adPaid);
                                notifyPaid(adPaid);
                            });
                            // Registered before notifyLoaded, so a show that follows the load
                            // notification already reports clicks, closes, shows and show
                            // failures.
                            RekLamupAppOpen.this.appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdClicked() {
                                    super.onAdClicked();
                                    AdLog.d("third", "[RekLamup] [开屏] 点击，adId：" + adPlacementId);
                                    notifyClicked();
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    AdLog.d("third", "[RekLamup] [开屏] 关闭，adId：" + adPlacementId);
                                    notifyClosed();
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    AdLog.d("third", "[RekLamup] [开屏] show失败，adId：" + adPlacementId + " code：" + adError.getCode() + " message：" + adError.toString());
                                    // Show failures use outer code -4001 and a message built from
                                    // the tag, the placement id and the SDK error text.
                                    notifyShowFailed(-4001, adError.getCode(), RekLamupAppOpen.this.tag + " | adId = " + adPlacementId + " | " + adError.toString());
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    AdLog.d("third", "[RekLamup] [开屏] show成功，adId：" + adPlacementId);
                                    notifyShown();
                                }
                            });
                            // Called only after the ad is stored and its listeners are attached.
                            notifyLoaded();
                        }
                    });
        });
    }

    /**
     * Returns false when no ad is loaded or the activity is null; otherwise it calls show and
     * returns true at once, and the real display result arrives later through the full-screen
     * callbacks.
     */
    @Override
    public boolean show(@Nullable Activity activity) {
        AdLog.d("third", "[RekLamup] [开屏] 开始调用show，adId：" + adId);
        if (appOpenAd != null && activity != null) {
            AdLog.d("third", "[RekLamup] [开屏] 开始show，adId：" + adId);
            appOpenAd.show(activity);
            return true;
        }
        return false;
    }
}
