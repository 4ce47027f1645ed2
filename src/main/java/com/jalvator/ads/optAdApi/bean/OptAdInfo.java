/*
 * Carries what the SDK reports about one loaded ad to app code: format code, network id, placement
 * id, extra info, and the realised eCPM with its currency. Fields start at Java defaults (0, 0.0,
 * null). They are filled one by one through the setters, or in one step through copyFrom from the
 * internal ad record.
 */
package com.jalvator.ads.optAdApi.bean;

import com.jalvator.ads.ad.data.OptAdInfoInner;

public class OptAdInfo {
    private int adType;
    private int platformId;
    private String placementId;
    private String extraInfo;
    private String realCurrency;
    private double realEcpm;

    public int getAdType() {
        return adType;
    }

    public String getRealCurrency() {
        return realCurrency;
    }

    public void setPlacementId(String placementId){
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public int getPlatformId() {
        return platformId;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setRealCurrency(String realCurrency) {
        this.realCurrency = realCurrency;
    }

    public double getRealEcpm() {
        return realEcpm;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setRealEcpm(double realEcpm) {
        this.realEcpm = realEcpm;
    }

    public void setPlatformId(int platformId) {
        this.platformId = platformId;
    }

    /**
     * A null source returns at once and leaves every field as it was. Otherwise each copied value
     * overwrites the current one, nulls included, so a partly filled source clears those fields
     * here.
     */
    public void copyFrom(OptAdInfoInner other){
        if(other == null){
            return;
        }
        // common info
        setPlacementId(other.getPlacementId());
        setInstanceId(other.getInstanceId());
        setAdId(other.getAdId());
        setAdType(other.getAdType());

        setRealEcpm(other.getRealEcpm());
        setRealCurrency(other.getRealCurrency());
        setRealPrecision(other.getRealPrecision());
        setPlatformId(other.getPlatformId());
    }

    public void setRealPrecision(int realPrecision) {
    }

    public void setInstanceId(long instanceId) {
    }

    public void setAdId(String adId) {
    }
}
