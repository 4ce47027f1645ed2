package com.jalvator.ads.ad.statistics.model;

/**
 * Report events: the name sent as "event", the id the config's report_event_ids switches on, and
 * the level. Level 0 events are always sent; level 1 events only when the config lists their id.
 */
public enum AdReportEnum {
    REGISTER("register", 1, 0),
    HEARTBEAT("heartbeat", 2, 0),
    INTERACT_LAUNCH("interact_launch", 3, 0),
    AD_INITIALIZE("ad_initialize", 4, 1),
    AD_LOAD("ad_load", 5, 1),
    AD_LOAD_RESULT("ad_load_result", 6, 1),
    AD_WATER_FALL("ad_water_fall", 7, 1),
    AD_REQUEST("ad_request", 8, 1),
    AD_REQUEST_STATUS("ad_request_status", 9, 1),
    AD_REQUEST_ERR("ad_request_err", 10, 1),
    AD_REQUEST_LIMIT("ad_request_limit", 11, 1),
    AD_REQUEST_UPGRADE("ad_request_upgrade", 12, 1),
    AD_FILLED("ad_filled", 13, 1),
    AD_SHOULD_SHOW("ad_should_show", 14, 1),
    MANAGER_AD_SHOW("manager_ad_show", 15, 1),
    AD_SHOW_ERR("ad_show_err", 16, 1),
    AD_CLICK("ad_click", 17, 1),
    AD_BANNER_REFRESH("ad_banner_refresh", 18, 1),
    AD_REVENUE("ad_revenue", 19, 0),
    AD_EXCEPTION("ad_exception", 20, 0),
    S2S_BID("s2s_bid", 21, 1);

    private final String eventName;
    private final int eventId;
    private final int level;

    AdReportEnum(String eventName, int eventId, int level) {
        this.eventName = eventName;
        this.eventId = eventId;
        this.level = level;
    }

    public String getEventName() {
        return eventName;
    }

    public int getEventId() {
        return eventId;
    }

    public int getLevel() {
        return level;
    }
}
