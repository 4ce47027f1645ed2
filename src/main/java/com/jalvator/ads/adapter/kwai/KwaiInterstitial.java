/*
 * Interstitial format that, given a bid, lazily creates a VAST interstitial adapter and passes it
 * the bid's reason string as the ad payload, with itself as the target for results. Showing is
 * delegated to that adapter, and destroy releases and clears it.
 */
package com.jalvator.ads.adapter.kwai;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.jalvator.ads.adapter.kwai.networks.adapter.InterstitialAdapter;
import com.jalvator.ads.adapter.kwai.networks.vast.KwaiVastInterstitial;
import com.jalvator.ads.bid.BidInfo;
import com.jalvator.ads.optActualAd.impl.AdsInterstitial;
import com.jalvator.ads.optActualAd.impl.IAdsAction;

import java.util.Map;

/**
 * 插屏广告
 */
public class KwaiInterstitial extends AdsInterstitial {

    /**
     * Null until the first bid load and again after destroy; showInternal depends on this to
     * refuse showing.
     */
    @Nullable
    private InterstitialAdapter interstitialAdapter;

    public KwaiInterstitial(IAdsAction adAction) {
        super(adAction);
    }

    @Override
    public String getPlatformName() {
        return null;
    }


    @Override
    public void loadWithExtras(String adPlacementId, Map extras) {

    }

    @Override
    public void loadWithBid(String adPlacementId, BidInfo bidInfo) {
        if(interstitialAdapter == null) {
            interstitialAdapter = new KwaiVastInterstitial();
        }
        // bidInfo must be non-null, since getReason is called without a check; the placement id is
        // not used.
        interstitialAdapter.loadInterstitial(bidInfo.getReason(),this);
    }


    @Override
    public void destroy() {
        if(interstitialAdapter!=null) {
            interstitialAdapter.destroy();
            interstitialAdapter = null;
        }
    }


    @Override
    public boolean showInternal(@Nullable Activity activity) {
        // Returns false when nothing was loaded or after destroy, otherwise whatever the adapter
        // reports for the given activity, which may itself be null.
        return interstitialAdapter != null && interstitialAdapter.showInterstitial(activity);
    }
}
