// Stand-in for AppLovin MAX's loaded-ad object, not the real one: written from the MAX adapter's calls.
package com.applovin.mediation;

public class MaxAd {

    private final String adUnitId;

    public MaxAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Revenue of one impression in USD: a fixed value per ad unit, 0.0001 to 0.0050.
     */
    public double getRevenue() {
        return (Math.floorMod(adUnitId.hashCode(), 50) + 1) / 10000.0;
    }
}
