// Stand-in for the Mintegral SDK's interstitial video handler, not the real one: written from the
// Mintegral adapter's calls.
package com.mbridge.msdk.interstitialvideo.out;

import android.content.Context;

public class MBInterstitialVideoHandler extends InterstitialVideoLoad {

    public MBInterstitialVideoHandler(Context context, String placementId, String unitId) {
        super(placementId, unitId);
    }

    public void load() {
        loadAd();
    }
}
