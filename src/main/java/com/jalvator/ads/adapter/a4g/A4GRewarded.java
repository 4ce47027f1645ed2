/*
 * Loads a rewarded ad through the Google Mobile Ads RewardedAd API and reports its lifecycle to
 * the AdsRewarded base class. loadWithExtras posts a task to ThreadHelper that requests an ad
 * using the global context and a builder from A4GPlatform. On success the ad is stored, given a
 * paid listener and a full-screen callback, and notifyLoaded is called. The stored field is
 * cleared when the ad is shown or on destroy, and getPlatformName reads the mediation adapter from
 * it while it is set.
 */
package com.jalvator.ads.adapter.a4g;

import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.jalvator.ads.ad.model.AdPaid;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.bid.BidInfo;
import com.jalvator.ads.optActualAd.impl.AdsRewarded;
import com.jalvator.ads.optActualAd.impl.IAdsAction;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;
import com.jalvator.ads.optLib.thread.ThreadHelper;

import androidx.annotation.NonNull;

import org.jetbrains.annotations.NotNull;

import java.util.Map;

public class A4GRewarded extends AdsRewarded<RewardedAd> {

    /**
     * Included in the show-failure message so the source class can be identified.
     */
    final String tag = A4GRewarded.class.getSimpleName();

    /**
     * Set in onAdLoaded and cleared by onAdShowedFullScreenContent and destroy, so getPlatformName
     * returns null once the ad has been shown.
     */
    RewardedAd rewardedAd;

    public A4GRewarded(IAdsAction action) {
        super(action);
    }

    @Override
    public void destroy() {

        // Only the reference is dropped here; no call is made on the ad itself.
        if (rewardedAd != null) {
            rewardedAd = null;
        }
    }

    @Override
    public String getPlatformName() {

        if (rewardedAd == null) {
            return null;
        }

        if (rewardedAd.getResponseInfo() == null) {
            return null;
        }

        try {
            return rewardedAd.getResponseInfo().getMediationAdapterClassName();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void loadWithExtras(String adId, Map<String, Object> extras) {

        ThreadHelper.getInstance().post(() -> {

            AdLog.d("third", "[A4G] [激励] 开始加载，adId：" + adId);

            Context context = OptAdGlobalConfig.getInstance().getContext();
            // The request comes from A4GPlatform.newRequestBuilder, so request settings for this
            // adapter live in one helper.
            RewardedAd.load(context, adId, A4GPlatform.newRequestBuilder(context).build(),

                    new RewardedAdLoadCallback() {

                        @Override
                        public void onAdLoaded(@NonNull RewardedAd ad) {
                            super.onAdLoaded(ad);
                            AdLog.d("third", "[A4G] [激励] 加载成功，adId：" + adId);

                            // A later successful load replaces this field, while the earlier ad
                            // keeps the listeners already attached to it.
                            rewardedAd = ad;
                            rewardedAd.setOnPaidEventListener(adValue -> {
                                // The listener reads response info from the captured ad rather
                                // than the field, so paid events still work after the field is
                                // cleared on show.
                                AdPaid paid = A4GPlatform.toAdPaid(4, adValue, ad.getResponseInfo());
                                notifyPaid(paid);
                                notifyPaidIfPresent(paid);
                            });

                            // The paid listener and this callback are attached before
                            // notifyLoaded, so anything reacting to the load finds the ad fully
                            // wired.
                            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdClicked() {
                                    super.onAdClicked();
                                    AdLog.d("third", "[A4G] [激励] 点击：" + adId);
                                    notifyClicked();
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    AdLog.d("third", "[A4G] [激励] 关闭：" + adId);
                                    notifyClosed();
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    AdLog.d("third", "[A4G] [激励] show失败，adId：" + adId + " code：" + adError.getCode() + " message：" + adError.toString());

                                    // The message combines the tag, the ad unit id and the SDK
                                    // error text, next to the SDK's numeric code.
                                    notifyShowFailed(-4001, adError.getCode(), tag + " | " + "adId = " + adId + " | " + adError.toString());
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    rewardedAd = null;
                                    AdLog.d("third", "[A4G] [激励] show成功：" + adId);
                                    notifyShown();
                                }
                            });

                            notifyLoaded();
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull @NotNull LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            AdLog.d("third", "[A4G] [激励] 加载失败，adId：" + adId + " code：" + loadAdError.getCode() + " message：" + loadAdError.toString());
                            // The SDK error code is forwarded, and the message carries a fixed
                            // prefix followed by the SDK error text.
                            notifyLoadFailed(-1001, loadAdError.getCode(), "AdMob no msg,  onAdFailedToLoad errorMsg = " + loadAdError.toString());
                        }
                    }
            );
        });
    }

    @Override
    public void loadWithBid(String admBase64, BidInfo bidInfo) {

    }

}
