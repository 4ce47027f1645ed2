/*
 * Loads a VAST rewarded video from raw ad data and reports the load result to an AdsRewarded
 * callback. The callback is stored first; a posted main-thread task then builds a pre-caching
 * VastRequest with native close time forced on and loads it through a KwaiVastRewardedListener.
 * Nothing here displays the request, and destroy just drops the reference.
 */
package com.jalvator.ads.adapter.kwai.networks.vast;

import android.content.Context;

import com.explorestack.iab.vast.VastRequest;
import com.jalvator.ads.ad.TopGlobalFunKt;
import com.jalvator.ads.adapter.kwai.KwaiConstant;
import com.jalvator.ads.adapter.kwai.networks.adapter.RewardedAdapter;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.optActualAd.impl.AdsCallback;
import com.jalvator.ads.optActualAd.impl.AdsRewarded;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;

public class KwaiVastRewarded implements RewardedAdapter {
    private VastRequest vastRequest;
    /**
     * Package-visible for KwaiVastRewardedListener, which reads it on each event, so a later load
     * redirects pending results.
     */
    AdsRewarded rewarded;

    @Override
    public void destroy() {
        if (vastRequest != null) {
            vastRequest = null;
        }
    }

    @Override
    public void loadRewarded(final String adBody, AdsRewarded kwaiRewarded) {
        AdLog.d("third", "[Kwai] [VAST激励] 开始加载");
        this.rewarded = kwaiRewarded;
        TopGlobalFunKt.postToMainThread(() -> {
            try {
                final Context context = OptAdGlobalConfig.getInstance().getContext();

                // build request
                vastRequest = VastRequest.newBuilder()
                        .setPreCache(true)
                        .setVideoCloseTime(KwaiConstant.timeoutSeconds)
                        .setCompanionCloseTime(KwaiConstant.loadCount)
                        .forceUseNativeCloseTime(true)
                        .build();
                // load ad
                vastRequest.loadVideoWithData(context, adBody, new KwaiVastRewardedListener(this));
            } catch (Throwable e) {
                // A throw while building or loading is reported as load failure -1001 with inner
                // code -1.
                AdLog.d("third", "[Kwai] [VAST激励] 加载失败，code：" + -1 + " message：加载异常");
                AdsCallback view = rewarded;
                if (view != null) {
                    view.notifyLoadFailed(-1001, -1, "load throwable");
                }
            }
        });
    }
}
