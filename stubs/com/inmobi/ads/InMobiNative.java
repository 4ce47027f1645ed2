// Stand-in for the InMobi SDK (com.inmobi.ads, com.inmobi.sdk), not the real SDK: written from the
// calls the InMobi adapter in com.jalvator.ads makes. No network traffic.
package com.inmobi.ads;

import android.content.Context;

import com.inmobi.ads.listeners.NativeAdEventListener;
import com.inmobi.ads.listeners.VideoEventListener;
import com.standin.ads.StandInAd;

/**
 * Native ad. The adapter never asks for its view, so only the fetch and load callbacks come.
 */
public class InMobiNative {

    private final long placementId;
    private final NativeAdEventListener listener;
    private VideoEventListener videoListener;

    public InMobiNative(Context context, long placementId, NativeAdEventListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    /** Kept for video events; the stand-in's native ads have no video. */
    public void setVideoEventListener(VideoEventListener videoListener) {
        this.videoListener = videoListener;
    }

    public void load() {
        StandInAd.later(() -> {
            if (StandInAd.fills(Long.toString(placementId))) {
                AdMetaInfo metaInfo = new AdMetaInfo(placementId);
                listener.onAdFetchSuccessful(this, metaInfo);
                listener.onAdLoadSucceeded(this, metaInfo);
            } else {
                listener.onAdLoadFailed(this, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL));
            }
        });
    }

    /** Nothing is held, so nothing to release. */
    public void destroy() {
    }
}
