/*
 * Holds the SDK start-up settings: app identity, channel, server and region, timeout, and switches
 * for debug, logging, auto-load and GDPR. It also carries optional blocked platforms, extra data
 * and an instance tag. Instances come from Builder, which fills defaults in its constructor and
 * copies its fields into a new config on build. After that, only extraData, logEnabled,
 * instanceTag and debugMode can still change, through their setters.
 */
package com.jalvator.ads.optAdApi.config;

import com.jalvator.ads.optAdApi.helper.AssistCallback;

import java.util.List;

public class OptAdSdkConfig {
    private boolean debugMode;
    private boolean autoLoad;
    private boolean logEnabled;
    private boolean gdprApplies;
    private int timeout;
    private String appId;
    private String channel;
    private String privacyUrl;
    private String termsUrl;
    private String customParam;
    private String serverUrl;
    private String region;
    private String extraData;
    private String instanceTag;
    private String appKey;
    private String testDeviceId;
    /**
     * Null unless withBlockedPlatforms is called; build stores the caller's list object itself, so
     * later edits to that list show through here.
     */
    private List<String> blockedPlatforms;
    private AssistCallback initCallback;
    /**
     * Like initCallback, the builder has no way to set these three, so they stay null.
     */
    private String appLanguage;
    private String clientIp;
    private CacheListener cacheListener;

    /**
     * Told when a cached ad is dropped because its platform is not initialised.
     */
    public interface CacheListener {
        void onCacheInvalid();
    }

    /**
     * No Builder method sets testDeviceId, so built configs always carry the constructor's empty
     * string.
     */
    public String getTestDeviceId() {
        return testDeviceId;
    }

    public boolean getDebugMode() {
        return debugMode;
    }

    /**
     * Defaults to true: the Builder constructor sets it, and only withAutoLoad(false) turns it
     * off.
     */
    public boolean getAutoLoad() {
        return autoLoad;
    }

    public boolean getLogEnabled() {
        return logEnabled;
    }

    /**
     * Also defaults to true in the Builder constructor, so a config reports GDPR as applying
     * unless withGdprApplies(false) was called.
     */
    public boolean getGdprApplies() {
        return gdprApplies;
    }

    public String getAppId() {
        return appId;
    }

    public String getChannel() {
        return channel;
    }

    public AssistCallback getInitCallback() {
        return initCallback;
    }

    public String getCustomParam() {
        return customParam;
    }

    public List<String> getBlockedPlatforms() {
        return blockedPlatforms;
    }

    public String getServerUrl() {
        return serverUrl;
    }


    public String getRegion() {
        return region;
    }

    /**
     * One of four setters, with setLogEnabled, setInstanceTag and setDebugMode, that can change a
     * config after build; every other field is fixed once built.
     */
    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    /**
     * A value of -1 means withTimeout was never called, since the Builder constructor seeds it. No
     * range is checked, so zero or other negatives pass through unchanged.
     */
    public int getTimeout() {
        return timeout;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public String getExtraData() {
        return extraData;
    }
    public void setInstanceTag(String instanceTag) {
        this.instanceTag = instanceTag;
    }
    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public String getInstanceTag() {
        return instanceTag;
    }

    /**
     * Language the app shows; null means the device language is used in the request headers.
     */
    public String getAppLanguage() {
        return appLanguage;
    }

    /**
     * Sent as x-forwarded-for on config and bid requests when set.
     */
    public String getClientIp() {
        return clientIp;
    }

    public CacheListener getCacheListener() {
        return cacheListener;
    }

    /**
     * Each with method overwrites one field and returns this builder for chaining; a repeated call
     * keeps the last value. No argument is checked, so passing null replaces the constructor's
     * empty-string defaults.
     */
    public static class Builder{
        private boolean debugMode;
        private boolean autoLoad;
        private boolean logEnabled;
        private boolean gdprApplies;
        private int timeout;
        private String instanceTag;
        private String appId;
        private String channel;
        private String privacyUrl;
        private String termsUrl;
        private String customParam;
        private String serverUrl;
        private String region;
        private String extraData;
        private String appKey;
        private String testDeviceId;
        private List<String> blockedPlatforms;
        private AssistCallback initCallback;

        /**
         * Seeds the defaults: empty strings for key, id, channel, custom param, URLs, region and
         * test device id; timeout -1; autoLoad and gdprApplies true; debug and logging off.
         * instanceTag, extraData, blockedPlatforms and initCallback start null.
         */
        public Builder(){
            appKey = "";
            appId = "";
            channel = "";
            timeout = -1;
            debugMode = false;
            logEnabled = false;
            customParam = "";
            gdprApplies = true;
            serverUrl = "";
            region = "";
            testDeviceId = "";
            autoLoad = true;
            privacyUrl = "";
            termsUrl = "";
        }

        public Builder withInstanceTag(String tag){
            instanceTag = tag;
            return this;
        }

        public Builder withExtraData(String data){
            extraData = data;
            return this;
        }

        public Builder withAppKey(String effectiveAppKey) {
            appKey = effectiveAppKey;
            return this;
        }

        public Builder withAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder withChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder withTermsUrl(String termsUrl) {
            this.termsUrl = termsUrl;
            return this;
        }

        public Builder withCustomParam(String param) {
            customParam = param;
            return this;
        }

        public Builder withServerUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        public Builder withRegion(String region) {
            this.region = region;
            return this;
        }

        public Builder withPrivacyUrl(String privacyUrl) {
            this.privacyUrl = privacyUrl;
            return this;
        }

        public Builder withTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder withAutoLoad(boolean b) {
            this.autoLoad = b;
            return this;
        }

        public Builder withLogEnabled(boolean enabled) {
            logEnabled = enabled;
            return this;
        }

        public Builder withGdprApplies(boolean enabled) {
            gdprApplies = enabled;
            return this;
        }

        public Builder withDebugMode(boolean mode) {
            debugMode = mode;
            return this;
        }

        public Builder withBlockedPlatforms(List<String> platforms) {
            blockedPlatforms = platforms;
            return this;
        }

        /**
         * Creates a fresh config on each call and copies every builder field into it, so one
         * builder can yield several configs. Object fields such as blockedPlatforms are shared by
         * reference, not copied.
         */
        public OptAdSdkConfig build() {
            OptAdSdkConfig config = new OptAdSdkConfig();
            config.appKey = appKey;
            config.appId = appId;
            config.channel = channel;
            config.timeout = timeout;
            config.customParam = customParam;
            config.debugMode = debugMode;
            config.logEnabled = logEnabled;
            config.gdprApplies = gdprApplies;
            config.serverUrl = serverUrl;
            config.region = region;
            config.testDeviceId = testDeviceId;
            config.autoLoad = autoLoad;
            config.privacyUrl = privacyUrl;
            config.termsUrl = termsUrl;
            config.blockedPlatforms = blockedPlatforms;
            config.initCallback = initCallback;
            config.extraData = extraData;
            config.instanceTag = instanceTag;
            return config;
        }
    }

}
