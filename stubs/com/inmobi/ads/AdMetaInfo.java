// Stand-in for the InMobi SDK (com.inmobi.ads, com.inmobi.sdk), not the real SDK: written from the
// calls the InMobi adapter in com.jalvator.ads makes.
package com.inmobi.ads;

/**
 * What a fetched ad tells about itself: its bid, a fixed USD price per placement (0.50 to 4.49).
 */
public class AdMetaInfo {

    private final double bid;

    AdMetaInfo(long placementId) {
        bid = (50 + Math.floorMod(placementId, 400)) / 100.0;
    }

    public double getBid() {
        return bid;
    }
}
