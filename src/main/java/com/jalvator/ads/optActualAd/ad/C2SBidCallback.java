package com.jalvator.ads.optActualAd.ad;

import com.jalvator.ads.bid.BidInfo;

/**
 * bid 竞价回掉
 */
public interface C2SBidCallback {
    // 竞价成功 回掉
    void onBidSuccess(BidInfo bidInfo);

    // 竞价失败 回掉
    void onBidFail(String reason);
}
