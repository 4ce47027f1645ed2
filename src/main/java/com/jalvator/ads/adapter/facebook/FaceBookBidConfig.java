/*
 * Supplies the Audience Network bid token by asking the SDK's BidderTokenProvider for it with the
 * caller's context.
 */
package com.jalvator.ads.adapter.facebook;

import android.content.Context;

import androidx.annotation.NonNull;

import com.facebook.ads.BidderTokenProvider;
import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.optActualAd.ad.BaseBidConfig;
import com.jalvator.ads.optActualAd.ad.C2SBidCallback;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class FaceBookBidConfig extends BaseBidConfig {

    private final AtomicReference<Object> bidder = new AtomicReference<>(null);
    private final AtomicBoolean initialized = new AtomicBoolean(false);

    public FaceBookBidConfig() {
        super();
    }
    /**
     * The token is fetched from the SDK on every call; this class does not cache it.
     */
    @Override
    public String getBidToken(@NonNull Context context) {
        return BidderTokenProvider.getBidderToken(context);
    }

    @Override
    public void initBidder(Context context) {
    }

    @Override
    public void requestBid(Context context, final String bidToken, final OptAdInfoInner optAdInfo, final C2SBidCallback callback) {

    }



}
