// Stand-in for the InMobi SDK (com.inmobi.ads, com.inmobi.sdk), not the real SDK: written from the
// calls the InMobi adapter in com.jalvator.ads makes. No network traffic.
package com.inmobi.sdk;

import android.content.Context;

import com.standin.ads.ResumedActivity;
import com.standin.ads.StandInAd;

import org.json.JSONObject;

/**
 * Initialises the stand-in network with the account id; an empty id fails. From then on it follows
 * the app's screens: interstitials made with another context show over the one on screen.
 */
public final class InMobiSdk {

    private InMobiSdk() {
    }

    /** The consent object matters to the real SDK's ad requests only. */
    public static void init(Context context, String accountId, JSONObject consent, SdkInitializationListener listener) {
        ResumedActivity.watch(context);
        StandInAd.later(() -> listener.onInitializationComplete(accountId == null || accountId.isEmpty()
                ? new Error("Account id cannot be null or empty. Please provide a valid Account id.") : null));
    }

    /** The stand-in writes no logs, whatever the level. */
    public static void setLogLevel(LogLevel level) {
    }

    public enum LogLevel {
        NONE, DEBUG
    }
}
