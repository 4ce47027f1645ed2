/*
 * Turns VastRequest load results for a KwaiVastInterstitial into notifyLoaded or notifyLoadFailed
 * on its stored callback. The callback is read when each event fires, and nothing is called when
 * none is set.
 */
package com.jalvator.ads.adapter.kwai.networks.vast;

import android.content.Context;

import androidx.annotation.NonNull;

import com.explorestack.iab.vast.VastRequest;
import com.explorestack.iab.vast.VastRequestListener;
import com.jalvator.ads.admanager.log.AdLog;

class KwaiVastInterstitialListener implements VastRequestListener {

    final KwaiVastInterstitial interstitial;

    KwaiVastInterstitialListener(KwaiVastInterstitial interstitial) {
        this.interstitial = interstitial;
    }

    public void onVastError(@NonNull Context context, @NonNull VastRequest vastRequest, int error) {
        AdLog.d("third", "[Kwai] [VAST插页] 加载失败，code：" + error + " message：加载失败");
        if (interstitial.interstitial != null) {
            // The library error code is the second argument, under the fixed -1001 shared with the
            // throw path in KwaiVastInterstitial.
            interstitial.interstitial.notifyLoadFailed(-1001, error, "load error");
        }
    }

    public void onVastLoaded(@NonNull VastRequest vastRequest) {
        AdLog.d("third", "[Kwai] [VAST插页] 加载成功");
        if (interstitial.interstitial != null) {
            interstitial.interstitial.notifyLoaded();
        }
    }
}
