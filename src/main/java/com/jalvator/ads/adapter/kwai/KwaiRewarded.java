/*
 * Rewarded format that, given a bid, lazily creates a VAST rewarded adapter and passes it the
 * bid's reason string and itself; that adapter is reused across loads until destroy releases and
 * clears it.
 */
package com.jalvator.ads.adapter.kwai;

import com.jalvator.ads.adapter.kwai.networks.adapter.RewardedAdapter;
import com.jalvator.ads.adapter.kwai.networks.vast.KwaiVastRewarded;
import com.jalvator.ads.bid.BidInfo;
import com.jalvator.ads.optActualAd.impl.AdsRewarded;
import com.jalvator.ads.optActualAd.impl.IAdsAction;

import java.util.Map;

public class KwaiRewarded extends AdsRewarded {
    private RewardedAdapter rewardedAdapter;

    public KwaiRewarded(IAdsAction adAction) {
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
        if(rewardedAdapter == null) {
            rewardedAdapter = new KwaiVastRewarded();
        }
        // bidInfo must be non-null, since its reason is read without a check; the placement id is
        // not used.
        rewardedAdapter.loadRewarded(bidInfo.getReason(),this);
    }

    @Override
    public void destroy() {
        // Clearing the field after destroy makes the next bid load create a new adapter.
        if(rewardedAdapter!=null) {
            rewardedAdapter.destroy();
            rewardedAdapter = null;
        }
    }



}
