// Part of the stand-in for the Mintegral SDK, not the real one: what its two native handlers share.
package com.mbridge.msdk.out;

import com.mbridge.msdk.MBridgeConstans;
import com.standin.ads.StandInAd;

import java.util.Collections;
import java.util.Map;

abstract class NativeAdLoad {

    static final String PLACEMENT_ID = "placement_id";
    static final String UNIT_ID = "unit_id";
    /**
     * Template number the stand-in's native ads report.
     */
    private static final int TEMPLATE = 2;

    private final String unitId;
    private NativeListener.NativeAdListener adListener;

    NativeAdLoad(Map<String, Object> properties) {
        unitId = (String) properties.get(UNIT_ID);
    }

    public void setAdListener(NativeListener.NativeAdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Tracking reports click redirections and app downloads; the stand-in's natives are never
     * bound to a view, so there are none.
     */
    public void setTrackingListener(NativeListener.NativeTrackingListener trackingListener) {
    }

    /**
     * Loads one native ad (one campaign).
     */
    void loadAd() {
        StandInAd.later(() -> {
            if (adListener == null) {
                return;
            }
            if (StandInAd.fills(unitId)) {
                adListener.onAdLoaded(Collections.singletonList(new Campaign()), TEMPLATE);
            } else {
                adListener.onAdLoadError(MBridgeConstans.NO_FILL);
            }
        });
    }

    void releaseAd() {
        adListener = null;
    }
}
