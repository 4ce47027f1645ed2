/*
 * Keeps one process-wide analytics agent: it stores the settings given to init in fields and
 * SharedPref, and it turns lifecycle calls into events passed to EventController. init saves the
 * config, opens EventController, then calls startTracking, which starts the device-id lookup and,
 * when auto reporting is on, passes a callback that runs reportLaunchEvents. Typed events go from
 * onEvent through onEventInternal and the optional eventFilter into EventController.addEvents. Raw
 * events go from sendEvent straight to addEvent. The static flags autoReportDisabled and
 * firstInteractBooted control automatic reporting, and markFirstInteract clears the block once and
 * restarts tracking.
 */
package com.syvitia.libs.statistics;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArraySet;

import bolts.Task;
import bolts.TaskExt;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvitia.common.AppUtil;
import com.syvitia.common.BuildCfg;
import com.syvitia.common.DUIDUtil;
import com.syvitia.common.MLog;
import com.syvitia.libs.base.constant.Constant;
import com.syvitia.libs.base.utils.LibUtils;
import com.syvitia.libs.statistics.config.SharedPref;
import com.syvitia.libs.statistics.event.AppInteractLaunchEvent;
import com.syvitia.libs.statistics.event.AppRunEvent;
import com.syvitia.libs.statistics.event.TagInstallRegisterEvent;
import com.syvitia.libs.statistics.event.TagUpdateVersion;

import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ScheduledFuture;

/**
 * Process-wide singleton. Settings passed to init are kept in fields and persisted through
 * SharedPref, so the static getters still work after a restart before init runs again.
 */
public class IGGAgent {
    private static final String TAG = "IGGAgent";

    private static final IGGAgent instance = new IGGAgent();
    /**
     * The zone is parsed when the instance is built; getTimeZone parses it again only if the field
     * is null.
     */
    private String timeZoneId = "GMT-5";
    private TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
    /**
     * When true, startTracking skips AppsFlyer and the launch callback, and reportAppRun,
     * onActivityStarted, bindUserId and handleLanguageChange queue nothing; events sent through
     * sendEvent or onEvent still go through.
     */
    public static boolean autoReportDisabled;
    private static boolean firstInteractBooted;

    public static void setAutoReportDisabled(boolean autoReportDisabled) {
        IGGAgent.autoReportDisabled = autoReportDisabled;
    }

    /**
     * Reads the stored flag again on each call and updates the static copy; if the flag was never
     * set, it disables auto reporting as a side effect, so a later init tracks in disabled mode.
     */
    public static boolean isFirstInteractBooted(Context context) {
        firstInteractBooted = SharedPref.getBoolean(context, "first_interact_booted", false);
        if (!firstInteractBooted) {
            setAutoReportDisabled(true);
        }
        return firstInteractBooted;
    }

    /**
     * Returns null for a null or empty id, or when the lookup throws; TimeZone.getTimeZone itself
     * returns GMT for an id it does not recognise rather than null.
     */
    public static TimeZone parseTimeZone(String timeZoneId) {
        if (BuildCfg.DEBUG) {
            Log.e(TAG, "zoneId = " + timeZoneId);
        }
        if (!TextUtils.isEmpty(timeZoneId)) {
            try {
                return TimeZone.getTimeZone(timeZoneId);
            } catch (Throwable e) {
                return null;
            }
        }
        return null;
    }

    public static IGGAgent getInstance() {
        return instance;
    }

    public static IGGAgent getDefaultInstance() {
        return instance;
    }

    @Deprecated
    public void setLegacyFlag(boolean legacyFlag) {
    }

    /**
     * Zero or null means not loaded yet; each loadX method then reads SharedPref once, and an
     * empty string read back is kept, so it is not read again.
     */
    private int appId;
    private String url, coreUrl, appKey, userId, channel, gameIggId, language;
    private ScheduledFuture<?> reportTask;
    private Context appContext;
    private EventFilter eventFilter;

