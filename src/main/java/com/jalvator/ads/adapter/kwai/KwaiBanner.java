/*
 * Banner format that, on an extras-based load, lazily creates an MRAID banner adapter and passes
 * it a fixed HTML document, the requested size and itself, so the adapter can report back. The
 * adapter is kept across loads and released by destroy.
 */
package com.jalvator.ads.adapter.kwai;

import com.jalvator.ads.adapter.kwai.networks.adapter.BannerAdapter;
import com.jalvator.ads.adapter.kwai.networks.mraid.KwaiMraidBanner;
import com.jalvator.ads.bid.BidInfo;
import com.jalvator.ads.optActualAd.impl.AdsBanner;
import com.jalvator.ads.optActualAd.impl.IAdsAction;

import java.util.Map;

public class KwaiBanner extends AdsBanner {

    private BannerAdapter bannerAdapter;

    /**
     * The markup lays out a single 320 by 50 image in one container, independent of the adSize
     * passed to the load.
     */
    private String mraidHtml = "<html><head><title>MRAID Banner Ad</title></head><body style='margin:0; padding:0;'>" +
            "<div id='mraid-ad-container' style='width: 320px; height: 50px;'>" +
            "<img src='http://images.example/home/images/banner_20200910.jpg' width='320' height='50'/>" +
            "</div></body></html>";     //调试用，使用该内容模拟广告加载

    public KwaiBanner(IAdsAction adAction) {
        super(adAction);
    }

    @Override
    public void loadWithExtras(String adPlacementId, int adSize, Map extras) {
        // The adapter is created once and reused, so repeated loads go to the same instance until
        // destroy clears it.
        if(bannerAdapter == null) {
            bannerAdapter = new KwaiMraidBanner();     //应该根据不同的广告类型加载对应的adapter,比如vast or mraid
        }
        // The placement id and extras are not passed on; only the markup, adSize and this banner
        // reach the adapter.
        bannerAdapter.loadBanner(mraidHtml, adSize, this);
    }
    @Override
    public void loadWithBid(String adPlacementId, int adSize, BidInfo bidInfo) {
    }

    @Override
    public String getPlatformName() {
        return null;
    }


    @Override
    public void destroy() {
        // Nulling the field after destroy lets a later load build a new adapter rather than call
        // into a destroyed one.
        if(bannerAdapter!=null) {
            bannerAdapter.destroy();
            bannerAdapter = null;
        }
    }

}
