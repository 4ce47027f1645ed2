// Stand-in for the Mintegral SDK's client-side bidding, not the real one: written from the adapter's
// calls. A unit that fills bids a fixed price derived from the unit id; nothing goes over the network.
package com.mbridge.msdk.mbbid.out;

import android.content.Context;

import com.mbridge.msdk.MBridgeConstans;
import com.standin.ads.StandInAd;

public class BidManager {

    private final String unitId;
    private BidListennning listener;

    public BidManager(String placementId, String unitId) {
        this.unitId = unitId;
    }

    public BidManager(BannerBidRequestParams params) {
        this(params.placementId, params.unitId);
    }

    public BidManager(SplashBidRequestParams params) {
        this(params.placementId, params.unitId);
    }

    /**
     * The buyer id a server-side auction sends the network for this device's app.
     */
    public static String getBuyerUid(Context context) {
        return "standin-buyer-" + context.getPackageName();
    }

    public void setBidListener(BidListennning listener) {
        this.listener = listener;
    }

    /**
     * Bids USD 0.10 to 5.09 (CPM), the same for the same unit every time.
     */
    public void bid() {
        StandInAd.later(() -> {
            if (listener == null) {
                return;
            }
            if (StandInAd.fills(unitId)) {
                String price = String.valueOf((Math.floorMod(unitId.hashCode(), 500) + 10) / 100.0);
                listener.onSuccessed(new BidResponsed("standin-bid-" + unitId, price, "USD"));
            } else {
                listener.onFailed(MBridgeConstans.NO_FILL);
            }
        });
    }
}
