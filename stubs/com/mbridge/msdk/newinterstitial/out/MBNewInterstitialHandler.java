// Stand-in for the Mintegral SDK's new-interstitial handler, not the real one: written from the
// Mintegral adapter's calls.
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

public class MBNewInterstitialHandler extends NewInterstitialAd {

    public MBNewInterstitialHandler(Context context, String placementId, String unitId) {
        super(placementId, unitId);
    }

    public void load() {
        loadAd();
    }

    public void show() {
        showAd();
    }
}
