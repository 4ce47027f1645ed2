// Part of the stand-in for the Mintegral SDK, not the real one: the ad unit a bid request is for.
package com.mbridge.msdk.mbbid.out;

class BidRequestParams {

    final String placementId;
    final String unitId;

    BidRequestParams(String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }
}
