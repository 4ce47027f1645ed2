// Part of the stand-in for the Mintegral SDK, not the real one: what its two new-interstitial handlers
// share. The ad shows full screen over the activity on screen.
package com.mbridge.msdk.newinterstitial.out;

import android.app.Activity;

import com.mbridge.msdk.MBridgeConstans;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.standin.ads.ResumedActivity;
import com.standin.ads.StandInAd;

abstract class NewInterstitialAd {

    private final MBridgeIds ids;
    private NewInterstitialListener listener;
    private boolean ready;

    NewInterstitialAd(String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) {
        this.listener = listener;
    }

    /**
     * 1 plays muted, 2 with sound; the stand-in ads have no sound.
     */
    public void playVideoMute(int muteMode) {
    }

    void loadAd() {
        StandInAd.later(() -> {
            if (listener == null) {
                return;
            }
            if (StandInAd.fills(ids.getUnitId())) {
                ready = true;
                listener.onLoadCampaignSuccess(ids);
                listener.onResourceLoadSuccess(ids);
            } else {
                listener.onResourceLoadFail(ids, MBridgeConstans.NO_FILL);
            }
        });
    }

    /**
     * Shows the loaded ad once; closing it counts as watched to the end.
     */
    void showAd() {
        NewInterstitialListener showListener = listener;
        if (showListener == null) {
            return;
        }
        Activity activity = ResumedActivity.get();
        if (!ready || activity == null) {
            String msg = ready ? "no activity on screen" : "ad not ready";
            StandInAd.later(() -> showListener.onShowFail(ids, msg));
            return;
        }
        ready = false;
        StandInAd.showFullScreen(activity, "Mintegral interstitial " + ids.getUnitId(),
                () -> showListener.onAdShow(ids),
                () -> showListener.onAdClicked(ids),
                () -> showListener.onAdClose(ids,
                        new RewardInfo(true, MBridgeConstans.IVREWARDALERT_STATUS_NOTSHOWN)));
    }
}
