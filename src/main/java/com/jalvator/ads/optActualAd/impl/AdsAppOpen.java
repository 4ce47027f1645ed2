/*
 * Abstract base for an app-open ad adapter: subclasses load with bid data or local extras plus an
 * orientation, show into an optional activity, and report events through the inherited AdsCallback
 * notify methods.
 */
package com.jalvator.ads.optActualAd.impl;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.jalvator.ads.bid.BidInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

public abstract class AdsAppOpen<T> extends AdsCallback<T> {

    public AdsAppOpen(IAdsAction adsAction) {
        super(adsAction);
    }

    //加载时传递Bid数据
    public abstract void loadWithBid(int orientation, String data, BidInfo bid);

    //加载时传递Extras数据
    public abstract void loadWithExtras(int orientation, String extras, Map<String, Object> localExtras);

    public abstract boolean show(@Nullable Activity activity);

    public abstract void destroy();

    public abstract String getPlatformName();

    /**
     * Source-only marker annotation, discarded at compilation.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AppOpenAdOrientation {}

}
