// Stand-in for the Mintegral SDK's splash (app-open) ad, not the real one: written from the Mintegral
// adapter's calls. The ad shows full screen over the activity on screen.
package com.mbridge.msdk.out;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.mbridge.msdk.MBridgeConstans;
import com.standin.ads.ResumedActivity;
import com.standin.ads.StandInAd;

public class MBSplashHandler {

    /**
     * reqType of a load made ahead of showing.
     */
    private static final int REQ_PRELOAD = 1;
    /**
     * onDismiss reason when the user skips (closes) the splash.
     */
    private static final int DISMISS_SKIP = 1;

    private final MBridgeIds ids;
    private MBSplashLoadListener loadListener;
    private MBSplashShowListener showListener;
    private boolean ready;
    /**
     * Bid token of the loaded ad, null for a plain load.
     */
    private String token;

    public MBSplashHandler(String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    /**
     * The stand-in answers a load at once, so it never times out.
     */
    public void setLoadTimeOut(long seconds) {
    }

    public void setSplashLoadListener(MBSplashLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void setSplashShowListener(MBSplashShowListener showListener) {
        this.showListener = showListener;
    }

    /**
     * The stand-in splash has no logo area under the ad.
     */
    public void setLogoView(View logo, int width, int height) {
    }

    public void preLoad() {
        load(null);
    }

    public void preLoadByToken(String token) {
        load(token);
    }

    private void load(String bidToken) {
        StandInAd.later(() -> {
            if (loadListener == null) {
                return;
            }
            if (StandInAd.fills(ids.getUnitId())) {
                ready = true;
                token = bidToken;
                loadListener.onLoadSuccessed(ids, REQ_PRELOAD);
            } else {
                loadListener.onLoadFailed(ids, MBridgeConstans.NO_FILL, REQ_PRELOAD);
            }
        });
    }

    public boolean isReady() {
        return ready && token == null;
    }

    public boolean isReady(String token) {
        return ready && token != null && token.equals(this.token);
    }

    public void show(ViewGroup container) {
        showAd();
    }

    public void show(ViewGroup container, String token) {
        showAd();
    }

    private void showAd() {
        MBSplashShowListener listener = showListener;
        if (listener == null) {
            return;
        }
        Activity activity = ResumedActivity.get();
        if (!ready || activity == null) {
            StandInAd.later(() -> listener.onShowFailed(ids, ready ? "no activity on screen" : "ad not ready"));
            return;
        }
        ready = false;
        StandInAd.showFullScreen(activity, "Mintegral splash " + ids.getUnitId(),
                () -> listener.onShowSuccessed(ids),
                () -> listener.onAdClicked(ids),
                () -> listener.onDismiss(ids, DISMISS_SKIP));
    }

    public void onDestroy() {
        ready = false;
        loadListener = null;
        showListener = null;
    }
}
