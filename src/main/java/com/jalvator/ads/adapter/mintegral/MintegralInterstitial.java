/*
 * Holds either a standard or a bid interstitial handler, depending on which constructor ran.
 * show() forwards to whichever one is set: show() for the standard handler, showFromBid() for the
 * bid handler.
 */
package com.jalvator.ads.adapter.mintegral;

import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler;

public class MintegralInterstitial {
    private MBNewInterstitialHandler handler;
    private MBBidNewInterstitialHandler bidHandler;

    public MintegralInterstitial(MBNewInterstitialHandler handler) {
        this.handler = handler;
    }

    public MintegralInterstitial(MBBidNewInterstitialHandler bidHandler) {
        this.bidHandler = bidHandler;
    }

    public void show() {
        if (handler != null) {
            handler.show();
        }
        if (bidHandler != null) {
            bidHandler.showFromBid();
        }
    }
}
