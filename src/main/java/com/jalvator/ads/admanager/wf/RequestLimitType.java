package com.jalvator.ads.admanager.wf;

/**
 * Which limit held back a request; getType is the value sent in the request-limit report.
 */
public enum RequestLimitType {
    CONSUMPTION_RATE_LIMITED("consumption_rate"),
    IMPRESSION_FREQUENCY_LIMITED("impression_frequency"),
    REQUEST_FREQUENCY_LIMITED("request_frequency"),
    REQUEST_RETRY_LIMITED("request_retry");

    private final String type;

    RequestLimitType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
