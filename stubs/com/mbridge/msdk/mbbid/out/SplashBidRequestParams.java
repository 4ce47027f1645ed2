// Stand-in for the Mintegral SDK's splash bid request, not the real one: written from the adapter's calls.
package com.mbridge.msdk.mbbid.out;

public class SplashBidRequestParams extends BidRequestParams {

    /**
     * Skip button, orientation and logo size only matter to the real auction.
     */
    public SplashBidRequestParams(String placementId, String unitId, boolean canSkip, int orientation,
                                  int logoHeight, int logoWidth) {
        super(placementId, unitId);
    }
}
