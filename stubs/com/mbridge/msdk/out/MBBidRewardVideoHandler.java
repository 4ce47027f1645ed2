// Stand-in for the Mintegral SDK's bidding rewarded video handler, not the real one: written from the
// Mintegral adapter's calls.
package com.mbridge.msdk.out;

import android.content.Context;

public class MBBidRewardVideoHandler extends RewardVideoLoad {

    public MBBidRewardVideoHandler(Context context, String placementId, String unitId) {
        super(placementId, unitId);
    }

    public void loadFromBid(String token) {
        loadAd();
    }
}
