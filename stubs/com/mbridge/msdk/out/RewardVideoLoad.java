// Part of the stand-in for the Mintegral SDK, not the real one: what its two rewarded video handlers
// share (the app loads them; nothing in it shows them).
package com.mbridge.msdk.out;

import com.mbridge.msdk.MBridgeConstans;
import com.standin.ads.StandInAd;

abstract class RewardVideoLoad {

    private final MBridgeIds ids;
    private RewardVideoListener listener;

    RewardVideoLoad(String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    /**
     * 1 plays muted, 2 with sound; the stand-in ads have no sound.
     */
    public void playVideoMute(int muteMode) {
    }

    /**
     * Reward-plus extends the reward to ads closed early; the stand-in's rewarded ads are never
     * shown.
     */
    public void setRewardPlus(boolean rewardPlus) {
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
