// Stand-in for the Mintegral SDK's bid result, not the real one (the name is the SDK's own spelling).
package com.mbridge.msdk.mbbid.out;

import android.content.Context;

public class BidResponsed {

    private final String bidToken;
    private final String price;
    private final String cur;

    BidResponsed(String bidToken, String price, String cur) {
        this.bidToken = bidToken;
        this.price = price;
        this.cur = cur;
    }

    /**
     * The token the ad is then loaded with (loadFromBid and the like).
     */
    public String getBidToken() {
        return bidToken;
    }

    public String getPrice() {
        return price;
    }

    public String getCur() {
        return cur;
    }

    /**
     * The real SDK reports the auction result to its server; the stand-in has no server.
     */
    public void sendWinNotice(Context context) {
    }

    public void sendLossNotice(Context context, BidLossCode code) {
    }
}
