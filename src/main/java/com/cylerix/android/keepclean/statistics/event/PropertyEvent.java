/*
 * Reports one key/value status property. buildJsonArray emits a single object that holds the
 * current time, the device brand, the event "status" and the pair given to the constructor.
 * shouldReport always returns true, and neither the success nor the failure callback does
 * anything.
 */
package com.cylerix.android.keepclean.statistics.event;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelrivik.android.base.utils.DeviceUtils;

public class PropertyEvent extends BaseStatisticsEvent{

    private String propKey;
    private String propValue;
    public PropertyEvent(String key,String value) {
        propKey = key;
        propValue = value;
    }
    @Override
    public void onReportFailed(Context context, String s) {

    }

    @Override
    protected JsonArray buildJsonArray(Context context) {
        JsonArray propEventArray = new JsonArray();
        // If building the object throws, the exception is printed and the array goes back without
        // that object, possibly empty.
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("timestamp", System.currentTimeMillis());
            jsonObject.addProperty("brand", DeviceUtils.getBrand());
            jsonObject.addProperty("event", "status");
            // With Gson, a null key or value is stored as JSON null rather than being left out.
            jsonObject.addProperty("propKey", propKey);
            jsonObject.addProperty("propValue", propValue);

            propEventArray.add(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return propEventArray;
    }

    @Override
    protected boolean shouldReport(Context context) {
        return true;
    }

    @Override
    protected void onReportSuccess(Context context) {

    }
}
