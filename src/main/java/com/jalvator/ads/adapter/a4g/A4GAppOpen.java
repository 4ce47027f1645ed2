/*
 * Wraps a Google Mobile Ads app-open ad for the AdsAppOpen base. loadWithExtras posts the load to
 * ThreadHelper. On success the callback stores the AppOpenAd, attaches paid-event and full-screen
 * callbacks, and then signals loaded. show works only once an ad is stored and needs a non-null
 * activity; later SDK callbacks become notifyClicked, notifyClosed, notifyShown or
 * notifyShowFailed. destroy only drops the stored ad, so show returns false until another load
 * succeeds, and loadWithBid does nothing.
 */
package com.jalvator.ads.adapter.a4g;

import android.app.Activity;
import android.content.res.Configuration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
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

public class A4GAppOpen extends AdsAppOpen<AppOpenAd> {
    final String tag = A4GAppOpen.class.getSimpleName();
    /**
     * Assigned only in the load success callback; it is null before the first success and after
     * destroy, and a failed load leaves it unchanged.
     */
    AppOpenAd appOpenAd;
    /**
     * Updated at the start of each loadWithExtras and used in the show log lines.
     */
    private String adId = "";

    public A4GAppOpen(IAdsAction listener) {
        super(listener);
    }

    @androidx.annotation.Nullable
    @Override
    public String getPlatformName() {
        // Returns the mediation adapter class name from the response info. It returns null when no
        // ad is stored, when the response info is missing, or when reading it throws.
        if (appOpenAd == null) {
            return null;
        }
        if (null == appOpenAd.getResponseInfo()) {
            return null;
        }

        try {
            return appOpenAd.getResponseInfo().getMediationAdapterClassName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void loadWithExtras(int orientation, String adId, Map<String, Object> serverExtra) {
        // Maps the caller's orientation code: 1 becomes portrait, and every other value, 0
        // included, becomes landscape.
        int or;
        if(orientation == 1){
            or = Configuration.ORIENTATION_PORTRAIT;
        }else{
            or = Configuration.ORIENTATION_LANDSCAPE;
        }


        // The id is stored before the task is posted, so show logs the requested id even while the
        // load is still pending.
        this.adId = adId;
        ThreadHelper.getInstance().post(() -> {
            AdLog.d("third", "[A4G] [开屏] 开始加载，adId：" + adId);
            AdRequest request = new AdRequest.Builder().build();
            AppOpenAd.load(OptAdGlobalConfig.getInstance().getContext(), adId, request, or, new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull AppOpenAd appOpenAd) {
                    super.onAdLoaded(appOpenAd);
                    AdLog.d("third", "[A4G] [开屏] 加载成功，adId：" + adId);
                    // The callback parameter shadows the field, so the field is assigned through
                    // A4GAppOpen.this.
                    A4GAppOpen.this.appOpenAd = appOpenAd;
                    A4GAppOpen.this.appOpenAd.setOnPaidEventListener(value -> {

                        AdLog.d(tag, "The ad was onPaidEvent.");
                        // The paid value is converted with A4GPlatform.toAdPaid, passing 5 and the
                        // loaded ad's response info. The result is then handed to both paid
                        // notifications in this order.
                        AdPaid adPaid = A4GPlatform.toAdPaid(5, value, appOpenAd.getResponseInfo());
                        notifyPaidIfPresent(adPaid);
                        notifyPaid(adPaid);

                    });
                    A4GAppOpen.this.appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                            AdLog.d("third", "[A4G] [开屏] 点击，adId：" + adId);
                            notifyClicked();
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            AdLog.d("third", "[A4G] [开屏] 关闭，adId：" + adId);
                            notifyClosed();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            AdLog.d("third", "[A4G] [开屏] show失败，adId：" + adId + " code：" + adError.getCode() + " message：" + adError.toString());

                            // Show failures report the fixed code -4001 together with the SDK
                            // error code, in a message tagged with the class name and adId.
                            notifyShowFailed(-4001, adError.getCode(), tag + " | adId = " + adId + " | " + adError.toString());
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            AdLog.d("third", "[A4G] [开屏] show成功，adId：" + adId);
                            notifyShown();
                        }
                    });

                    // Loaded is signalled only after both callbacks are attached, so a show
                    // triggered by this notification already has its listeners in place.
                    notifyLoaded();
                }

                @Override
                public void onAdFailedToLoad(@NonNull @NotNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    AdLog.d("third", "[A4G] [开屏] 加载失败，adId：" + adId + " code：" + loadAdError.getCode() + " message：" + loadAdError.toString());

                    String errorMsg = "AdMob no msg,  onAdFailedToLoad errorMsg = " + loadAdError.toString();
                    // Load failures report the fixed code -1001 together with the SDK code and a
                    // prefixed error text.
                    notifyLoadFailed(-1001, loadAdError.getCode(), errorMsg);
                }
            });
        });
    }

    @Override
    public void destroy() {
        // Only clears the reference; no SDK method is called on the ad.
        if (appOpenAd != null) {
            appOpenAd = null;
        }
    }

    @Override
    public boolean show(@Nullable Activity activity) {
        AdLog.d("third", "[A4G] [开屏] 开始调用show，adId：" + adId);
        // Returns true as soon as the SDK show call is made. Whether display actually succeeded
        // arrives later through the full-screen callback.
        if (appOpenAd != null && activity != null) {
            AdLog.d("third", "[A4G] [开屏] 开始show，adId：" + adId);
            appOpenAd.show(activity);
            return true;
        }
        return false;
    }

    @Override
    public void loadWithBid(int orientation, String adId, BidInfo bidInfo) {

    }
}
