package com.jalvator.ads.bid;

/**
 * Why a bid lost; adapters turn it into the network's loss code.
 */
public enum BidLoseReason {
    LOST_TO_HIGHER_BIDDER,
    AD_LOAD_FAIL,
    BID_WIN_NOT_SHOW,
    TIMEOUT
}