    /**
     * 不自动发送启动事件的页面名集合
     */
    public Set<String> eventIds = new ArraySet<>();

    /**
     * onActivityStarted passes the activity's class name, so entries must be fully qualified class
     * names.
     */
    public boolean hasEvent(@Nullable String key) {
        return eventIds.contains(key);
    }

    private IGGAgent() {

    }


    public static int getAppId(@NonNull Context context) {
        return getInstance().loadAppId(context);
    }

    /**
     * If SharedPref also holds 0, the field stays 0 and the read happens again on every call.
     */
    private int loadAppId(@NonNull Context context) {
        if (appId == 0) {
            appId = SharedPref.getInt(context, "app_id_new", 0);
        }
        return appId;
    }

    public static String getAppKey(@NonNull Context context) {
        return getInstance().loadAppKey(context);
    }

    private String loadAppKey(@NonNull Context context) {
        if (appKey == null) {
            appKey = SharedPref.getString(context, "app_key", "");
        }
        return appKey;
    }

    public static String getChannel(@NonNull Context context) {
        return getInstance().loadChannel(context);
    }

    private String loadChannel(@NonNull Context context) {
        if (channel == null) {
            channel = SharedPref.getString(context, "channel", "");
        }
        return channel;
    }

    public static String getLanguage(@NonNull Context context) {
        return getInstance().loadLanguage(context);
    }

    private String loadLanguage(@NonNull Context context) {
        if (language == null) {
            language = SharedPref.getString(context, "language", "");
        }
        return language;
    }


    public String getCoreUrl() {
        return coreUrl;
    }

    public static String getDuid(Context context) {
        return DUIDUtil.getAppDud(context);
    }


