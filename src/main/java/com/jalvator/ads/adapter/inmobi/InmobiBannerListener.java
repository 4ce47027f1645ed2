package com.jalvator.ads.adapter.inmobi;

import androidx.annotation.NonNull;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.jalvator.ads.admanager.log.AdLog;

import java.util.Map;

/**
 * Listener for banners that come from bidding. It forwards SDK events to the owning InmobiBanner
 * using the same mapping as the inline listener in loadWithExtras, so any change must be made in
 * both places.
 */
class InmobiBannerListener extends BannerAdEventListener {

    private final InmobiBanner inmobiBanner;

    /**
     * Holds the wrapper for as long as the SDK keeps this listener.
     */
    InmobiBannerListener(InmobiBanner inmobiBanner){
        this.inmobiBanner = inmobiBanner;
    }

    @Override
    public void onAdLoadSucceeded(@NonNull InMobiBanner inMobiBanner, @NonNull AdMetaInfo adMetaInfo) {
        //Called when InMobi banner ad has been loaded successfully.
        AdLog.d(InmobiBanner.TAG, "onAdLoadSucceeded with bid " + adMetaInfo.getBid());
        // The metadata is stored before notifying, so code triggered by the notification can
        // already read it.
        inmobiBanner.adMetaInfo = adMetaInfo;
        inmobiBanner.notifyLoaded();
    }

    @Override
    public void onAdLoadFailed(@NonNull InMobiBanner inMobiBanner, @NonNull InMobiAdRequestStatus status) {
        //Called when InMobi banner ad loading is failed.
        AdLog.d(InmobiBanner.TAG, "Banner ad failed to load with error: " +
                status.getMessage());
        // The second code is the ordinal of the SDK status enum and changes if that enum is
        // reordered.
        inmobiBanner.notifyLoadFailed(-1001, status.getStatusCode().ordinal(),
                status.getMessage());
    }

    @Override
    public void onAdDisplayed(@NonNull InMobiBanner inMobiBanner) {

        //Called when ad has been displayed. Use this method to measure banner
        // impressions.
        AdLog.d(InmobiBanner.TAG, "onAdDisplayed");
        inmobiBanner.notifyShown();

    }

    @Override
    public void onAdDismissed(@NonNull InMobiBanner inMobiBanner) {
        //Called when user returns to hosting app from the ad's landing page.
        AdLog.d(InmobiBanner.TAG, "onAdDismissed");
        inmobiBanner.notifyClosed();
    }

    @Override
    public void onAdClicked(@NonNull InMobiBanner inMobiBanner, @NonNull Map<Object, Object> map) {
        //Called when a user interacts with the ad.
        AdLog.d(InmobiBanner.TAG, "onAdClicked");
        inmobiBanner.notifyClicked();
    }

    /**
     * Reward and leave-app events are only logged. Nothing is forwarded.
     */
    @Override
    public void onRewardsUnlocked(@NonNull InMobiBanner inMobiBanner, @NonNull Map<Object, Object> map) {
        AdLog.d(InmobiBanner.TAG, "onRewardsUnlocked");
    }

    @Override
    public void onUserLeftApplication(@NonNull InMobiBanner inMobiBanner) {
        AdLog.d(InmobiBanner.TAG, "onUserLeftApplication");
    }
}
