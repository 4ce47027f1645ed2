// Stand-in for Meta Audience Network (com.facebook.ads), not the real SDK: written from the calls
// the Facebook adapter in com.jalvator.ads makes.
package com.facebook.ads;

import android.content.Context;

public class NativeAd extends NativeAdBase {

    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }
}
