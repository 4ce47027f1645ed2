// Stand-in for Meta Audience Network (com.facebook.ads), not the real SDK: written from the calls
// the Facebook adapter in com.jalvator.ads makes.
package com.facebook.ads;

import android.content.Context;

public final class AdSettings {

    private AdSettings() {
    }

    /** The stand-in has no SDK debugger to turn on. */
    public static void turnOnSDKDebugger(Context context) {
    }
}
