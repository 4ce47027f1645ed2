// Stand-in for the Mintegral SDK's bidding new-interstitial handler, not the real one: written from the
// Mintegral adapter's calls.
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

public class MBBidNewInterstitialHandler extends NewInterstitialAd {

    public MBBidNewInterstitialHandler(Context context, String placementId, String unitId) {
        super(placementId, unitId);
    }

    public void loadFromBid(String token) {
        loadAd();
    }

    public void showFromBid() {
        showAd();
    }
}
