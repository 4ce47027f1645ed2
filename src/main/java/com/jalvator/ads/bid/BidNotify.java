/*
 * Callbacks that tell a bidding instance it won or lost, with the winner and reason.
 */
package com.jalvator.ads.bid;

import com.jalvator.ads.ad.data.OptAdInfoInner;

public interface BidNotify {

	void onBidWin(OptAdInfoInner current, OptAdInfoInner winner);

	void onBidLose(OptAdInfoInner current, OptAdInfoInner winner, BidLoseReason reason);
}
