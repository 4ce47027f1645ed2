// Stand-in for the InMobi SDK (com.inmobi.ads, com.inmobi.sdk), not the real SDK: written from the
// calls the InMobi adapter in com.jalvator.ads makes. No network traffic.
package com.inmobi.ads;

import android.content.Context;
import android.widget.RelativeLayout;

import com.inmobi.ads.listeners.BannerAdEventListener;
import com.standin.ads.StandInAd;

import java.util.HashMap;

/**
 * Banner view. Once loaded it holds the stand-in ad view; onAdDisplayed comes once the loaded
 * banner is on a window.
 */
public class InMobiBanner extends RelativeLayout {

    private final long placementId;
    private BannerAdEventListener listener;
    private AdMetaInfo metaInfo;
    // fetched and not yet loaded (a preload)
    private boolean fetched;
    private boolean loaded;
    private boolean displayed;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    /** The stand-in never refreshes a banner, so there is no change to animate. */
    public void setAnimationType(AnimationType animationType) {
    }

    /**
     * Fetches the ad unless preloaded already, then puts it in the banner.
     */
    public void load() {
        StandInAd.later(() -> {
            if (!fetched && !fetch()) {
                listener.onAdLoadFailed(this, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL));
                return;
            }
            fetched = false;
            removeAllViews();
            addView(StandInAd.adView(getContext(), "InMobi banner " + placementId,
                    () -> listener.onAdClicked(this, new HashMap<>())),
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            loaded = true;
            displayed = false;
            listener.onAdLoadSucceeded(this, metaInfo);
            display();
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
                        listener.onAdFetchFailed(InMobiBanner.this,
                                new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL));
                    }
                });
            }

            @Override
            public void load() {
                InMobiBanner.this.load();
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        display();
    }

    private void display() {
        if (loaded && !displayed && isAttachedToWindow()) {
            displayed = true;
            listener.onAdDisplayed(this);
        }
    }

    public void destroy() {
        removeAllViews();
        loaded = false;
    }

    public enum AnimationType {
        ROTATE_HORIZONTAL_AXIS
    }
}
