/*
 * Supplies Pangle's bidding token from PAGSdk for client-side bidding; bidder setup and per-unit
 * bid requests do nothing in this class.
 */
package com.jalvator.ads.adapter.pangle;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.optActualAd.ad.BaseBidConfig;
import com.jalvator.ads.optActualAd.ad.C2SBidCallback;

/**
 * 出价配置
 */
public class PangleBidConfig extends BaseBidConfig {

    @Override
    public void initBidder(Context context) {
    }

    @Override
    public String getBidToken(@NonNull Context context) {
        // Returns whatever token the SDK currently provides.
        return PAGSdk.getBiddingToken();
    }

    @Override
    public void requestBid(Context context, String adUnit, OptAdInfoInner adInfo, C2SBidCallback c2SBidCallback) {
    }
}
