/*
 * Wraps either a standard or a bid reward-video handler, picked by constructor. setListener passes
 * one RewardVideoListener to whichever handler is set. If the constructor got null, both fields
 * stay null and setListener does nothing.
 */
package com.jalvator.ads.adapter.mintegral;

import com.mbridge.msdk.out.MBBidRewardVideoHandler;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.RewardVideoListener;

public class MintegralRewardVideo {
    private MBRewardVideoHandler handler;
    private MBBidRewardVideoHandler bidHandler;

    public MintegralRewardVideo(MBRewardVideoHandler handler) {
        this.handler = handler;
    }

    public MintegralRewardVideo(MBBidRewardVideoHandler bidHandler) {
        this.bidHandler = bidHandler;
    }

    public void setListener(RewardVideoListener listener) {
        if (handler != null) {
            handler.setRewardVideoListener(listener);
        }
        if (bidHandler != null) {
            bidHandler.setRewardVideoListener(listener);
        }
    }
}
