/*
 * Keeps a single shared manager, created on first use, that holds a map of reward-video handlers
 * keyed by ad unit id and removes entries from it under a lock; it also defines the SDK
 * initialization states.
 */
package com.jalvator.ads.adapter.mintegral.manager;

import android.text.TextUtils;

import com.mbridge.msdk.out.MBRewardVideoHandler;

import java.util.Map;

public final class MBridgeSDKManager {

    private MBridgeSDKManager() {
        MBridgeSDKInitializeState mBridgeSDKInitializeState = MBridgeSDKInitializeState.SDK_STATE_UN_INITIALIZE;

    }

    /**
     * Holder idiom: the JVM builds instance only when getInstance first touches this class, and
     * class initialization runs once even across threads.
     */
    private static final class ClassHolder {
        private static final MBridgeSDKManager instance = new MBridgeSDKManager();
    }

    public static MBridgeSDKManager getInstance() {
        return ClassHolder.instance;
    }

    private volatile Map<String, MBRewardVideoHandler> handlers;

    /**
     * Does nothing when the map is null or no ids are given; null or empty ids are skipped, and an
     * unknown id is simply absent from the map.
     */
    public synchronized void removeHandlers(String... adUnitId) {
        if (handlers != null && adUnitId != null && adUnitId.length > 0) {
            for (String id : adUnitId) {
                if (!TextUtils.isEmpty(id)) {
                    handlers.remove(id);
                }
            }
        }
    }

    public enum MBridgeSDKInitializeState {
        SDK_STATE_UN_INITIALIZE,
        SDK_STATE_INITIALIZING,
        SDK_STATE_INITIALIZE_SUCCESS,
        SDK_STATE_INITIALIZE_FAILURE
    }


}
