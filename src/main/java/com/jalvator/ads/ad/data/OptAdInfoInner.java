/*
 * Holds one ad source entry that Gson reads from server JSON into the @SerializedName fields, plus
 * runtime state that callers fill in later through setters. Gson neither reads nor writes the
 * transient fields. The price getters build on each other: getRealEcpm prefers an attached BidInfo
 * price over the parsed ecpm, getWeightEcpm scales that by cpmValueWeights, and getReportEcpm
 * prefers the original ecpm saved by setAndRestorePredictEcpm. @Keep stops code shrinking from
 * renaming or removing the class, and Gson's reflection depends on those field names.
 */
package com.jalvator.ads.ad.data;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.jalvator.ads.bid.BidInfo;

import java.util.Map;

/**
 * 广告数据源信息
 */
@Keep
public class OptAdInfoInner {


    /**
     * 广告到期的时间戳
     **/
    @SerializedName("expire_time")
    private long adExpiredTime;

    /**
     * Transient fields are skipped by Gson, so after parsing they hold Java defaults (0, 0.0,
     * null) until a setter assigns them.
     */
    private transient AdExtraInfo adExtraInfo;

    private transient AdExtraPlatformInfo adExtraPlatformInfo;

    @SerializedName("instance_key")
    private String adId;

    @SerializedName("ad_type")
    private int adType;

    private transient int bannerSize;

    /**
     * When set, its price and currency replace the parsed ecpm and precision in the getReal*
     * getters.
     */
    private transient BidInfo bidInfo;

    @SerializedName("bid_type")
    private int bidType;

    private transient int cacheType;

    private transient int cloudSmithEnable;

    //当前广告数据所在的策略类对应的策略类型
    private transient int controllerDataAdType;
    //当前广告数据所在的策略类对应的策略模式类型
    private transient int controllerDataStrategyMode;

    private transient double cpmValueForFloor;

    // 和控制类对应的权重
    private transient double cpmValueWeights;

    private transient int csGroupIndex;

    private transient int csListIndex;

    // 上游传递过来的预估价格
    @SerializedName("ecpm")
    private double ecpm;

    //广告的预测等级
    @SerializedName("forecast_level")
    private int forecastLevel;

    private transient int index;

    @SerializedName("id")
    private long instanceId;

    private transient String placementId;

    @SerializedName("adn_id")
    private int platformId;

    // 预估价的精准度
    @SerializedName("precision")
    private int precision;

    /**
     * -1 is the "nothing saved yet" marker checked by setAndRestorePredictEcpm; getReportEcpm uses
     * this value only when it is above 0.
     */
    private double predictEcpm = -1;

    @SerializedName("request_frequency_interval")
    private RequestFrequencyInterval requestFrequencyInterval;

    /**
     * Parsed from a JSON object of string keys to integer values; stays null when the field is
     * absent.
     */
    @SerializedName("request_retry_interval")
    private Map<String, Integer> requestRetryInterval;

    @SerializedName("impression_frequency_interval")
    private ShowFrequencyInterval showFrequencyInterval;

    public long getAdExpiredTime() {
        return adExpiredTime;
    }

    public AdExtraInfo getAdExtraInfo() {
        return adExtraInfo;
    }

    public AdExtraPlatformInfo getAdExtraPlatformInfo() {
        return adExtraPlatformInfo;
    }

    public String getAdId() {
        return adId;
    }

    public int getAdType() {
        return adType;
    }

    public int getBannerSize() {
        return bannerSize;
    }

    public BidInfo getBidInfo() {
        return this.bidInfo;
    }

    public int getBidType() {
        return this.bidType;
    }

    public int getCacheType() {
        return this.cacheType;
    }

    public int getCloudSmithEnable() {
        return this.cloudSmithEnable;
    }

    public int getControllerDataAdType() {
        return this.controllerDataAdType;
    }

    public int getControllerDataStrategyMode() {
        return this.controllerDataStrategyMode;
    }

    public double getCpmValueForFloor() {
        return this.cpmValueForFloor;
    }

    public double getCpmValueWeights() {
        return this.cpmValueWeights;
    }

    public int getCsGroupIndex() {
        return this.csGroupIndex;
    }

    public int getCsListIndex() {
        return this.csListIndex;
    }

    public double getEcpm() {
        return this.ecpm;
    }

    public int getForecastLevel() {
        return this.forecastLevel;
    }

    public int getIndex() {
        return index;
    }

    public long getInstanceId() {
        return instanceId;
    }

    public String getPlacementId() {
        return this.placementId;
    }

    public int getPlatformId() {
        return platformId;
    }

    public int getPrecision() {
        return this.precision;
    }

    /**
     * Returns the bid price when a BidInfo is attached, and -1.0 otherwise, which is below any
     * positive price.
     */
    public double getRealBidEcpm() {
        if (this.bidInfo != null) {
            return bidInfo.getPrice();
        }
        return -1.0;
    }

    /**
     * Falls back to the fixed code USD when no BidInfo is attached.
     */
    public String getRealCurrency() {
        if (this.bidInfo != null) {
            return bidInfo.getCurrency();
        }
        return "USD";
    }

    /**
     * A live bid price overrides the parsed ecpm; e.g. ecpm 2.0 with a bid of 3.5 returns 3.5, and
     * returns 2.0 once bidInfo is null.
     */
    public double getRealEcpm() {
        if (this.bidInfo != null) {
            return bidInfo.getPrice();
        }
        return ecpm;
    }

