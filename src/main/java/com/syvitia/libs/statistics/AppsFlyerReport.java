package com.syvitia.libs.statistics;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands IGGAgent's ids and launches on to AppsFlyer. The app initialises AppsFlyer with its dev
 * key (AppsFlyerLib.init) before IGGAgent starts tracking.
 */
public class AppsFlyerReport {

    /**
     * Attaches the game and app ids to AppsFlyer's data and starts its tracking.
     */
    public static void start(Context context, String gameIggId, int appId) {
        Map<String, Object> data = new HashMap<>();
        data.put("game_id", gameIggId);
        data.put("app_id", appId);
        AppsFlyerLib.getInstance().setAdditionalData(data);
        AppsFlyerLib.getInstance().start(context);
    }

    public static void setUserId(Context context, String userId) {
        AppsFlyerLib.getInstance().setCustomerUserId(userId);
    }

    /**
     * A launch after the app came back from the background: AppsFlyer counts a session per start.
     */
    public static void trackLaunch(Context context) {
        AppsFlyerLib.getInstance().start(context);
    }
}
