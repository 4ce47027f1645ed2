// Stand-in for the InMobi SDK (com.inmobi.ads, com.inmobi.sdk), not the real SDK: written from the
// calls the InMobi adapter in com.jalvator.ads makes.
package com.inmobi.ads.listeners;

import com.inmobi.ads.InMobiNative;

public abstract class NativeAdEventListener extends AdEventListener<InMobiNative> {

    public void onAdClicked(InMobiNative ad) {
    }

    public void onAdImpressed(InMobiNative ad) {
    }

    public void onAdFullScreenWillDisplay(InMobiNative ad) {
    }

    public void onAdFullScreenDisplayed(InMobiNative ad) {
    }

    public void onAdFullScreenDismissed(InMobiNative ad) {
    }

    public void onAdStatusChanged(InMobiNative ad) {
    }

    public void onUserWillLeaveApplication(InMobiNative ad) {
    }
}
