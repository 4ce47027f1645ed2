/*
 * Reports an "interact_launch" event at most once every four hours per user id, or sooner when the
 * calendar day has changed since the last report. shouldReport makes the decision and takes an
 * in-memory reporting lock keyed by the user. buildJsonArray builds the payload, and
 * onReportSuccess or onReportFailed releases the lock, but only success stores the new report
 * time. On a day change the payload also carries a "launch" event from AppRunEvent, and on success
 * its day time is saved too, which restarts AppRunEvent's own interval.
 */
package com.syvitia.libs.statistics.event;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvitia.common.MLog;
import com.syvitia.libs.base.utils.LibUtils;
import com.syvitia.libs.statistics.BaseEvent;
import com.syvitia.libs.statistics.IGGAgent;
import com.syvitia.libs.statistics.ServerTime;
import com.syvitia.libs.statistics.config.SharedPref;

/**
 * interact_launch
 */
public class AppInteractLaunchEvent extends BaseCoreEvent {
    /**
     * Set when isBlocked refuses a report. This class never clears it; IGGAgent sends the event
     * again and clears it once the device id is known.
     */
    public static volatile boolean pending;
    /**
     * Preference key of the last successful report; shouldReport sets it, and the result callbacks
     * read it, so they only act after a shouldReport that got this far.
     */
    private String timeKey;
    /**
     * True only when a day change, rather than the four-hour rule, triggered the report.
     */
    private boolean dayChanged;

    private AppRunEvent appRunEvent;

    /**
     * Removes the current user's stored time, so the next check reads 0 and reports.
     */
    public static void reset(Context context) {
        SharedPref.remove(context, "SA_INTERACT_TIME_" + IGGAgent.getUserId(context));
    }

    /**
     * Returns null when automatic reporting is disabled, so callers must check.
     */
    public static AppInteractLaunchEvent create(Context context) {
        return IGGAgent.autoReportDisabled ? null : new AppInteractLaunchEvent();
    }

    @Override
    protected JsonArray buildJsonArray(Context context) {
        final JsonArray array = new JsonArray();
        try {
            array.add(buildEventJson(context));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (dayChanged) {
            // 日期切换时组合上报 launch 事件
            try {
                // Created lazily and kept on the instance so that onReportSuccess can save its day
                // time.
                if (appRunEvent == null) {
                    appRunEvent = AppRunEvent.create(context);
                }
                if (appRunEvent != null) {
                    array.addAll(appRunEvent.buildJsonArray(context));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    @Override
    protected boolean shouldReport(Context context) {
        if (isBlocked(context)) {
            pending = true;
            return false;
        }
        final String key = "SA_INTERACT_TIME_" + IGGAgent.getUserId(context);
        // A report for this user is still in flight, and refusing here avoids sending it twice.
        if (isReporting(key)) {
            MLog.debug("InteractLaunchEvent", "in reporting");
            return false;
        }
        this.timeKey = key;
        final long currentTime = System.currentTimeMillis();
        // 1000 × 60 × 60 × 4 = 14,400,000 ms, which is four hours.
        final int reportIntervalMs = 1000 * 60 * 60 * 4;
        final long reportTime = SharedPref.getLong(context, key, 0);
        // Example: last report at 08:00, now 13:00 gives 5 h, which is at least 4 h, so it
        // reports. abs also counts a clock set back by four hours or more as elapsed.
        if (Math.abs(currentTime - reportTime) >= reportIntervalMs) {
            //开启上报锁
            addReporting(key);
            MLog.debug("InteractLaunchEvent", "reportTime >= 4h");
            return true;
        } else {
            MLog.debug("InteractLaunchEvent", "reportTime < 4h");
            // check day, 判断切换日期
            boolean sameDay = LibUtils.isSameDay(currentTime, reportTime, "InteractLaunchEvent");
            if (!sameDay) {
                addReporting(key);
                dayChanged = true;
                MLog.error("InteractLaunchEvent", "day changed");
                return true;
            } else {
                MLog.debug("InteractLaunchEvent", "report: same day");
                return false;
            }
        }
    }

    @Override
    protected void onReportSuccess(Context context) {
        //关闭上报锁
        removeReporting(timeKey);
        // Stores the local clock at success time, which becomes the start of the next four-hour
        // window.
        SharedPref.putLong(context, timeKey, System.currentTimeMillis());
        if (appRunEvent != null) {
            appRunEvent.buildDayKey(context);
            appRunEvent.saveDayTime(context);
        }
    }

    @Override
    public void onReportFailed(Context context, String result) {
        // Only releases the lock; the old time stays, so the next check may try again.
        removeReporting(timeKey);
    }

    protected JsonObject buildEventJson(Context context) {
        final JsonObject obj = new JsonObject();
        obj.addProperty("event", "interact_launch");
        obj.addProperty("timestamp", ServerTime.getServerTime());
        BaseEvent.addCommonParams(context, obj);
        return obj;
    }
}
