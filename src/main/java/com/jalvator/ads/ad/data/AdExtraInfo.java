/*
 * Plain holder for per-ad values that do not come from the controller settings: a local timestamp,
 * a cache expiry time, a source id and name, and a level. Fields start at 0 or null and change
 * only through their setters. Nothing in this class checks them or derives one field from another.
 */
package com.jalvator.ads.ad.data;

/**
 * 广告额外信息 非控制类Controller下发参数
 */
public class AdExtraInfo {
    /**
     * local time
     */
    private long timestamp;
    /**
     * 缓存广告过期时间
     */
    private long expireTime;

    /**
     * 资源ID
     */
    private String sourceId;

    /**
     * 资源名称
     */
    private String sourceName;
    /**
     * 广告位等级
     */
    private int level;


    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public String getSourceId() {
        return sourceId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

}
