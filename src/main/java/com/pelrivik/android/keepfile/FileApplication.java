package com.pelrivik.android.keepfile;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.core.app.NotificationManagerCompat;

import com.android.pelrivik.language.LocalManageUtil;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.utils.ApkUtil;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.SPHelper;
import com.pelrivik.android.keepfile.uitls.FileObs;
import com.syvitia.common.lang.IGGLangUtil;
import com.syvitia.libs.statistics.IGGAgent;
import com.syvitia.libs.statistics.config.SharedPref;

/**
 * The app's Application. It sets up what the other classes expect at start (BaseApp, preferences, language) and
 * keeps the process-wide state they read: whether a page is in the foreground, the configuration, the start time.
 * The deferred start-up work (the SDKs) runs in initApplication, once the user is past the splash.
 */
public class FileApplication extends Application {

    private static FileApplication instance;

    /** 1 once initApplication has run. */
    public static int appState;
    /** True during the process's first session: until a page of the app has been in the foreground and left it. */
    public static boolean isColdStart = true;
    /** True while a page of the app is started (visible). */
    public static boolean hasForegroundActivity;
    /** 1 lets the keep-alive service and the event-driven notifications run. */
    public static int keepAliveMode = 1;
    /** The user restricted this app's background work (API 28+). */
    public static boolean isRestricted;
    /** Configuration.uiMode of the process. */
    public static int uiMode;
    /** The user turned this app's notifications off. */
    public static boolean notifyDisabled;
    /** No start of the app has finished the splash before. */
    public static boolean isFirstStartApp;
    /** Skips the privacy and notification dialogs of the first start. */
    public static boolean skipStartDialogs;
    /** Lets UserTool ask the server for a user id. */
    public static boolean userInitEnabled = true;
    /** Makes each request fetch the user id first while none is stored. */
    public static boolean needCheckSnid;
    /** SystemClock.elapsedRealtime() when the process started. */
    public static long lastStartTime;
    /** Configuration.orientation of the process (ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE). */
    public static int orientation = Configuration.ORIENTATION_PORTRAIT;

    private static int startedActivities;

    public static Application getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        lastStartTime = SystemClock.elapsedRealtime();
        BaseApp.init(this);
        SPHelper.getInstance().init(this);
        LocalManageUtil.initLocale(this);
        isFirstStartApp = SPHelper.getInstance().getBoolean("is_first_start_app", true);
        readConfiguration(getResources().getConfiguration());
        readSystemState();
        registerActivityLifecycleCallbacks(new ForegroundTracker());
        initStatistics();
        L.logDebug("FileApplication onCreate, first start " + isFirstStartApp);
    }

    /** Events are kept in the statistics cache from the start; reporting waits for the user's first interaction. */
    private void initStatistics() {
        String uploadUrl = null;
        try {
            uploadUrl = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("IGG_STAT_URL");
        } catch (PackageManager.NameNotFoundException e) {
            L.logError("no statistics url: " + e);
        }
        SharedPref.init(this);
        IGGAgent.isFirstInteractBooted(this);
        IGGAgent.getInstance().initDefault(this, uploadUrl, IGGLangUtil.getCurrentLanguage(), ApkUtil.getChannel(), "");
    }

    /** The start-up work that waits for the splash: from here on the app runs in full. */
    public static void initApplication(Application application) {
        if (appState == 1) {
            return;
        }
        appState = 1;
        SPHelper.getInstance().commitBoolean("is_first_start_app", false);
        FileObs.Companion.register(application);
        IGGAgent.getInstance().startReporting();
        L.logDebug("initApplication " + application.getPackageName());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        readConfiguration(newConfig);
    }

    private static void readConfiguration(Configuration configuration) {
        uiMode = configuration.uiMode;
        orientation = configuration.orientation;
    }

    private void readSystemState() {
        notifyDisabled = !NotificationManagerCompat.from(this).areNotificationsEnabled();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            android.app.ActivityManager am = (android.app.ActivityManager) getSystemService(ACTIVITY_SERVICE);
            isRestricted = am != null && am.isBackgroundRestricted();
        }
    }

    private class ForegroundTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            startedActivities++;
            hasForegroundActivity = true;
            readSystemState();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivities--;
            if (startedActivities <= 0) {
                startedActivities = 0;
                hasForegroundActivity = false;
                isColdStart = false;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
