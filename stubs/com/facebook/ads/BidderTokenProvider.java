// Stand-in for Meta Audience Network (com.facebook.ads), not the real SDK: written from the calls
// the Facebook adapter in com.jalvator.ads makes.
package com.facebook.ads;

import android.content.Context;
import android.os.Build;

public final class BidderTokenProvider {

    private BidderTokenProvider() {
    }

    /**
     * A plain token naming the SDK, the app package and the device.
     */
    public static String getBidderToken(Context context) {
        return "audience-network:" + context.getPackageName() + ":" + Build.MODEL;
    }
}
