/*
 * Reports a "launch" event per user once three hours, plus a random number of extra seconds from
 * BaseEvent.randomInt(900), have passed since the stored time. shouldReport checks the interval
 * and takes a reporting lock keyed by the day-time preference. Success releases the lock and saves
 * the current time, while failure only releases it. The extra delay is a static field shared by
 * all instances and is drawn again each time a report is approved. AppInteractLaunchEvent also
 * builds and saves through this class when it bundles a launch event.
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
 * launch
 */
public class AppRunEvent extends BaseCoreEvent {
    /**
     * -1 means no delay has been drawn yet, and the first shouldReport fills it.
     */
    private static int extraDelaySeconds = -1;
    /**
     * Public, so a caller can change the three-hour base on a single instance.
     */
    public int reportIntervalMs = 1000 * 60 * 60 * 3;

    private String dayKey;

    public static void reset(Context context) {
        SharedPref.remove(context, "SA_RECORD_DAY_TIME_1_" + IGGAgent.getUserId(context));
    }

    public static AppRunEvent create(Context context) {
        return IGGAgent.autoReportDisabled ? null : new AppRunEvent();
    }

    @Override
    protected JsonArray buildJsonArray(Context context) {
        final JsonArray array = new JsonArray();
        try {
            array.add(buildEventJson(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }

    @Override
    protected boolean shouldReport(Context context) {
        if (isBlocked(context)) {
            return false;
        }
        // buildDayKey also stores the key on the instance for the result callbacks.
        String dayKey = buildDayKey(context);
        if (isReporting(dayKey)) {
            MLog.debug("LaunchEvent", "in reporting");
            return false;
        }
        if (extraDelaySeconds < 0) {
            extraDelaySeconds = randomDelay();
        }
        final long currentTime = System.currentTimeMillis();
        final long reportTime = SharedPref.getLong(context, dayKey, 0);
        // Example: an extra delay of 300 s gives 10,800,000 + 300,000 = 11,100,000 ms, which is 3
        // h 5 min.
        if (Math.abs(currentTime - reportTime) >= reportIntervalMs + (extraDelaySeconds * 1000L)) {
            //开启上报锁
            addReporting(dayKey);
            MLog.debug("LaunchEvent", ">= 3h + " + extraDelaySeconds + "s");
            // A new delay is drawn so that the next window differs.
            extraDelaySeconds = randomDelay();
            return true;
        } else {
            MLog.debug("LaunchEvent", "< 3h + " + extraDelaySeconds + "s");
            // check day, 判断切换日期
            boolean sameDay = LibUtils.isSameDay(currentTime, reportTime, "LaunchEvent");
            if (!sameDay) {
                // A day change does not report here; it only marks state for saving.
                setNeedsSave(true);
                MLog.error("LaunchEvent", "day changed");
            }
            return false;
        }
    }

    @Override
    protected void onReportSuccess(Context context) {
        //关闭上报锁
        removeReporting(dayKey);
        saveDayTime(context);
    }

    @Override
    public void onSaveState(Context context, boolean add) {
        // When add is true, stores the current time as if a report had been sent, which moves the
        // next report out by the full interval.
        if (add) {
            saveDayTime(context);
        }
    }

    @Override
    public void onReportFailed(Context context, String result) {
        removeReporting(dayKey);
    }

    protected JsonObject buildEventJson(Context context) {
        final JsonObject obj = new JsonObject();
        obj.addProperty("event", "launch");
        obj.addProperty("timestamp", ServerTime.getServerTime());
        BaseEvent.addCommonParams(context, obj);
        return obj;
    }

    /**
     * AppInteractLaunchEvent calls this before saveDayTime, because saveDayTime writes under
     * dayKey and needs it set.
     */
    protected String buildDayKey(Context context) {
        this.dayKey = "SA_RECORD_DAY_TIME_1_" + IGGAgent.getUserId(context);
        return this.dayKey;
    }

    protected void saveDayTime(Context context) {
        SharedPref.putLong(context, dayKey, System.currentTimeMillis());
    }

    private static int randomDelay() {
        return BaseEvent.randomInt(900);
    }

    @Override
    public int getMaxRetries() {
        // Example: a base of 3 retries becomes 3 × 2 + 1 = 7.
        return super.getMaxRetries() * 2 + 1;
    }
}
