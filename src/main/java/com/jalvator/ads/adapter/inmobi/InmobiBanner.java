/*
 * Wraps an InMobi banner view as the framework's banner ad and relays its events to the AdsBanner
 * notify methods. A banner loads one of two ways. loadWithExtras builds a fresh view for the
 * placement on the main thread and loads it. loadWithBid takes the view that InmobiBidConfig
 * already preloaded during bidding and completes its load. Both paths size the view from the
 * banner size type, keep the metadata of a successful load in adMetaInfo, and leave cleanup to
 * destroy.
 */
package com.jalvator.ads.adapter.inmobi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.jalvator.ads.ad.TopGlobalFunKt;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.bid.BidInfo;
import com.jalvator.ads.optActualAd.impl.AdsBanner;
import com.jalvator.ads.optActualAd.impl.IAdsAction;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;

import java.util.Map;

public class InmobiBanner extends AdsBanner<InMobiBanner> {

    static final String TAG = InmobiBanner.class.getSimpleName();

    /**
     * Handler on the main looper, so the banner view is created and touched on the UI thread even
     * when loadWithExtras is called from another thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private InMobiBanner inMobiBanner;
    /**
     * Only loadWithBid sets this field; loadWithExtras attaches an anonymous listener straight to
     * the view.
     */
    private BannerAdEventListener listener;
    /**
     * Package-visible so InmobiBannerListener can store the metadata of a successful load; null
     * until the first success.
     */
    AdMetaInfo adMetaInfo;

    public InmobiBanner(IAdsAction adsAction) {
        super(adsAction);
    }

    @Override
    public void destroy() {
        // The view is null when no load has run yet, so destroy before load only clears the
        // listener.
        if (inMobiBanner != null) {
            inMobiBanner.destroy();
        }

        listener = null;
    }

    @Override
    public void loadWithExtras(String placementId, int bannerSize, Map<String, Object> extras) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Context context = OptAdGlobalConfig.getInstance().getContext();
                // A placement id that is not a number becomes placement 0 through
                // InMobiUtil.parseLongOrZero.
                inMobiBanner =
                        new InMobiBanner(context, InMobiUtil.parseLongOrZero(placementId));
                applyBannerSize(context, bannerSize, inMobiBanner);
                inMobiBanner.setAnimationType(
                        InMobiBanner.AnimationType.ROTATE_HORIZONTAL_AXIS);
                inMobiBanner.setListener(new BannerAdEventListener() {

                    @Override
                    public void onAdLoadSucceeded(@NonNull InMobiBanner inMobiBanner,
                                                  @NonNull AdMetaInfo adMetaInfo) {
                        //Called when InMobi banner ad has been loaded successfully.
                        AdLog.d(TAG, "onAdLoadSucceeded with bid " + adMetaInfo.getBid());
                        InmobiBanner.this.adMetaInfo = adMetaInfo;
                        notifyLoaded();
                    }

                    @Override
                    public void onAdLoadFailed(@NonNull InMobiBanner inMobiBanner,
                                               @NonNull InMobiAdRequestStatus status) {
                        //Called when InMobi banner ad loading is failed.
                        AdLog.d(TAG, "Banner ad failed to load with error: " +
                                status.getMessage());
                        // Every SDK load failure on this path sends the fixed -1001. The second
                        // code is the ordinal of the SDK status enum, so it changes if that enum's
                        // order changes.
                        notifyLoadFailed(-1001, status.getStatusCode().ordinal(),
                                status.getMessage());
                    }

                    @Override
                    public void onAdDisplayed(@NonNull InMobiBanner inMobiBanner) {
                        //Called when ad has been displayed. Use this method to measure banner
                        // impressions.
                        AdLog.d(TAG, "onAdDisplayed");
                        notifyShown();
                    }

                    @Override
                    public void onAdDismissed(@NonNull InMobiBanner inMobiBanner) {
                        //Called when user returns to hosting app from the ad's landing page.
                        AdLog.d(TAG, "onAdDismissed");
                        notifyClosed();
                    }

                    @Override
                    public void onAdClicked(@NonNull InMobiBanner inMobiBanner,
                                            @NonNull Map<Object, Object> map) {
                        //Called when a user interacts with the ad.
                        AdLog.d(TAG, "onAdClicked");
                        notifyClicked();
                    }

                    @Override
                    public void onRewardsUnlocked(@NonNull InMobiBanner inMobiBanner,
                                                  @NonNull Map<Object, Object> rewardParams) {
                        AdLog.d(TAG, "onRewardsUnlocked");
                    }

                    @Override
                    public void onUserLeftApplication(@NonNull InMobiBanner inMobiBanner) {
                        AdLog.d(TAG, "onUserLeftApplication");
                    }
                });

                inMobiBanner.load();
            }
        });
    }

    // 加载 Banner 广告
    @Override
    public void loadWithBid(String location, int bannerSize, BidInfo bidInfo) {
        // The instance comes from InmobiBidConfig.loadBanner, which stores its preloaded
        // InMobiBanner under the "bidAd" extra. Any other value, or none, fails at once on the
        // caller's thread with -2008.
        if (bidInfo.getExtra("bidAd") != null && bidInfo.getExtra("bidAd") instanceof InMobiBanner) {
            TopGlobalFunKt.postToMainThread(() -> {
                Context context = OptAdGlobalConfig.getInstance().getContext();
                inMobiBanner =
                        (InMobiBanner) bidInfo.getExtra("bidAd"); // 从 bidInfo 获取实例
                // Resizes with this class's getAdSize, replacing the layout the bid side set from
                // InmobiBidConfig.getBannerSize.
                applyBannerSize(context, bannerSize,
                        inMobiBanner);
                inMobiBanner.setAnimationType(
                        InMobiBanner.AnimationType.ROTATE_HORIZONTAL_AXIS);
                // Swapping in InmobiBannerListener sends the view's later load, show, click and
                // close events to this wrapper. Without the swap they would go to the fetch
                // listener that reported the bid.
                listener = new InmobiBannerListener(this);
                inMobiBanner.setListener(listener);
                // The preload manager's load follows the preload() started during bidding. Its
                // result arrives through InmobiBannerListener.
                inMobiBanner.getPreloadManager().load();
            });
        } else {
            notifyLoadFailed(-2008, -1, "inmobi load with bid error, load failed");
        }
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
        int[] adSizeDp = getAdSize(adSizeType);
        // getAdSize returns a {width, height} pair in dp, read here as index 0 and 1.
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

    /**
     * 将dp宽度转换为px宽度
     *
     * @param context  Context
     * @param widthDp  宽度 dp
     * @return px宽度
     */
    private int dpToPx(Context context, int widthDp) {
        // Example: at density 2.75, 320 dp gives 880 px, and 50 dp gives 137.5, rounded to 138 px.
        float scale = context.getResources().getDisplayMetrics().density;
        return Math.round(widthDp * scale);
    }

    @Override
    public String getPlatformName() {
        // No platform name is reported for InMobi banners; callers get null.
        return null;
    }

}
