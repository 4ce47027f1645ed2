/*
 * Read-only holder for local debug settings: app key and id, debug and log switches, and items
 * that each carry a weight and an enabled flag. Nothing here sets the fields, so they keep Java
 * defaults (null, false, 0) unless written reflectively.
 */
package com.jalvator.ads.optAdApi.config;

import java.util.List;

public class OptAdLocalDebugConfig {
    public String getAppKey() {
        return appKey;
    }

    public String getAppId() {
        return appId;
    }

    public List<ItemConfig> getItemConfigs() {
        return itemConfigs;
    }

    public boolean getDebugEnabled() {
        return debugEnabled;
    }

    public boolean getLogEnabled() {
        return logEnabled;
    }

    public static class ItemConfig{
        private int weight;
        private boolean enabled;

        public int getWeight() {
            return weight;
        }

        public boolean getEnabled() {
            return enabled;
        }
    }

    private String appKey;
    private String appId;
    private boolean debugEnabled;
    private boolean logEnabled;
    private List<ItemConfig> itemConfigs;
}
