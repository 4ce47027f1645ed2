package com.jalvator.ads.optActualAd.impl;

import android.view.View;

import com.jalvator.ads.bid.BidInfo;

import java.util.Map;

public abstract class AdsNative<T> extends AdsCallback<T> {

    /**
     * Takes an IAdsNativeAction so notifyNativeRendered can reach onNativeRendered.
     */
    public AdsNative(IAdsNativeAction nativeAction) {
        super(nativeAction);
    }

    //加载时传递Bid数据
    public abstract void loadWithBid(String data, BidInfo bid);

    //加载时传递Extras数据
    public abstract void loadWithExtras(String data, Map<String, Object> localExtras);

    public abstract void destroy();

    public abstract String getPlatformName();

    /**
     * The loaded ad's view, ready to be put on a page; null when the network gives none.
     */
    public View getAdView() {
        return null;
    }

}
