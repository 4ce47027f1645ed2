package com.syvitia.libs.statistics.event;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvitia.libs.statistics.BaseEvent;
import com.syvitia.libs.statistics.ServerTime;
import com.syvitia.libs.statistics.config.SharedPref;

/**
 * install: sent once per install, first of the launch events. Until it is in the cache the device
 * counts as registering and EventController holds uploads back.
 */
public class TagInstallRegisterEvent extends BaseCoreEvent {

    public static boolean isRegistering(Context context) {
        return !SharedPref.getBoolean(context, "SA_INSTALL_REGISTERED", false);
    }

    @Override
    protected boolean shouldReport(Context context) {
        return isRegistering(context);
    }

    @Override
    protected JsonArray buildJsonArray(Context context) {
        final JsonArray array = new JsonArray();
        final JsonObject obj = new JsonObject();
        obj.addProperty("event", "install");
        obj.addProperty("timestamp", ServerTime.getServerTime());
        BaseEvent.addCommonParams(context, obj);
        array.add(obj);
        return array;
    }

    @Override
    protected void onReportSuccess(Context context) {
        SharedPref.putBoolean(context, "SA_INSTALL_REGISTERED", true);
    }
}
