/*
 * Buffers analytics events in a local CacheDB and uploads them in groups built from up to five
 * stored rows. Work runs as tasks on one single-thread scheduled executor. Apart from the atomic
 * reporting flag, which reportGroup can also reset on the caller's thread, the state is read and
 * written on that thread. Events enter through addEvent or addEvents, are stored, and may trigger
 * doReport once the count threshold and time gap allow. doReport hands a group to GroupEvent and
 * keeps the reporting flag set until reportGroup handles the outcome, deleting sent rows or
 * scheduling up to three retries. Wi-Fi availability, flush and init also start reports.
 */
package com.syvitia.libs.statistics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syvitia.common.AppUtil;
import com.syvitia.common.Utils;
import com.syvitia.libs.base.constant.Constant;
import com.syvitia.libs.base.http.OkHttpUtility;
import com.syvitia.libs.base.utils.LibUtils;
import com.syvitia.libs.statistics.cache.ReportEventGroup;
import com.syvitia.libs.statistics.cache.db.CacheDB;
import com.syvitia.libs.statistics.cache.db.EventData;
import com.syvitia.libs.statistics.event.GroupEvent;
import com.syvitia.libs.statistics.event.TagInstallRegisterEvent;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class EventController {

    /**
     * One thread keeps database access and report scheduling in submission order, so tasks never
     * overlap.
     */
    private final ScheduledExecutorService executor =
            Executors.newSingleThreadScheduledExecutor();

    /**
     * Set before the init task runs, so a second init call returns even while the first one's task
     * is still queued.
     */
    private static boolean initialized = false;

    private static final EventController INSTANCE = new EventController();

    private final CacheDB cacheDB = new CacheDB();

    private EventController() {
    }

    public static EventController getInstance() {
        return INSTANCE;
    }

    /**
     * cacheDB.init runs first in the task because the listener and the report both query the
     * database. Force -10 is negative, so the first report ignores group size.
     */
    public void init(final Context ctx) {
        if (initialized) {
            Log.e("EventController", "EventController has init: ");
            return;
        }
        initialized = true;
        executor.submit(() -> {
            cacheDB.init(ctx);
            registerNetworkListener(ctx);
            doReport(ctx, -10);
        });
    }

    /**
     * isInternalParam picks the stored event type, coreBehavior or clientBehavior. A true result
     * from filterEvent drops the event before it is built or stored.
     */
    public void addEvent(final Context ctx, final String eventID, final JsonObject param, final boolean isInternalParam, final int minEventCount) {
        executor.submit(() -> {
            String type = "clientBehavior";
            if (isInternalParam) {
                type = "coreBehavior";
            }
            if (IGGAgent.getDefaultInstance().filterEvent(type, eventID, param)) {
                return;
            }
            // Null only when building threw, in which case nothing is cached.
            JsonObject eventJson = buildEventJson(eventID, type, param);
            if (eventJson != null) {
                processEvent(ctx, eventJson, minEventCount, null);
            }
        });
    }

    /**
     * Null data returns at once without queueing a task. A non-null event later receives the
     * combined insert result through onCacheResult.
     */
    public void addEvents(final Context ctx, final JsonElement data, final int minEventCount, final BaseEvent event) {
        if (null == data) {
            return;
        }
        executor.submit(() -> processEvent(ctx, data, minEventCount, event));
    }

    /**
     * Force 3 means the report is skipped when the loaded group holds fewer than 3 events. A
     * non-negative force also leaves an unfinished scheduled report in place.
     */
    public void flush(final Context ctx, final int delayMillis) {
        executor.execute(() -> this.scheduleReport(ctx, delayMillis, 3));
    }

    // Whether a report of an event group is currently in progress
    private final AtomicBoolean reporting = new AtomicBoolean(false);
    /**
     * Counts retries after failed uploads. It resets on every stored event and every network
     * callback, and retries stop once it reaches 3.
     */
    private int failureCount = 0;
    /**
     * The pending scheduled report; the task sets it back to null after running.
     */
    private Future<?> flushTask;
    /**
     * Group loaded for upload but not yet deleted. doReport reuses it, so a retry resends the same
     * rows. It is dropped when new events are stored or a successful upload deletes it.
     */
    private volatile ReportEventGroup cachedGroup = null;
    private long lastReportTime = 0;

    /**
     * Both must hold: the stored count is at least clampToMinimum(minEventCount), and 5000 ms have
     * passed since the last trigger. For example, in a release build with minEventCount 1 the
     * floor is 2; with 2 rows and the last trigger 6000 ms ago, this returns true. lastReportTime
     * is updated only on true.
     */
    private boolean shouldReport(final int minEventCount) {
        if (cacheDB.queryTotalCount() < Config.clampToMinimum(minEventCount)) {
            return false;
        }
        long now = System.currentTimeMillis();
        if ((now - lastReportTime >= Config.getTimeoutMillis())) {
            lastReportTime = now;
            return true;
        }
        return false;
    }

    /**
     * For an array, a failed insert marks the result false but later items are still inserted. A
     * throw stops the loop and also marks it false.
     */
    private void processEvent(Context ctx, JsonElement data, int minEventCount, BaseEvent event) {
        boolean success = true;
        try {
            if (data instanceof JsonArray) {
                for (final JsonElement item : ((JsonArray) data)) {
                    if (!cacheDB.insertEvent(item)) {
                        success = false;
                    }
                }
            } else {
                success = cacheDB.insertEvent(data);
            }
        } catch (Throwable e) {
            success = false;
        }

        if (event != null) {
            try {
                event.onCacheResult(ctx, success);
            } catch (Throwable ignored) {
            }
        }
        // Dropping the cached group makes the next report rebuild from the database, so the new
        // rows can be included. Clearing failureCount gives uploads a fresh retry budget.
        clearCachedGroup();
        failureCount = 0;
        // Force -2 is negative, so this report has no minimum group size.
        if (shouldReport(minEventCount)) {
            // 立即上报,唤醒
            doReport(AppUtil.getAppContext(ctx), -2);
        }
    }

    private void clearCachedGroup() {
        cachedGroup = null;
    }

    private ReportEventGroup buildGroup() {
        try {
            // The group takes its version from the first row and adds every loaded row whatever
            // its own version. Both an empty result and a throw give null.
            final List<EventData> data = cacheDB.loadLastEvents(5);
            if (!data.isEmpty()) {
                int version = data.get(0).version;
                ReportEventGroup group = new ReportEventGroup(version);
                for (final EventData event : data) {
                    group.addEvent(event);
                }
                return group;
            }
        } catch (Throwable ex) {
        }
        return null;
    }

    /**
     * Returns false without reporting while install registration is in progress or no network is
     * available. compareAndSet keeps one group in flight. A non-negative force is a minimum group
     * size: with force 3 and 2 rows, the flag is released and false is returned. After
     * GroupEvent.report the flag stays set until reportGroup clears it.
     */
    private boolean doReport(final Context ctx, final int force) {
        if (TagInstallRegisterEvent.isRegistering(ctx)) {
            if (Constant.debugEnabled) {
                Log.e("ReportTag", "reportEvents: register not report!");
            }
            return false;
        }
        if (!OkHttpUtility.isNetworkAvailable(ctx)) {
            return false;
        }
        try {
            if (!reporting.compareAndSet(false, true)) {
                return false;
            }
            ReportEventGroup group = loadGroup();
            if ((group != null) && !((force > -1) && (group.size() < force))) {
                if (ReportEventGroup.isEmpty(group)) {
                    reporting.set(false);
                } else {
                    final GroupEvent groupEvent = new GroupEvent(group, group.getVersion());
                    groupEvent.report(ctx);
                    return true;
                }
                return false;
            } else {
                reporting.set(false);
                return false;
            }
        } catch (Throwable ex) {
            reporting.set(false);
        }
        return true;
    }

    /**
     * Handles an upload outcome. An empty group or a null app context releases the flag at once.
     * Otherwise, on the executor, success deletes the sent rows and then schedules another report
     * in 1000 to 5999 ms if rows remain. Failure schedules a retry with the same delay, which
     * resends the cached group.
     */
    public void reportGroup(final Context ctx, final ReportEventGroup group, final boolean success) {
        if (ReportEventGroup.isEmpty(group)) {
            reporting.set(false);
            return;
        }

        final Context appContext = AppUtil.getAppContext(ctx);
        if (appContext == null) {
            reporting.set(false);
            return;
        }

        try {
            executor.submit(() -> {
                try {
                    if (success) {
                        try {

                                clearCachedGroup();
                            cacheDB.deleteEvents(group.getEvents());


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } finally {
                    // Runs even if the delete throws, so a failed delete cannot leave reporting
                    // stuck.
                    reporting.set(false);
                }
                if (success) {
                    if (hasPendingEvents()) {
                        scheduleReport(appContext, Config.randomDelayMillis(), -5);
                    }
                } else {
                    // With counts 0, 1 and 2 a retry is scheduled; at 3 retries stop until a new
                    // event or network callback resets the count.
                    if (failureCount < 3) {
                        failureCount++;
                        scheduleReport(appContext, Config.randomDelayMillis(), -5);
                    }
                }
            });
        } catch (Throwable ex) {
            reporting.set(false);
        }

    }

    /**
     * A non-empty cached group is reused as it is. A fresh group is cached only when it is not
     * empty.
     */
    private ReportEventGroup loadGroup() {
        if (getCachedCount() > 0) {
            return this.cachedGroup;
        } else {
            ReportEventGroup group = buildGroup();
            if (!ReportEventGroup.isEmpty(group)) {
                this.cachedGroup = group;
            }
            return group;
        }
    }

    /**
     * cancel(false) lets a report that has already started finish; only a waiting one is dropped.
     */
    private Future<?> scheduleTask(final Runnable runnable, final long millis, Future<?> task) {
        if (null != task) {
            if (!task.isDone()) {
                task.cancel(false);
            }
        }
        return executor.schedule(runnable, millis, TimeUnit.MILLISECONDS);
    }

    /**
     * A negative force replaces any pending report. A non-negative force schedules only when none
     * is pending or it has finished: flush(ctx, 0) during a pending retry does nothing.
     */
    private void scheduleReport(final Context ctx, final int millis, final int force) {
        if (flushTask == null || flushTask.isDone() || (force <= -1)) {
            final Runnable report = () -> {
                doReport(ctx, force);
                // Cleared after the report so onNetworkChanged sees no pending task.
                flushTask = null;
            };
            this.flushTask = scheduleTask(report, millis, flushTask);
        }
    }

    /**
     * Resets the retry budget, then reports with force -3 only if nothing is scheduled and no
     * upload is in flight.
     */
    public void onNetworkChanged(final Context context) {
        executor.execute(() -> {
            failureCount = 0;
            if ((flushTask == null) && (!reporting.get())) {
                doReport(context, -3);
            }
        });
    }

    private ConnectivityManager.NetworkCallback networkCallback;

    private BroadcastReceiver connectivityReceiver;

    private int getCachedCount() {
        ReportEventGroup group = cachedGroup;
        if (null == group) {
            return 0;
        } else {
            return group.size();
        }
    }

    /**
     * Checks the cached group first to skip a database query when it still holds rows.
     */
    private boolean hasPendingEvents() {
        return (getCachedCount() > 0) ? true : (cacheDB.queryTotalCount() > 0);
    }

    /**
     * Any error is printed and ignored, and reports then start only from stored events, flush,
     * init and retries.
     */
    private void registerNetworkListener(final Context ctx) {
        try {
            // Below API 21 the connectivity broadcast is used, and from 21 on a NetworkCallback.
            // Each is registered at most once and reacts only when LibUtils.isWifiConnected
            // returns true.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Register local network state change receiver
                if (connectivityReceiver == null) {
                    connectivityReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            String action = intent.getAction();
                            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)
                                    && LibUtils.isWifiConnected(context)) {
                                onNetworkChanged(context);
                            }
                        }
                    };
                    IntentFilter networkIntentFilter = new IntentFilter();
                    // The same action that onReceive compares with CONNECTIVITY_ACTION.
                    networkIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                    ctx.getApplicationContext().registerReceiver(connectivityReceiver, networkIntentFilter);
                }
            } else {
                // Register network state change receiver
                if (networkCallback == null) {
                    final ConnectivityManager connectivityManager =
                            (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (null != connectivityManager) {
                        networkCallback = new ConnectivityManager.NetworkCallback() {
                            @Override
                            public void onAvailable(@NonNull Network network) {
                                if (LibUtils.isWifiConnected(ctx)) {
                                    onNetworkChanged(ctx);
                                }
                            }
                        };
                        connectivityManager.registerNetworkCallback(
                                new NetworkRequest.Builder().build(), networkCallback
                        );
                    }
                }
            }
        } catch (Throwable err) {
            err.printStackTrace();
        }
    }

    /**
     * After the fixed fields, each param entry with a non-empty key and non-null value is copied.
     * JsonObject.add replaces an existing key, so a param named event, behavior_id, timestamp or
     * nonce_id overwrites that field. Any throw returns null.
     */
    private static JsonObject buildEventJson(
            final String event,
            @NonNull final String behavior,
            final JsonObject params) {
        try {
            final JsonObject eventJson = new JsonObject();
            eventJson.addProperty("event", behavior);
            eventJson.addProperty("behavior_id", event);
            eventJson.addProperty("timestamp", ServerTime.getServerTime());
            eventJson.addProperty("nonce_id", Utils.randomString(16)); // random string for duplication check
            if (params != null) {
                final Set<String> keys = params.keySet();
                for (final String key : keys) {
                    if (!TextUtils.isEmpty(key)) {
                        final JsonElement element = params.get(key);
                        if (element != null) {
                            eventJson.add(key, element);
                        }
                    }
                }
            }
            return eventJson;
        } catch (Throwable err) {
            err.printStackTrace();
        }
        return null;
    }
}
