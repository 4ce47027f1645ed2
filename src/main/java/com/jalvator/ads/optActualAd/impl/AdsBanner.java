/*
 * Abstract base for a banner adapter that loads with bid data or local extras and a size type,
 * maps that type to a width and height, and reports events through AdsCallback.
 */
package com.jalvator.ads.optActualAd.impl;

import com.jalvator.ads.bid.BidInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

public abstract class AdsBanner<T> extends AdsCallback<T> {

    public AdsBanner(IAdsAction adsAction) {
        super(adsAction);
    }

    //加载时传递Bid数据
    public abstract void loadWithBid(String data, int adSizeType, BidInfo bid);

    //加载时传递Extras数据
    public abstract void loadWithExtras(String data, int adSizeType, Map<String, Object> localExtras);

    //1001为320x50,其他为300x250
    public int[] getAdSize(int adSizeType) {
        // Width goes in index 0 and height in index 1; a new array is built on each call, so
        // callers may change it freely.
        int[] size = new int[2];
        if (adSizeType == 1001) {
            size[0] = 320;
            size[1] = 50;
        } else {
            size[0] = 300;
            size[1] = 250;
        }
        return size;
    }

    public abstract void destroy();

    public abstract String getPlatformName();

    /**
     * Source-only marker annotation, discarded at compilation.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BannerAdSize {}
}
