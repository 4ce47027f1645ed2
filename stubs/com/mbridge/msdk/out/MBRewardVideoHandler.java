// Stand-in for the Mintegral SDK's rewarded video handler, not the real one: written from the Mintegral
// adapter's calls.
package com.mbridge.msdk.out;

import android.content.Context;

public class MBRewardVideoHandler extends RewardVideoLoad {

    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
        super(placementId, unitId);
    }

    public void load() {
        loadAd();
    }
}
