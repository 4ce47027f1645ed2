package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the AppsFlyer attribution SDK (an outside analytics service): it sends nothing and only logs what the
 * app hands it.
 */
public class AppsFlyerLib {

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void start(Context context) {
        Log.d("AppsFlyerLib", "start");
    }

    public void setCustomerUserId(String id) {
        Log.d("AppsFlyerLib", "user " + id);
    }

    public void setAdditionalData(Map<String, Object> data) {
        Log.d("AppsFlyerLib", "data " + data);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d("AppsFlyerLib", "event " + eventName + " " + eventValues);
    }

    public void updateServerUninstallToken(Context context, String token) {
        Log.d("AppsFlyerLib", "uninstall token " + token);
    }
}
