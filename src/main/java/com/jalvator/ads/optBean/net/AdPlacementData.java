/*
 * Holds one ad placement's configuration as Gson parses it from JSON: the placement id, the ad
 * type and a list of rules, where each rule carries matchers, one settings block and a list of
 * groups. Fields map to JSON keys through @SerializedName, so Java names can differ from the keys,
 * as they do in the settings block. Country, instance ids and extra info are transient, so default
 * Gson neither reads them from JSON nor writes them to it, and they are set only through their
 * setters.
 */
package com.jalvator.ads.optBean.net;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.jalvator.ads.ad.data.AdExtraInfo;
import com.jalvator.ads.ad.data.GroupData;

import java.util.List;

@Keep
public class AdPlacementData {
    /**
     * 广告位id
     */
    @SerializedName("placement_id")
    private String placementId;

    /**
     * 广告类型
     */
    @SerializedName("ad_type")
    private int adType;

    /**
     * Stays null when the JSON has no rules key, because Gson leaves absent fields at their
     * default.
     */
    @SerializedName("rules")
    private List<AdPlacementRule> rules;

    /**
     * Transient, like the two fields below, so it lives only in memory on this object.
     */
    private transient AdExtraInfo adExtraInfo;

    private transient String country;

    private transient String instanceIds;

    public List<AdPlacementRule> getRules() {
        return rules;
    }

    public int getAdType() {
        return adType;
    }

    public String getPlacementId() {
        return placementId;
    }

    /**
     * One rule of a placement, identified by rule id and version, with its own matchers, settings
     * and ad groups.
     */
    @Keep
    public static class AdPlacementRule {
        /**
         * 规则ID
         */
        @SerializedName("rule_id")
        private long ruleId;

        /**
         * 规则版本号
         */
        @SerializedName("version")
        private long version;

        @SerializedName("abt_id")
        private long abtId;

        /**
         * The JSON key is the singular "matcher", yet it holds a list.
         */
        @SerializedName("matcher")
        private List<AdPlacementData.AdPlacementMatcher> matchers;

        @SerializedName("settings")
        private AdPlacementData.AdPlacementSetting setting;

        @SerializedName("groups")
        private List<GroupData> groups;

        public long getAbtId() {
            return abtId;
        }

        public long getRuleId() {
            return ruleId;
        }

        public long getVersion() {
            return version;
        }

        public List<AdPlacementData.AdPlacementMatcher> getMatchers() {
            return matchers;
        }

        public AdPlacementData.AdPlacementSetting getSetting() {
            return setting;
        }

        public List<GroupData> getGroups() {
            return groups;
        }
    }

    /**
     * A condition read from JSON as a dimension name, an operator and either one value or a list
     * of values; this class only holds it and does not evaluate it.
     */
    @Keep
    public static class AdPlacementMatcher {
        @SerializedName("dimension")
        private String dimension;

        @SerializedName("op")
        private String op;

        @SerializedName("value")
        private String value;

        @SerializedName("values")
        private List<String> values;

        public String getDimension() {
            return dimension;
        }

        public String getOp() {
            return op;
        }

        public String getValue() {
            return value;
        }

        public List<String> getValues() {
            return values;
        }
    }

    @Keep
    public static class AdPlacementSetting {
        /**
         * Values of strategyMode: 1 for waterfall and 2 for mixed mode.
         */
        public static int STRATEGY_MODE_WATERFALL = 1;
        public static int STRATEGY_MODE_MIX = 2;

        /**
         * concurrency_limit : int : 并发请求数
         * strategy_mode : int : 广告策略模式，1：瀑布流; 2：混合模式
         * cloudsmith_enable : int : cloudsmith
         * inventory_limit:取缓存广告数
         * binary_config:二进制配置
         */

        @SerializedName("concurrency_limit")
        private int countInGroup;

        @SerializedName("binary_config")
        private int binaryConfig;

        /**
         * Filled from inventory_limit, the number of cached ads to take.
         */
        @SerializedName("inventory_limit")
        private int cacheCount;

        @SerializedName("strategy_mode")
        private int strategyMode;

        @SerializedName("cloudsmith_enable")
        private int cloudSmithEnable;

        public int getBinaryConfig() {
            return binaryConfig;
        }

        public int getCloudSmithEnable() {
            return cloudSmithEnable;
        }

        /**
         * Returns the concurrency_limit JSON value, the number of concurrent requests.
         */
        public int getCountInGroup() {
            return countInGroup;
        }

        public int getStrategyMode() {
            return strategyMode;
        }

        public int getCacheCount() {
            return cacheCount;
        }
    }

    public AdExtraInfo getAdExtraInfo() {
        return adExtraInfo;
    }

    public void setAdExtraInfo(AdExtraInfo adExtraInfo) {
        this.adExtraInfo = adExtraInfo;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setInstanceIds(String instanceIds) {
        this.instanceIds = instanceIds;
    }

    public String getCountry() {
        return country;
    }

    public String getInstanceIds() {
        return instanceIds;
    }
}
