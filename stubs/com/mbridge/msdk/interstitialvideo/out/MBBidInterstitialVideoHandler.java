// Stand-in for the Mintegral SDK's bidding interstitial video handler, not the real one: written from
// the Mintegral adapter's calls.
package com.mbridge.msdk.interstitialvideo.out;

import android.content.Context;

public class MBBidInterstitialVideoHandler extends InterstitialVideoLoad {

    public MBBidInterstitialVideoHandler(Context context, String placementId, String unitId) {
        super(placementId, unitId);
    }

    public void loadFromBid(String token) {
        loadAd();
    }
}
