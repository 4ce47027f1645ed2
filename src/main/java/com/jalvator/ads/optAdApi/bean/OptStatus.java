package com.jalvator.ads.optAdApi.bean;

/**
 * Outcome passed with load results.
 */
public enum OptStatus {
    STATUS_SUCCESS,
    STATUS_FAILED
}
