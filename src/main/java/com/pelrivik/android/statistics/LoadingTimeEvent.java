/*
 * Carries one load duration and its source label. When the statistics agent asks for the payload,
 * it turns them into a JSON array holding a single object.
 */
package com.pelrivik.android.statistics;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Reports one "loading_time" record; it is always allowed to upload and needs no failure or
 * success handling.
 */
public class LoadingTimeEvent extends BaseStatisticsEvent {

    private long costTime;
    private String from;

    public LoadingTimeEvent(long costTime, String from) {
        this.costTime = costTime;
        this.from = from;
    }

    @Override
    protected boolean shouldReport(Context mContext) {
        return true;
    }

    @Override
    public void onReportFailed(Context mContext, String result) {

    }

    @Override
    protected void onReportSuccess(Context mContext) {

    }

    @Override
    protected JsonArray buildJsonArray(Context mContext) {
        JsonArray jsonArray = new JsonArray();
        JsonObject jsonObject = new JsonObject();
        try {
            jsonObject.addProperty("event", "loading_time");
            jsonObject.addProperty("cost_time", costTime);
            jsonObject.addProperty("from", from);
            // The timestamp is taken when the array is built, not when the event was created.
            jsonObject.addProperty("timestamp", System.currentTimeMillis());
            jsonArray.add(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If adding a property throws, the object is never added and an empty array is returned.
        return jsonArray;
    }
}
