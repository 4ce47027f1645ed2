/*
 * Abstract base for a rewarded interstitial adapter with the same load, destroy and name contract
 * as the rewarded base, reporting events through AdsCallback.
 */
package com.jalvator.ads.optActualAd.impl;

import com.jalvator.ads.bid.BidInfo;

import java.util.Map;

public abstract class AdsRewardedInterstitial<T> extends AdsCallback<T> {

    public AdsRewardedInterstitial(IAdsAction adsAction) {
        super(adsAction);
    }

    //加载时传递Bid数据
    public abstract void loadWithBid(String data, BidInfo bid);

    //加载时传递Extras数据
    public abstract void loadWithExtras(String data, Map<String, Object> localExtras);

    public abstract void destroy();

    public abstract String getPlatformName();
}
