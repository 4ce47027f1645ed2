package com.syvitia.libs.statistics.event;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvitia.libs.statistics.BaseEvent;
import com.syvitia.libs.statistics.ServerTime;

/**
 * update_version: IGGAgent sends it when the app version or the Android version changed since the
 * last start. The record carries both current versions (app_version, os_version).
 */
public class TagUpdateVersion extends BaseCoreEvent {

    @Override
    protected JsonArray buildJsonArray(Context context) {
        final JsonArray array = new JsonArray();
        final JsonObject obj = new JsonObject();
        obj.addProperty("event", "update_version");
        obj.addProperty("timestamp", ServerTime.getServerTime());
        BaseEvent.addCommonParams(context, obj);
        array.add(obj);
        return array;
    }
}
