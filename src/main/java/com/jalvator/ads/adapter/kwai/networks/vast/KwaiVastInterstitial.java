/*
 * Loads a VAST video interstitial from raw ad data and shows it on demand, reporting to an
 * AdsInterstitial. loadInterstitial stores the callback, then on the main thread builds a
 * pre-caching VastRequest and loads it with a KwaiVastInterstitialListener, which reports load
 * success or failure. showInterstitial later displays that same request as a non-rewarded video in
 * the given Activity and forwards show, error, click and dismiss events. destroy only drops the
 * request reference.
 */
package com.jalvator.ads.adapter.kwai.networks.vast;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.explorestack.iab.utils.IabClickCallback;
import com.explorestack.iab.utils.Utils;
import com.explorestack.iab.vast.VastActivityListener;
import com.explorestack.iab.vast.VastRequest;
import com.explorestack.iab.vast.VideoType;
import com.explorestack.iab.vast.activity.VastActivity;
import com.jalvator.ads.ad.TopGlobalFunKt;
import com.jalvator.ads.adapter.kwai.KwaiConstant;
import com.jalvator.ads.adapter.kwai.networks.adapter.InterstitialAdapter;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.optActualAd.impl.AdsCallback;
import com.jalvator.ads.optActualAd.impl.AdsInterstitial;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;

public class KwaiVastInterstitial implements InterstitialAdapter {

    private VastRequest vastRequest;
    /**
     * Package-visible so KwaiVastInterstitialListener can reach it; every event handler here reads
     * it when the event fires, not when loading began.
     */
    AdsInterstitial interstitial;

    @Override
    public void destroy() {
        // Only clears the reference and calls nothing on the request; a show after this returns
        // false.
        if (vastRequest != null) {
            vastRequest = null;
        }
    }

    @Override
    public void loadInterstitial(final String adBody, AdsInterstitial kwaiInterstitial) {
        AdLog.d("third", "[Kwai] [VAST插页] 开始加载");
        this.interstitial = kwaiInterstitial;
        // The callback is assigned before posting, so a throw inside the task can still be
        // reported.
        TopGlobalFunKt.postToMainThread(() -> {
            try {
                // The request is assigned inside this posted task, so a show called before the
                // task runs sees null and returns false.
                final Context context = OptAdGlobalConfig.getInstance().getContext();

                // build request
                vastRequest = VastRequest.newBuilder()
                        .setPreCache(true)
                        .setVideoCloseTime(KwaiConstant.maxRetries)
                        .forceUseNativeCloseTime(false)
                        .build();
                // load ad
                vastRequest.loadVideoWithData(context, adBody, new KwaiVastInterstitialListener(this));
            } catch (Throwable e) {
                // Any throw while building or loading becomes load failure -1001 with inner code
                // -1.
                AdLog.d("third", "[Kwai] [VAST插页] 加载失败，code：" + -1 + " message：加载异常");
                AdsCallback view = interstitial;
                if (view != null) {
                    view.notifyLoadFailed(-1001, -1, "load throwable");
                }
            }
        });
    }

    @Override
    public boolean showInterstitial(Activity activity) {
        AdLog.d("third", "[Kwai] [VAST插页] 开始调用show");
        // The field is copied to a local so the null check and the display call work on the same
        // request even if destroy clears the field in between.
        VastRequest request = vastRequest;
        // Display happens only when a request exists and checkFile() passes; otherwise the method
        // returns false and no callback fires, so the caller must handle that result.
        if (request != null && request.checkFile()) {
            AdLog.d("third", "[Kwai] [VAST插页] 开始show");
            request.display(activity, VideoType.NonRewarded, new VastActivityListener() {
                @Override
                public void onVastShown(@NonNull VastActivity vastActivity, @NonNull VastRequest vastRequest) {
                    AdLog.d("third", "[Kwai] [VAST插页] show成功");
                    if (interstitial != null) {
                        interstitial.notifyShown();
                    }
                }

                @Override
                public void onVastError(@NonNull Context context, @NonNull VastRequest vastRequest, int error) {
                    AdLog.d("third", "[Kwai] [VAST插页] show失败，code：" + error + " message：展示失败");
                    if (interstitial != null) {
                        // Show errors pass -4001 as the first argument, unlike the -1001 used for
                        // load failures.
                        interstitial.notifyShowFailed(-4001, error, "show error");
                    }
                }

                @Override
                public void onVastClick(@NonNull VastActivity vastActivity, @NonNull VastRequest vastRequest, @NonNull IabClickCallback callback, @Nullable String url) {
                    AdLog.d("third", "[Kwai] [VAST插页] 点击");
                    // The click URL opens with the Activity given to show, and the click is
                    // reported after that call.
                    Utils.openBrowser(activity, url, null);
                    if (interstitial != null) {
                        interstitial.notifyClicked();
                    }
                }

                @Override
                public void onVastDismiss(@NonNull VastActivity vastActivity, @Nullable VastRequest vastRequest, boolean isComplete) {
                    AdLog.d("third", "[Kwai] [VAST插页] 关闭");
                    if (interstitial != null) {
                        // Close is reported whether or not isComplete is true.
                        interstitial.notifyClosed();
                    }
                }

                @Override
                public void onVastComplete(@NonNull VastActivity vastActivity, @NonNull VastRequest vastRequest) {
                }
            });
            // true means display was requested, not that it succeeded; onVastShown or onVastError
            // reports the actual outcome.
            return true;
        }

        return false;
    }
}
