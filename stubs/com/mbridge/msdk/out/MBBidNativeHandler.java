// Stand-in for the Mintegral SDK's bidding native ad handler, not the real one: written from the
// Mintegral adapter's calls.
package com.mbridge.msdk.out;

import android.content.Context;

import java.util.Map;

public class MBBidNativeHandler extends NativeAdLoad {

    public MBBidNativeHandler(Map<String, Object> properties, Context context) {
        super(properties);
    }

    public void bidLoad(String token) {
        loadAd();
    }

    public void bidRelease() {
        releaseAd();
    }
}
