/*
 * Holds one platform type number, which starts at 4 until a setter changes it.
 */
package com.jalvator.ads.ad.data;

public class AdExtraPlatformInfo {
    private int platformType = 4;

    public int getPlatformType() {
        return platformType;
    }

    public void setPlatformType(int platformType) {
        this.platformType = platformType;
    }
}