    /**
     * Zero means unknown, so the lookup is retried on each call until it gives a nonzero total,
     * which is then stored; an exception is printed and 0 is returned.
     */
    public static long getMemory(@NonNull Context context) {
        long memory = SharedPref.getLong(context, "memory", 0L);
        if (memory == 0L) {
            try {
                memory = LibUtils.getTotalMemory(context);
                if (memory != 0L) {
                    SharedPref.putLong(context, "memory", memory);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return memory;
    }

    /**
     * Same caching rule as getMemory, stored under "storage".
     */
    public static long getStorage(@NonNull Context context) {
        long sdcard = SharedPref.getLong(context, "storage", 0L);
        if (sdcard == 0L) {
            try {
                sdcard = LibUtils.getTotalStorage();
                if (sdcard != 0L) {
                    SharedPref.putLong(context, "storage", sdcard);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sdcard;
    }

    public static String getUrl(@NonNull Context context) {
        return getInstance().loadUrl(context);
    }

    private String loadUrl(@NonNull Context context) {
        if (url == null) {
            url = SharedPref.getString(context, "url", "");
        }
        return url;
    }

    private String loadUserId(@NonNull Context context) {
        if (userId == null) {
            userId = SharedPref.getString(context, "userId", "");
        }
        return userId;
    }

    public static String getUserId(@NonNull Context context) {
        return getInstance().loadUserId(context);
    }

    /**
     * 进行 first_interact 标记
     * right before {@link IGGAgent#initTracking(Context)}
     */
    public static boolean markFirstInteract(@NonNull Context context) {
        if (!firstInteractBooted && !SharedPref.getBoolean(context, "first_interact_booted", false)) {
            firstInteractBooted = true;
            SharedPref.putBoolean(context, "first_interact_booted", true);
            setAutoReportDisabled(false);
            IGGAgent.initTracking(context);
            return true;
        }

        return false;
    }

    /**
     * 开始统计
     */
    public static void initTracking(@NonNull Context context) {
        getInstance().startTracking(context);
    }

    public void bindUser(String user) {
        bindUserId(user);
    }

    public void init(@NonNull Context context,
                     String url, String coreUrl,
                     String language, String channel,
                     int appId, String appKey,
                     String gameIggId) {
        // All fields are assigned before saveConfig, which reads them; saveConfig's language check
        // compares the stored value with this.language.
        context = AppUtil.getAppContext(context);
        this.appContext = context;
        this.appId = appId;
        this.appKey = appKey;
        this.url = url;
        this.coreUrl = coreUrl;
        this.language = language;
        this.channel = channel;
        this.gameIggId = gameIggId;

        // The main-process check runs only in debug builds, where it throws an Error.
        if (BuildCfg.DEBUG) {
            // must in main process
            if (!LibUtils.isMainProcess(context)) {
                throw new Error("DON'T Init in Sub Process!");
            }
        }

        // SharedPref must be set up before saveConfig writes through it.
        SharedPref.init(context);
        saveConfig(context);

        if (Constant.debugEnabled) {
            Log.e(TAG, "init success, please bind userId after login");
            MLog.debug(TAG, "init: AppId = " + appId
                    + ", appKey = " + appKey
                    + ", lang = " + language
                    + ", gameId = " + gameIggId);
            MLog.debug(TAG, "init: url = " + url);
            MLog.debug(TAG, "init: CoreUrl = " + coreUrl);
        }

        // EventController opens the cache first: its executor runs tasks in order, and
        // startTracking may queue launch events at once when the device id is already stored.
        EventController.getInstance().init(context);
        startTracking(context);
    }

    /**
     * The period is 60,000 ms, one minute; see scheduleReport for reuse of a running task.
     */
    public ScheduledFuture<?> startReporting() {
        return scheduleReport(1000 * 60);
    }

    /**
     * Both branches start the device-id lookup and register lifecycle callbacks; only the enabled
     * branch starts AppsFlyer and gives a callback that runs reportLaunchEvents.
     */
    private void startTracking(@NonNull Context context) {
        if (BuildCfg.DEBUG) {
            Log.d(TAG, "autoReport disable = " + autoReportDisabled);
        }
        if (autoReportDisabled) {
            DUIDUtil.init(context, null);
        }
        else {
            AppsFlyerReport.start(context, gameIggId, getAppId(context));
            DUIDUtil.init(context, result -> reportLaunchEvents());
        }

        ActivityLifecycle.getInstance().register(context);


    }

    /**
     * Install/register is queued first. A change in app version code resets the launch and run
     * event state before those events are built. The launch event is queued only while pending is
     * set, and the flag is cleared first so it goes out once.
     */
    private void reportLaunchEvents() {
        // 先发 App Install, Register
        onEventDefault(new TagInstallRegisterEvent());

        // 判断并发送版本更新事件
        // 先判断是否 AppVersion 后 DeviceVersion
        // 是 AppVersionChanged 就不再判断 DeviceVersion
        boolean appVersionChanged = isAppVersionChanged();
        if (appVersionChanged) {
            AppInteractLaunchEvent.reset(appContext);
            AppRunEvent.reset(appContext);
        }

        // 发送启动事件
        if (AppInteractLaunchEvent.pending) {
            AppInteractLaunchEvent.pending = false;
            onEventDefault(AppInteractLaunchEvent.create(appContext));
        }

        onEventDefault(AppRunEvent.create(appContext));

        Context context = appContext;
        AppsFlyerReport.start(context, gameIggId, loadAppId(context));

        // After 1.5 s the device version is checked; if the app version changed, it counts as
        // changed and updateIfChanged is not called, so the stored device version is left as it
        // was.
        Task.delay(1500L).continueWith(task -> {

            // 判断是否 设备版本 更新了
            boolean deviceVersionChanged = appVersionChanged ? appVersionChanged
                    : updateIfChanged(appContext, "SA_DEVICELASTVERSION", Build.VERSION.SDK_INT + Build.VERSION.RELEASE);

            if (deviceVersionChanged) {
                onEventDefault(new TagUpdateVersion());
            }
            return null;
        });
    }


    /**
     * 判断 AppVersion 是否变化
     */
    private boolean isAppVersionChanged() {
        return updateIfChanged(appContext, "SA_APPLASTVERSION", String.valueOf(LibUtils.getAppVersionCode(appContext)));
    }

    /**
     * The first call for a key only stores the value and returns false. Later calls return true
     * and store the new value when it differs, e.g. stored "41", current "42" gives true and
     * stores "42", and the next call with "42" gives false.
     */
    private static boolean updateIfChanged(Context context, String key, String value) {
        String cachedValue = SharedPref.getString(context, key);
        if (TextUtils.isEmpty(cachedValue)) { // 缓存没有记录，记录新的，不发送事件
            SharedPref.putString(context, key, value);
        } else {
            boolean changed = !value.equals(cachedValue);
            if (changed) {
                SharedPref.putString(context, key, value);
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing before init has set appContext.
     */
    public void bindUserId(String userId) {
        // Reads appContext once, so the lambda below uses the same value.
        Context context = appContext;
        if (context == null) {
            if (Constant.debugEnabled) {
                Log.e(TAG, "Must call init() before this");
            }
            return;
        }

        String cachedUserId = this.loadUserId(context);
        // true:   登入不同的 userId, 则判定为 换用户了
        // false:  登入同样的 userId, 也有可能 userId 为空
        boolean changedUser = !TextUtils.isEmpty(userId) && !userId.equals(cachedUserId);
        if (!changedUser) {
            if (BuildCfg.DEBUG) {
                Log.e(TAG, "Bind same userId, skip");
            }
            return;
        }

        this.userId = userId;
        this.saveUserId(context);

        if (!autoReportDisabled) {

            boolean finalChangedUser = changedUser;
            // Sets the AppsFlyer user and queues a fresh launch event for the new user, run
            // through runCallableSafely.
            LibUtils.runCallableSafely(() -> {

                AppsFlyerReport.setUserId(context, userId);

                if (finalChangedUser) {
                    onEventDefault(AppInteractLaunchEvent.create(appContext));
                }

                return null;
            });
        }

        if (BuildCfg.DEBUG) {
            Log.e(TAG, "Bind userId success");
        }
    }

    /**
     * An empty id writes nothing, so the previously stored id remains.
     */
    private void saveUserId(@NonNull Context context) {
        if (!TextUtils.isEmpty(userId)) {
            SharedPref.putString(context, "userId", userId);
        }
    }

    /**
     * A running task is returned unchanged, so a second call with another period keeps the old
     * period; a new task is made only when none exists or the last one is done.
     */
    public ScheduledFuture<?> scheduleReport(long periodMillis) {
        if (reportTask == null || reportTask.isDone()) {
            reportTask = TaskExt.scheduleAtFixedRate(this::reportAppRun,
                    periodMillis, periodMillis);
        }
        return reportTask;
    }

    /**
     * Only nonzero and non-empty values are written, so a blank argument leaves the old stored
     * value for the next process, although the field now holds the blank.
     */
    private void saveConfig(@NonNull Context context) {
        if (appId != 0) {
            SharedPref.putInt(context, "app_id_new", appId);
        }
        if (!TextUtils.isEmpty(appKey)) {
            SharedPref.putString(context, "app_key", appKey);
        }
        if (!TextUtils.isEmpty(url)) {
            MLog.debug(TAG, "setUrl, cache = " + url);
            SharedPref.putString(context, "url", url);
        } else {
            Log.e(TAG, "URL = null , you must init it");
        }

        saveUserId(context);
        if (!TextUtils.isEmpty(channel)) {
            SharedPref.putString(context, "channel", channel);
        }
        if (!TextUtils.isEmpty(gameIggId)) {
            SharedPref.putString(context, "gameIggId", gameIggId);
        }
        if (!TextUtils.isEmpty(language)) {
            // The old language is read before it is overwritten, so handleLanguageChange can
            // compare them.
            String cachedLanguage = SharedPref.getString(context, "language");
            SharedPref.putString(context, "language", language);
            handleLanguageChange(context, cachedLanguage);
        }
    }

    /**
     * A first-ever language with nothing stored is not a change. Going from "en" to "de" resets
     * the launch and run event state and, with auto reporting on, queues a new launch event.
     */
    private void handleLanguageChange(Context context, String cachedLanguage) {
        if (!TextUtils.isEmpty(cachedLanguage)
                && !cachedLanguage.equals(language)) {

            AppInteractLaunchEvent.reset(context);
            AppRunEvent.reset(context);
            if (!autoReportDisabled) {
                getInstance().onEventDefault(AppInteractLaunchEvent.create(context));
            }
        }
    }

    public TimeZone getTimeZone() {
        if (timeZone == null) {
            timeZone = parseTimeZone(timeZoneId);
        }
        return timeZone;
    }

    /**
     * Queues a launch event unless the activity's class name is in eventIds; fromWhere 1 also
     * calls AppsFlyer trackLaunch.
     */
    void onActivityStarted(Activity activity, int fromWhere) {
        if (autoReportDisabled) {
            return;
        }

        String key = getActivityName(activity);
        Context context = AppUtil.getAppContext(activity);
        LibUtils.runCallableSafely(() -> {

            if (!hasEvent(key)) {
                onEventDefault(AppInteractLaunchEvent.create(context));
            }

            if (fromWhere == 1) {
                AppsFlyerReport.trackLaunch(context);
            }

            return null;
        });
    }

    /**
     * Returns null if reading the class name throws.
     */
    static String getActivityName(Activity activity) {
        try {
            return activity.getClass().getName();
        } catch (Throwable ignored) {
            return null;
        }
    }


    /**
     * Runs on each tick of the task from scheduleReport.
     */
    public void reportAppRun() {
        if (!autoReportDisabled) {
            onEventDefault(AppRunEvent.create(appContext));
        }
    }

    public void reportSubEvent(String eventId,
                               String subBehaviourId, String subBehaviourSessionId,
                               boolean coreBehavior) {
        reportEventWithFlag(eventId,
                buildSubBehavior(subBehaviourId, subBehaviourSessionId), coreBehavior);
    }

    /**
     * Returns null when the id is empty; the session id is added only together with an id, e.g.
     * ("b1", "") gives {"sub_behavior_id":"b1"}.
     */
    @Nullable
    private static JsonObject buildSubBehavior(String subBehaviourId, String subBehaviourSessionId) {
        JsonObject jsonObject = null;
        if (!TextUtils.isEmpty(subBehaviourId)) {
            jsonObject = new JsonObject();
            jsonObject.addProperty("sub_behavior_id", subBehaviourId);
            if (!TextUtils.isEmpty(subBehaviourSessionId)) {
                jsonObject.addProperty("sub_behavior_sid", subBehaviourSessionId);
            }
        }
        return jsonObject;
    }

    /**
     * Report event with JsonObject params
     *
     * @param eventId 事件ID
     * @param params  JSON 对象
     */
    public void reportEvent(String eventId, JsonObject params) {
        // Not a core behaviour, with Config's threshold as the priority.
        reportEventWithPriority(eventId, params, Config.getThreshold());
    }


    /**
     * Report event with JsonObject params
     *
     * @param eventId      事件ID
     * @param params       JSON 对象
     * @param coreBehavior 是否为核心行为
     */
    public void reportEventWithFlag(String eventId, JsonObject params, boolean coreBehavior) {
        sendEvent(eventId, params, coreBehavior, Config.getThreshold());
    }

    public void reportEventWithPriority(String eventId, JsonObject params, int priority) {
        sendEvent(eventId, params, false, priority);
    }

    /**
     * Raw events skip eventFilter and the BaseEvent checks and go straight to EventController with
     * appContext, which is null before init.
     */
    public void sendEvent(String eventId, JsonObject params, boolean coreBehavior, int priority) {
        if (Constant.debugEnabled) {
            if (coreBehavior) {
                Log.d(TAG, "event_id = " + eventId + "  : " + params + "    @[coreBehavior]");
            }
            else {
                Log.d(TAG, "event_id = " + eventId + "  : " + params);
            }
        }
        EventController.getInstance().addEvent(appContext, eventId, params, coreBehavior, priority);
    }

    public void flushEvents() {
        EventController.getInstance().flush(appContext, -1);
    }

    /**
     * Sends the event with null params.
     */
    public void trackEvent(String eventId) {
        reportEvent(eventId, null);
    }

    /**
     * A null event is ignored.
     */
    public void onEvent(BaseEvent baseEvent, int priority) {
        if (baseEvent == null) {
            return;
        }

        // accept returning true drops the event.
        if (eventFilter != null && eventFilter.accept(baseEvent)) {
            // skip
            if (Constant.debugEnabled) {
                Log.d(TAG, "onEvent interrupted");
            }
            return;
        }

        // ClientBehaviorEvent uses the caller's priority. Other events ignore that argument, use
        // their own getPriority(), and are queued only when not blocked and isCacheable() is true.
        if (baseEvent instanceof ClientBehaviorEvent) {
            ClientBehaviorEvent event = (ClientBehaviorEvent) baseEvent;
            if (event.isValid(appContext)) {
                onEventInternal(event, priority);
            }
            else {
                if (Constant.debugEnabled) {
                    Log.d(TAG, "onEvent: filter: " + baseEvent.getClass());
                }
            }
        }
        else {
            if (!baseEvent.isBlocked(appContext)) {
                if (baseEvent.isCacheable()) {
                    onEventInternal(baseEvent, baseEvent.getPriority());
                }
            }
        }
    }

    public void onEventDefault(BaseEvent baseEvent) {
        onEvent(baseEvent, Config.getThreshold());
    }

    /**
     * Builds the JSON through the event itself and passes it through the filter; a null array
     * queues nothing.
     */
    private void onEventInternal(BaseEvent baseEvent, int priority) {
        JsonArray array = applyEventFilter(baseEvent, baseEvent.toJsonArray(appContext));
        if (array != null) {
            if (Constant.debugEnabled) {
                Log.d(TAG, "onEvent: "
                        + (baseEvent.isCacheable() ? "[toCache] " : "") + array);
            }
            EventController.getInstance().addEvents(appContext, array, priority, baseEvent);
        }
    }

    /**
     * 过滤器返回非 null 时使用新的 JsonArray 发送
     */
    JsonArray applyEventFilter(BaseEvent baseEvent, JsonArray array) {
        // A null result from the filter keeps the original array, so the filter cannot drop events
        // here.
        if (eventFilter != null) {
            JsonArray newArray = eventFilter.filterEvents(baseEvent, array);
            if (newArray != null) {
                return newArray;
            }
        }
        return array;
    }

    /**
     * Returns false when no filter is set.
     */
    boolean filterEvent(String behavior, String event, JsonObject param) {
        return eventFilter != null
                && eventFilter.filter(behavior, event, param);
    }


    public void initDefault(@NonNull Context context,
                            String url, String language,
                            String channel, String gameId) {
        // coreUrl is passed as null, so getCoreUrl returns null afterwards.
        initFromLibUtils(context, url, null, language, channel, gameId);
    }

    public void initFromLibUtils(@NonNull Context context,
                                 String url, String coreUrl,
                                 String language, String channel,
                                 String gameId) {
        // appId and appKey come from LibUtils and are then passed to init, which assigns them
        // again.
        this.appId = LibUtils.getAppId(context);
        this.appKey = LibUtils.getAppKey(context);

        init(context, url, coreUrl, language, channel, appId, appKey, gameId);
    }

}
