// Stand-in for the Mintegral SDK's banner view, not the real one: written from the Mintegral adapter's
// calls. A load puts a plain stand-in ad in the view; the impression counts once it is on screen.
package com.mbridge.msdk.out;

import android.content.Context;
import android.widget.FrameLayout;

import com.mbridge.msdk.MBridgeConstans;
import com.standin.ads.StandInAd;

public class MBBannerView extends FrameLayout {

    private MBridgeIds ids;
    private BannerAdListener listener;
    private boolean loaded;
    private boolean impressionCounted;

    public MBBannerView(Context context) {
        super(context);
    }

    public void init(BannerSize size, String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    /**
     * The stand-in shows one ad per load and never refreshes it.
     */
    public void setRefreshTime(int seconds) {
    }

    /**
     * The stand-in banner has no close button.
     */
    public void setAllowShowCloseBtn(boolean allow) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        loadAd();
    }

    public void loadFromBid(String token) {
        loadAd();
    }

    private void loadAd() {
        StandInAd.later(() -> {
            if (listener == null) {
                return;
            }
            if (!StandInAd.fills(ids.getUnitId())) {
                listener.onLoadFailed(ids, MBridgeConstans.NO_FILL);
                return;
            }
            loaded = true;
            impressionCounted = false;
            removeAllViews();
            addView(StandInAd.adView(getContext(), "Mintegral banner " + ids.getUnitId(), () -> {
                if (listener != null) {
                    listener.onClick(ids);
                }
            }));
            listener.onLoadSuccessed(ids);
            if (isAttachedToWindow()) {
                countImpression();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        countImpression();
    }

    private void countImpression() {
        if (loaded && !impressionCounted && listener != null) {
            impressionCounted = true;
            listener.onLogImpression(ids);
        }
    }

    public void release() {
        removeAllViews();
        loaded = false;
        listener = null;
    }
}
