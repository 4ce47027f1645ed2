// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk), not the real SDK: written from the
// calls the Pangle adapter in com.jalvator.ads makes. No network traffic.
package com.bytedance.sdk.openadsdk.api;

import com.standin.ads.StandInAd;

import java.util.HashMap;
import java.util.Map;

/**
 * What every loaded Pangle ad has: its slot, its price (in the media extra info, as for a
 * client-bidding slot) and the win/loss notices of the auction.
 */
public abstract class PangleAd {

    /** Pangle's "no ad" error. */
    private static final int NO_FILL = 20001;

    protected final String slotId;

    protected PangleAd(String slotId) {
        this.slotId = slotId;
    }

    /**
     * Answers a load on the main thread: the ad when the stand-in network fills the slot, else
     * the no-fill error.
     */
    protected static <T extends PangleAd> void load(T ad, PAGLoadListener<T> listener) {
        StandInAd.later(() -> {
            if (StandInAd.fills(ad.slotId)) {
                listener.onAdLoaded(ad);
            } else {
                listener.onError(NO_FILL, "no ad");
            }
        });
    }

    /**
     * "price": a fixed USD price per slot, 0.50 to 4.49.
     */
    public Map<String, Object> getMediaExtraInfo() {
        Map<String, Object> info = new HashMap<>();
        info.put("price", (50 + Math.floorMod(slotId.hashCode(), 400)) / 100.0);
        return info;
    }

    /** Win notice; the stand-in has no server to tell. */
    public void win(Double price) {
    }

    /** Loss notice; the stand-in has no server to tell. */
    public void loss(Double price, String reason, String winBidder) {
    }
}
