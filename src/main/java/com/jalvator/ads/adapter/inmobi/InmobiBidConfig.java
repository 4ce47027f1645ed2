/*
 * Runs client-side bidding for InMobi by preloading an ad and reporting its price. requestBid
 * switches on the ad type and posts one of three loaders to the main thread. Each loader builds an
 * InMobi banner or interstitial for the placement, attaches a fetch listener and starts a preload.
 * On a successful fetch the listener wraps the bid in a USD BidInfo, stores the preloaded ad under
 * the "bidAd" extra for the later load-with-bid step, and calls onBidSuccess. A failed fetch calls
 * onBidFail with the SDK message.
 */
package com.jalvator.ads.adapter.inmobi;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.jalvator.ads.ad.TopGlobalFunKt;
import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.bid.BidInfo;
import com.jalvator.ads.bid.BidLoseReason;
import com.jalvator.ads.bid.BidNotify;
import com.jalvator.ads.optActualAd.ad.BaseBidConfig;
import com.jalvator.ads.optActualAd.ad.C2SBidCallback;

public class InmobiBidConfig extends BaseBidConfig {
    /**
     * Listener of the most recent loadInterstitial request; each new request overwrites it.
     */
    private InterstitialAdEventListener interstitialAdEventListener;
    /**
     * Listener of the most recent loadInterstitialAd request; each new request overwrites it.
     */
    private InterstitialAdEventListener secondInterstitialListener;

    /**
     * Nothing to prepare; the SDK itself is started by InMobiAdPlatform.
     */
    @Override
    public void initBidder(Context context) {
    }

    @Override
    public void requestBid(Context context, String bidId, OptAdInfoInner config,
                           C2SBidCallback callback) {
        // Type 2 goes to loadInterstitialAd, types 1 and 8 to loadBanner with the configured size,
        // and type 4 to loadInterstitial. Views and ads are built on the main thread through
        // postToMainThread, so the callback always fires after requestBid returns.
        if (config.getAdType() == 2) {
            TopGlobalFunKt.postToMainThread(
                    () -> loadInterstitialAd(context, config.getAdId(), callback));
        } else if (config.getAdType() == 1 || config.getAdType() == 8){
            TopGlobalFunKt.postToMainThread(() -> loadBanner(context, config.getAdId(), config.getBannerSize(), callback));
        }  else if(config.getAdType() == 4){
            TopGlobalFunKt.postToMainThread(() -> loadInterstitial(context, config.getAdId(), callback));
        }else {
            // Any other type fails synchronously, before requestBid returns, with the type number
            // in the message.
            callback.onBidFail(
                    "InmobiBidConfig executeC2SBid AdType = " + config.getAdType() + " not " +
                            "supported");
        }
    }

    public int[] getBannerSize(int bannerSizeType) {
        int[] size = new int[2];
        // Only 1001 gives 320×50 dp; every other value, unknown ones included, gives 300×250 dp.
        if (bannerSizeType == 1001) {
            size[0] = 320;
            size[1] = 50;
        } else {
            size[0] = 300;
            size[1] = 250;
        }
        return size;
    }

    @Override
    public String getBidToken(@NonNull Context context) {
        // No token is supplied; the price comes from the preload started in requestBid.
        return "";
    }

    /**
     * 插屏广告
     * @param context
     * @param placementId
     */
    private void loadInterstitial(Context context, String placementId, C2SBidCallback callback){
        // The third constructor argument is null; the listener is attached with setListener before
        // the preload starts.
        InMobiInterstitial inMobiInterstitial =
                new InMobiInterstitial(
                        context,
                        InMobiUtil.parseLongOrZero(placementId),
                        null);
        interstitialAdEventListener =
                new InterstitialAdEventListener() {
                    @Override
                    public void onAdFetchSuccessful(
                            @NonNull InMobiInterstitial interstitial,
                            @NonNull AdMetaInfo inMobiAdMetaInfo) {
                        //Called when InMobi interstitial ad has been loaded successfully.
                        //Ad is ready to be shown
                        double bid = inMobiAdMetaInfo.getBid();
                        // The win and lose hooks are empty, so auction outcomes are not passed on
                        // from here; the price is always labelled USD.
                        BidInfo bidInfo = new BidInfo(bid, "USD", "",  new BidNotify() {
                            @Override
                            public void onBidWin(@Nullable OptAdInfoInner winAdInfo, @Nullable OptAdInfoInner lossAdInfo) {

                            }

                            @Override
                            public void onBidLose(@Nullable OptAdInfoInner lossAdInfo, @Nullable OptAdInfoInner winAdInfo, @NonNull BidLoseReason loseReason) {

                            }
                        });
                        // The preloaded interstitial travels with the bid under the "bidAd" key,
                        // so the later load step can take it from the BidInfo.
                        bidInfo.putExtra("bidAd", inMobiInterstitial);
                        // With a null callback the fetch result is dropped without notice.
                        if (callback != null) {
                            callback.onBidSuccess(bidInfo);
                        }
                    }

                    @Override
                    public void onAdFetchFailed(
                            @NonNull InMobiInterstitial interstitial,
                            @NonNull InMobiAdRequestStatus status) {

                        //Called when InMobi interstitial ad could not be loaded.
                        //Provides error status
                        if (callback != null) {
                            // Only the SDK message is passed on; the status code is not.
                            callback.onBidFail(status.getMessage());
                        }
                    }
                };
        inMobiInterstitial.setListener(interstitialAdEventListener);
        // preload() fetches the ad and its bid without showing it; the result arrives in
        // onAdFetchSuccessful or onAdFetchFailed above.
        inMobiInterstitial.getPreloadManager().preload();
    }

