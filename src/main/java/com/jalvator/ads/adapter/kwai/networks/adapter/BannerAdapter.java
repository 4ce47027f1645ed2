/*
 * Banner loading contract: load from an ad body into a KwaiBanner callback, then release
 * resources.
 */
package com.jalvator.ads.adapter.kwai.networks.adapter;

import com.jalvator.ads.adapter.kwai.KwaiBanner;

public interface BannerAdapter {
    void loadBanner(String adBody, int width, KwaiBanner kwaiBanner);

    void destroy();
}
