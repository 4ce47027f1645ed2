/*
 * Reports a stored crash log at most once an hour. shouldReport must run before buildJsonArray,
 * because only shouldReport fills stackTrace. The payload is a single-object array that carries
 * the trace, the version code and the current time. A successful report deletes the log file and
 * stamps the time in SPHelper. A failed report changes nothing, so the same log can be sent on a
 * later attempt.
 */
package com.cylerix.android.keepclean.statistics.event;

import android.content.Context;
import android.text.TextUtils;

import com.cylerix.android.keepclean.util.CustomACRACrashSend;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvitia.common.AppUtil;
import com.syvitia.common.IOUtil;
import com.syvitia.libs.statistics.BaseEvent;
import com.pelrivik.android.base.utils.SPHelper;

public class CrashEvent extends BaseEvent {


    /**
     * This preference key holds the time of the last successful report. Its default of 0 lets the
     * very first check pass.
     */
    String crashTimeKey = CrashEvent.class.getName() + "_TIME";
    private String stackTrace;

    private JsonArray buildCrashPayload(Context context) {
        // Returns null until shouldReport has loaded a non-empty stack trace.
        if (!TextUtils.isEmpty(stackTrace)) {
            JsonArray array = new JsonArray();
            JsonObject object = new JsonObject();
            object.addProperty("event", "clientException");
            object.addProperty("type", "crash");
            object.addProperty("stack_trace", stackTrace);
            object.addProperty("app_version", Integer.valueOf(AppUtil.getVersionCode(context)));
            object.addProperty("timestamp", Long.valueOf(System.currentTimeMillis()));
            array.add(object);
            return array;
        }
        return null;
    }
    @Override
    public void onReportFailed(Context context, String reponse) {

    }

    @Override
    protected JsonArray buildJsonArray(Context context) {
        return buildCrashPayload(context);
    }

    @Override
    protected boolean shouldReport(Context context) {
        long lastCrashTime = SPHelper.getInstance().getLong(crashTimeKey, 0);
        // 一个小时上条crash
        if (System.currentTimeMillis() - lastCrashTime > 60 * 60 * 1000) {
            stackTrace = CustomACRACrashSend.getCrashLog(CustomACRACrashSend.getCrashLogPath(context));
            // A missing or empty log means there is nothing to send.
            return !TextUtils.isEmpty(stackTrace);
        } else {
            return false;
        }
    }

    @Override
    protected void onReportSuccess(Context context) {
        // The file is deleted before the time is stamped, so the log that was just sent is not
        // sent a second time.
        IOUtil.deletePath(CustomACRACrashSend.getCrashLogPath(context));
        SPHelper.getInstance().putLong(crashTimeKey, System.currentTimeMillis());
    }


}
