/*
 * Bid configuration for this network that answers every token request with the same constant
 * string.
 */
package com.jalvator.ads.adapter.kwai;

import android.content.Context;

import androidx.annotation.NonNull;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.optActualAd.ad.BaseBidConfig;
import com.jalvator.ads.optActualAd.ad.C2SBidCallback;

public class KwaiBidConfig extends BaseBidConfig {
    @Override
    public void initBidder(Context context) {

    }

    @Override
    public String getBidToken(@NonNull Context context) {
        // The token is identical for every context, so it carries no per-device or per-request
        // data.
        return "Kwai";
    }

    @Override
    public void requestBid(Context context, String placementId, OptAdInfoInner optAdInfo, C2SBidCallback callback) {

    }
}
