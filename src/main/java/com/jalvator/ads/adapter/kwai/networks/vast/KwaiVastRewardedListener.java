/*
 * Forwards VastRequest load success or failure for a KwaiVastRewarded to its current rewarded
 * callback, and skips the call when none is stored.
 */
package com.jalvator.ads.adapter.kwai.networks.vast;

import android.content.Context;

import androidx.annotation.NonNull;

import com.explorestack.iab.vast.VastRequest;
import com.explorestack.iab.vast.VastRequestListener;
import com.jalvator.ads.admanager.log.AdLog;

class KwaiVastRewardedListener implements VastRequestListener {
    final KwaiVastRewarded rewarded;

    KwaiVastRewardedListener(KwaiVastRewarded rewarded) {
        this.rewarded = rewarded;
    }

    public void onVastError(@NonNull Context context, @NonNull VastRequest vastRequest, int error) {
        AdLog.d("third", "[Kwai] [VAST激励] 加载失败，code：" + error + " message：加载失败");
        if (rewarded.rewarded != null) {
            // The library error code is passed second, beneath the fixed -1001 that this adapter
            // uses for every load failure.
            rewarded.rewarded.notifyLoadFailed(-1001, error, "load error");
        }
    }

    public void onVastLoaded(@NonNull VastRequest vastRequest) {
        AdLog.d("third", "[Kwai] [VAST激励] 加载成功");
        if (rewarded.rewarded != null) {
            rewarded.rewarded.notifyLoaded();
        }
    }
}
