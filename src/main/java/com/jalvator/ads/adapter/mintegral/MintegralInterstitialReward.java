/*
 * Wraps either a standard or a bid interstitial-video handler, chosen by constructor. setListener
 * passes one InterstitialVideoListener to whichever handler is present through
 * setRewardVideoListener. If the constructor got null, both fields stay null and setListener does
 * nothing.
 */
package com.jalvator.ads.adapter.mintegral;

import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mbridge.msdk.interstitialvideo.out.MBBidInterstitialVideoHandler;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;

public class MintegralInterstitialReward {
    private MBInterstitialVideoHandler handler;
    private MBBidInterstitialVideoHandler bidHandler;

    public MintegralInterstitialReward(MBInterstitialVideoHandler handler) {
        this.handler = handler;
    }

    public MintegralInterstitialReward(MBBidInterstitialVideoHandler bidHandler) {
        this.bidHandler = bidHandler;
    }

    public void setListener(InterstitialVideoListener listener) {
        if (handler != null) {
            handler.setRewardVideoListener(listener);
        }
        if (bidHandler != null) {
            bidHandler.setRewardVideoListener(listener);
        }
    }
}