    /**
     * 横幅广告
     * @param context
     * @param placementId
     * @param adSizeType
     * @param callback
     */
    private void loadBanner(Context context, String placementId, int adSizeType, C2SBidCallback callback) {
        InMobiBanner inMobiBanner =
                new InMobiBanner(context, InMobiUtil.parseLongOrZero(placementId));
        // Sized with getBannerSize at bid time; InmobiBanner.loadWithBid later resizes it with its
        // own size lookup.
        applyBannerSize(context, adSizeType, inMobiBanner);

        inMobiBanner.setAnimationType(
                InMobiBanner.AnimationType.ROTATE_HORIZONTAL_AXIS);

        bannerAdEventListener = new BannerAdEventListener() {
            @Override
            public void onAdFetchSuccessful(@NonNull InMobiBanner banner, @NonNull AdMetaInfo inMobiAdMetaInfo) {

                //Called when InMobi banner ad has been loaded successfully.
                //Ad is ready to be shown.
                double bid = inMobiAdMetaInfo.getBid();
                BidInfo bidInfo = new BidInfo(bid, "USD", "",  new BidNotify() {
                    @Override
                    public void onBidWin(@Nullable OptAdInfoInner winAdInfo, @Nullable OptAdInfoInner lossAdInfo) {

                    }

                    @Override
                    public void onBidLose(@Nullable OptAdInfoInner lossAdInfo, @Nullable OptAdInfoInner winAdInfo, @NonNull BidLoseReason loseReason) {

                    }
                });
                // InmobiBanner.loadWithBid looks for exactly this key with an InMobiBanner value;
                // otherwise it fails with -2008.
                bidInfo.putExtra("bidAd", inMobiBanner);
                if (callback != null) {
                    callback.onBidSuccess(bidInfo);
                }
            }

            @Override
            public void onAdFetchFailed(@NonNull InMobiBanner banner, @NonNull InMobiAdRequestStatus status) {
                //Called when InMobi banner ad loading is failed.
                //Provides error status
                if (callback != null) {
                    callback.onBidFail(status.getMessage());
                }
            }
        };
        // The listener is set before preload because the fetch result reaches the caller only
        // through it.
        inMobiBanner.setListener(bannerAdEventListener);
        inMobiBanner.getPreloadManager().preload();
    }

    /**
     * Most recent banner fetch listener; each loadBanner call replaces it.
     */
    private BannerAdEventListener bannerAdEventListener;

    /**
     * 插屏广告
     * @param context
     * @param placementId
     * @param callback
     */
    private void loadInterstitialAd(Context context,String placementId, C2SBidCallback callback) {
        // Same flow as loadInterstitial, but this listener is kept in secondInterstitialListener.
        InMobiInterstitial interstitial =
                new InMobiInterstitial(context, InMobiUtil.parseLongOrZero(placementId),null);
        secondInterstitialListener = new InterstitialAdEventListener() {
            @Override
            public void onAdFetchSuccessful(
                    @NonNull InMobiInterstitial inMobiInterstitial,
                    @NonNull AdMetaInfo inMobiAdMetaInfo) {
                //Called when InMobi interstitial ad has been loaded successfully.
                //Ad is ready to be shown
                double bid = inMobiAdMetaInfo.getBid();
                BidInfo bidInfo = new BidInfo(bid, "USD", "",  new BidNotify() {
                    @Override
                    public void onBidWin(@Nullable OptAdInfoInner winAdInfo, @Nullable OptAdInfoInner lossAdInfo) {

                    }

                    @Override
                    public void onBidLose(@Nullable OptAdInfoInner lossAdInfo, @Nullable OptAdInfoInner winAdInfo, @NonNull BidLoseReason loseReason) {

                    }
                });
                bidInfo.putExtra("bidAd", interstitial);
                if (callback != null) {
                    callback.onBidSuccess(bidInfo);
                }
            }

            @Override
            public void onAdFetchFailed(
                    @NonNull InMobiInterstitial inMobiInterstitial,
                    @NonNull InMobiAdRequestStatus status) {

                //Called when InMobi interstitial ad could not be loaded.
                //Provides error status
                if (callback != null) {
                    callback.onBidFail(status.getMessage());
                }
            }
        };
        interstitial.setListener(secondInterstitialListener);
        interstitial.getPreloadManager().preload();
    }

    /**
     * 根据尺寸类型以及屏幕密度换算合适的尺寸
     *
     * @param context     Context
     * @param adSizeType  广告尺寸类型
     * @param inMobiBanner 广告View
     */
    private void applyBannerSize(Context context, int adSizeType, InMobiBanner inMobiBanner) {
        // 获取合适的尺寸
        int[] adSizeDp = getBannerSize(adSizeType);
        // Example: type 1001 gives 320×50 dp, which at density 3.0 becomes 960×150 px.
        int width = adSizeDp[0];
        int height = adSizeDp[1];

        // 将 dp 转换为 px
        int widthInPx = dpToPx(context, width);
        int heightInPx = dpToPx(context, height);

        // 设置 Banner 大小
        ViewGroup.LayoutParams params =
                new ViewGroup.LayoutParams(widthInPx, heightInPx);
        inMobiBanner.setLayoutParams(params);
    }

    private int dpToPx(Context context, int widthDp) {
        // Density scales dp to pixels, rounded to the nearest pixel: 300 dp at density 1.5 gives
        // 450 px.
        float scale = context.getResources().getDisplayMetrics().density;
        return Math.round(widthDp * scale);
    }

}
