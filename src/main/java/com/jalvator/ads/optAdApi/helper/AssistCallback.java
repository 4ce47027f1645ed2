/*
 * Single no-argument notification hook; an instance can be held in OptAdSdkConfig as its init
 * callback.
 */
package com.jalvator.ads.optAdApi.helper;

public interface AssistCallback {
    void onAssist();
}