    /**
     * A BidInfo-backed price always reports precision 1, whatever the parsed precision field
     * holds.
     */
    public int getRealPrecision() {
        if (this.bidInfo != null) {
            return 1;
        }
        return this.precision;
    }

    /**
     * Prefers the ecpm saved before the first setAndRestorePredictEcpm call; a saved value of 0 or
     * below is ignored and the current real ecpm (bid price or ecpm) is used instead.
     */
    public double getReportEcpm() {
        if (predictEcpm > 0) {
            return predictEcpm;
        }

        return getRealEcpm();
    }

    public RequestFrequencyInterval getRequestFrequencyInterval() {
        return requestFrequencyInterval;
    }

    public Map<String, Integer> getRequestRetryInterval() {
        return requestRetryInterval;
    }

    public ShowFrequencyInterval getShowFrequencyInterval() {
        return showFrequencyInterval;
    }

    /**
     * Weights of 0 or below leave the price unscaled. Without a BidInfo this scales -1.0, e.g.
     * weight 0.5 gives -0.5, so the result stays negative.
     */
    public double getWeightBidEcpm() {
        if (this.cpmValueWeights <= 0) {
            return getRealBidEcpm();
        }
        return getRealBidEcpm() * this.cpmValueWeights;
    }

    /**
     * Same weighting applied to getRealEcpm: a real ecpm of 2.0 with weight 0.8 gives 1.6, and
     * with weight 0 it gives 2.0.
     */
    public double getWeightEcpm() {
        if (this.cpmValueWeights <= 0) {
            return getRealEcpm();
        }
        return getRealEcpm() * this.cpmValueWeights;
    }

    public void setAdExpiredTime(long adExpiredTime) {
        this.adExpiredTime = adExpiredTime;
    }


    public void setAdExtraInfo(AdExtraInfo adExtraInfo) {
        this.adExtraInfo = adExtraInfo;
    }

    public void setAdExtraPlatformInfo(AdExtraPlatformInfo adExtraPlatformInfo) {
        this.adExtraPlatformInfo = adExtraPlatformInfo;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    /**
     * Copies the current ecpm into predictEcpm only while predictEcpm is still negative, then
     * overwrites ecpm. Example: with ecpm 2.0, calls with 1.5 then 1.2 leave predictEcpm at 2.0
     * and ecpm at 1.2, so getReportEcpm returns 2.0. If the saved ecpm was itself negative, the
     * next call saves again.
     */
    public void setAndRestorePredictEcpm(double predictEcpm) {
        if (this.predictEcpm < 0) {
            this.predictEcpm = this.ecpm;
        }
        this.ecpm = predictEcpm;
    }


    public void setBannerSize(int bannerSize) {
        this.bannerSize = bannerSize;
    }

    public void setBidInfo(BidInfo bidInfo) {
        this.bidInfo = bidInfo;
    }

    public void setBidType(int bidType) {
        this.bidType = bidType;
    }

    public void setCacheType(int cacheType) {
        this.cacheType = cacheType;
    }

    public void setCloudSmithEnable(int cloudSmithEnable) {
        this.cloudSmithEnable = cloudSmithEnable;
    }

    public void setControllerDataAdType(int controllerDataAdType) {
        this.controllerDataAdType = controllerDataAdType;
    }

    public void setControllerDataStrategyMode(int controllerDataStrategyMode) {
        this.controllerDataStrategyMode = controllerDataStrategyMode;
    }

    public void setCpmValueForFloor(double cpmValueForFloor) {
        this.cpmValueForFloor = cpmValueForFloor;
    }

    public void setCpmValueWeights(double cpmValueWeights) {
        this.cpmValueWeights = cpmValueWeights;
    }

    public void setCsGroupIndex(int csGroupIndex) {
        this.csGroupIndex = csGroupIndex;
    }

    public void setCsListIndex(int csListIndex) {
        this.csListIndex = csListIndex;
    }

    /**
     * Writing ecpm directly leaves predictEcpm alone, so a value saved earlier still drives
     * getReportEcpm.
     */
    public void setEcpm(double ecpm) {
        this.ecpm = ecpm;
    }

    public void setForecastLevel(int forecastLevel) {
        this.forecastLevel = forecastLevel;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setInstanceId(long instanceId) {
        this.instanceId = instanceId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setPlatformId(int platformId) {
        this.platformId = platformId;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public void setRequestFrequencyInterval(RequestFrequencyInterval requestFrequencyInterval) {
        this.requestFrequencyInterval = requestFrequencyInterval;
    }

    public void setRequestRetryInterval(Map<String, Integer> requestRetryInterval) {
        this.requestRetryInterval = requestRetryInterval;
    }

    /**
     * Short log form carrying only the identity fields.
     */
    public String toEasyString() {
        return "AdDataInfo{" +
                "instanceId=" + instanceId +
                ", platformId=" + platformId +
                ", adType=" + adType + '}';
    }

    /**
     * Omits bidInfo, cpmValueWeights, precision and predictEcpm, so the printed ecpm may differ
     * from getRealEcpm or getReportEcpm.
     */
    @Override
    public String toString() {
        return "AdDataInfo{" +
                "instanceId=" + instanceId +
                ", platformId=" + platformId +
                ", adId='" + adId + '\'' +
                ", adType=" + adType +
                ", ecpm=" + ecpm +
                ", adExpiredTime=" + adExpiredTime +
                ", requestFrequencyInterval=" + requestFrequencyInterval +
                ", requestRetryInterval=" + requestRetryInterval +
                ", placementId='" + placementId + '\'' +
                ", index=" + index +
                ", cacheType=" + cacheType +
                ", bannerSize=" + bannerSize +
                '}';
    }
}
