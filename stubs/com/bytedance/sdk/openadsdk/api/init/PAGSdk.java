// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk), not the real SDK: written from the
// calls the Pangle adapter in com.jalvator.ads makes. No network traffic.
package com.bytedance.sdk.openadsdk.api.init;

import android.content.Context;
import android.os.Build;

import com.standin.ads.StandInAd;

/**
 * Initialises the stand-in network (an app id is all it needs) and gives the bidding token.
 */
public final class PAGSdk {

    private static Context appContext;
    private static String appId;

    private PAGSdk() {
    }

    public static void init(Context context, PAGConfig config, PAGInitCallback callback) {
        appContext = context.getApplicationContext();
        appId = config.getAppId();
        StandInAd.later(() -> {
            if (appId == null || appId.isEmpty()) {
                callback.fail(4000, "appId is empty");
            } else {
                callback.success();
            }
        });
    }

    /**
     * A plain token naming the SDK, the app id, the package and the device; empty before init.
     */
    public static String getBiddingToken() {
        if (appContext == null) {
            return "";
        }
        return "pangle:" + appId + ":" + appContext.getPackageName() + ":" + Build.MODEL;
    }

    public interface PAGInitCallback {
        void success();

        void fail(int code, String msg);
    }
}
