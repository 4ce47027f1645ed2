/*
 * Gson model of one entry of the response's "placements" array. Serialized fields are filled by
 * JSON key name. Fields marked transient (strategyId, country, instanceIds, poolTest and
 * adExtraInfo) are skipped by Gson when reading and writing. They hold values only after a setter
 * is called, and they never appear in Gson output. STRATEGY_MODE_WATERFALL (1) and
 * STRATEGY_MODE_MIX (2) give the two named values for strategyMode.
 */
package com.jalvator.ads.ad.data;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * @description：广告控制数据
 */
@Keep
public class ControllerData {
    /**
     * These constants are public static but not final, so an assignment anywhere in the program
     * changes them for every reader.
     */
    public static int STRATEGY_MODE_WATERFALL = 1;
    public static int STRATEGY_MODE_MIX = 2;

    @SerializedName("placement_id")
    private String placementId;

    @SerializedName("ad_type")
    private int adType;

    /**
     * The JSON key "placement_type" fills cacheType, and "inventory_limit" on the next field fills
     * cacheCount. The Java names differ from the keys.
     */
    @SerializedName("placement_type")
    private int cacheType;

    @SerializedName("inventory_limit")
    private int cacheCount;

    /**
     * 控制所有广告单元是瀑布流还是混合
     */
    @SerializedName("strategy_mode")
    private int strategyMode;

    /**
     * 一个策略中实例数量
     */
    @SerializedName("concurrency_limit")
    private int countInGroup;

    /**
     * 一组中的数据
     */
    @SerializedName("groups")
    private List<GroupData> groups;

    /**
     * 业务层二进制配置字段
     */
    @SerializedName("binary_config")
    private int binaryConfig;

    /**
     * 策略Id
     */
    private transient long strategyId;
    /**
     * filter 分国家
     */
    private transient String country;
    /**
     * 调试-实例限制
     */
    private transient String instanceIds;
    /**
     * 调试-池子
     */
    private transient int poolTest;

    /**
     * 广告额外信息 - 非控制类下发参数
     */
    private transient AdExtraInfo adExtraInfo;

    /**
     * Null until setAdExtraInfo is called, because the field is transient and is never filled from
     * JSON.
     */
    public AdExtraInfo getAdExtraInfo() {
        return adExtraInfo;
    }

    public int getAdType() {
        return adType;
    }

    /**
     * Returned as the raw int from "binary_config". Reading any bits from it is left to the
     * caller.
     */
    public int getBinaryConfig() {
        return binaryConfig;
    }

    public int getCacheCount() {
        return cacheCount;
    }

    public int getCacheType() {
        return cacheType;
    }

    /**
     * Cloudsmith enable flag
     */
    @SerializedName("cloudsmith_enable")
    private int cloudSmithEnable;

    /**
     * JSON "cloudsmith_enable", kept as an int. The value is 0 when the key is absent.
     */
    public int getCloudSmithEnable() {
        return cloudSmithEnable;
    }

    public void setCloudSmithEnable(int cloudSmithEnable) {
        this.cloudSmithEnable = cloudSmithEnable;
    }

    public int getCountInGroup() {
        return countInGroup;
    }

    public String getCountry() {
        return country;
    }

    /**
     * Null when the JSON has no "groups" array.
     */
    public List<GroupData> getGroups() {
        return groups;
    }

    public String getInstanceIds() {
        return instanceIds;
    }

    public String getPlacementId() {
        return placementId;
    }

    public int getPoolTest() {
        return poolTest;
    }

    /**
     * Comes from setStrategyId, not from this placement's JSON, and stays 0 until that setter is
     * called.
     */
    public long getStrategyId() {
        return strategyId;
    }

    public int getStrategyMode() {
        return strategyMode;
    }

    public void setAdExtraInfo(AdExtraInfo adExtraInfo) {
        this.adExtraInfo = adExtraInfo;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setBinaryConfig(int binaryConfig) {
        this.binaryConfig = binaryConfig;
    }

    public void setCacheCount(int cacheCount) {
        this.cacheCount = cacheCount;
    }

    public void setCacheType(int cacheType) {
        this.cacheType = cacheType;
    }

    public void setCountInGroup(int countInGroup) {
        this.countInGroup = countInGroup;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Stores the caller's list reference, so later changes to that list are seen through
     * getGroups.
     */
    public void setGroups(List<GroupData> group) {
        this.groups = group;
    }

    public void setInstanceIds(String instanceIds) {
        this.instanceIds = instanceIds;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setPoolTest(int poolTest) {
        this.poolTest = poolTest;
    }

    public void setStrategyId(long strategyId) {
        this.strategyId = strategyId;
    }

    public void setStrategyMode(int strategyMode) {
        this.strategyMode = strategyMode;
    }
}
