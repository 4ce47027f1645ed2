/*
 * Abstract base for an interstitial adapter that loads with bid data or local extras, shows
 * through showInternal, and reports events through AdsCallback.
 */
package com.jalvator.ads.optActualAd.impl;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.jalvator.ads.bid.BidInfo;

import java.util.Map;

public abstract class AdsInterstitial<T> extends AdsCallback<T> {

    public AdsInterstitial(IAdsAction adsAction) {
        super(adsAction);
    }

    //加载时传递Bid数据
    public abstract void loadWithBid(String data, BidInfo bid);

    //加载时传递Extras数据
    public abstract void loadWithExtras(String data, Map<String, Object> localExtras);

    public abstract boolean showInternal(@Nullable Activity activity);

    public boolean showAd(@Nullable Activity activity, boolean playSceneCloseByAdFinish) {
        // The flag is not passed on; this version just returns showInternal's result, and
        // subclasses may override it to use the flag.
        return this.showInternal(activity);
    }

    public abstract void destroy();

    public abstract String getPlatformName();
}
