// Part of the stand-in for the Mintegral SDK, not the real one: what its two interstitial video
// handlers share (the app loads them; nothing in it shows them).
package com.mbridge.msdk.interstitialvideo.out;

import com.mbridge.msdk.MBridgeConstans;
import com.mbridge.msdk.out.MBridgeIds;
import com.standin.ads.StandInAd;

abstract class InterstitialVideoLoad {

    private final MBridgeIds ids;
    private InterstitialVideoListener listener;

    InterstitialVideoLoad(String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        this.listener = listener;
    }

    /**
     * The SDK's older name for setInterstitialVideoListener.
     */
    public void setRewardVideoListener(InterstitialVideoListener listener) {
        this.listener = listener;
    }

    void loadAd() {
        StandInAd.later(() -> {
            if (listener == null) {
                return;
            }
            if (StandInAd.fills(ids.getUnitId())) {
                listener.onLoadSuccess(ids);
                listener.onVideoLoadSuccess(ids);
            } else {
                listener.onVideoLoadFail(ids, MBridgeConstans.NO_FILL);
            }
        });
    }
}
