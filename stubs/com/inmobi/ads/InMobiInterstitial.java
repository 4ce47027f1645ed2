// Stand-in for the InMobi SDK (com.inmobi.ads, com.inmobi.sdk), not the real SDK: written from the
// calls the InMobi adapter in com.jalvator.ads makes. No network traffic.
package com.inmobi.ads;

import android.app.Activity;
import android.content.Context;

import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.standin.ads.ResumedActivity;
import com.standin.ads.StandInAd;

import java.util.HashMap;

/**
 * Interstitial (also used for rewarded placements): shown as the stand-in full-screen ad over the
 * Context it was made with when that is an Activity, else over the activity on screen.
 */
public class InMobiInterstitial {

    private final Context context;
    private final long placementId;
    private InterstitialAdEventListener listener;
    private AdMetaInfo metaInfo;
    // fetched and not yet loaded (a preload)
    private boolean fetched;
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setListener(InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    /**
     * Fetches the ad unless preloaded already, then makes it ready.
     */
    public void load() {
        StandInAd.later(() -> {
            if (!fetched && !fetch()) {
                listener.onAdLoadFailed(this, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL));
                return;
            }
            fetched = false;
            ready = true;
            listener.onAdLoadSucceeded(this, metaInfo);
        });
    }

    private boolean fetch() {
        if (!StandInAd.fills(Long.toString(placementId))) {
            return false;
        }
        metaInfo = new AdMetaInfo(placementId);
        fetched = true;
        listener.onAdFetchSuccessful(this, metaInfo);
        return true;
    }

    public PreloadManager getPreloadManager() {
        return new PreloadManager() {
            @Override
            public void preload() {
                StandInAd.later(() -> {
                    if (!fetch()) {
                        listener.onAdFetchFailed(InMobiInterstitial.this,
                                new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL));
                    }
                });
            }

            @Override
            public void load() {
                InMobiInterstitial.this.load();
            }
        };
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Shows the ready ad once; without one, or without an activity to show over, the display fails.
     */
    public void show() {
        Activity activity = context instanceof Activity ? (Activity) context : ResumedActivity.get();
        if (!ready || activity == null) {
            StandInAd.later(() -> listener.onAdDisplayFailed(this));
            return;
        }
        ready = false;
        listener.onAdWillDisplay(this);
        StandInAd.showFullScreen(activity, "InMobi interstitial " + placementId,
                () -> listener.onAdDisplayed(this, metaInfo),
                () -> listener.onAdClicked(this, new HashMap<>()),
                () -> listener.onAdDismissed(this));
    }
}
