// Stand-in for the Mintegral SDK's banner bid request, not the real one: written from the adapter's calls.
package com.mbridge.msdk.mbbid.out;

public class BannerBidRequestParams extends BidRequestParams {

    /**
     * The size (pixels) only matters to the real auction.
     */
    public BannerBidRequestParams(String placementId, String unitId, int width, int height) {
        super(placementId, unitId);
    }
}
