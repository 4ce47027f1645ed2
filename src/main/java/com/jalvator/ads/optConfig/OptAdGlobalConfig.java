/*
 * Keeps process-wide ad SDK settings in a lazily created singleton: the app id, secret and key,
 * the SDK id, the config id, the server URL, the Application and the current Activity. init copies
 * values from an OptAdSdkConfig into the fields and into both the primary and the secondary pairs
 * of OptConstants. It then calls configure, which picks the SDK id, the app key and one of the two
 * pairs by the debug flag, and loads device data. The Application is held through a soft
 * reference, and when that reference is cleared or was never set, the Application is looked up
 * again through hidden framework classes by reflection.
 */
package com.jalvator.ads.optConfig;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.jalvator.ads.ad.utils.DeviceUtil;
import com.jalvator.ads.admanager.AdsActivityLifecycleMonitor;
import com.jalvator.ads.optAdApi.config.OptAdSdkConfig;
import com.jalvator.ads.optUtils.AdIdUtil;
import com.jalvator.ads.report.DeveloperLog;

import java.lang.ref.SoftReference;
import java.lang.reflect.Method;

public class OptAdGlobalConfig {

    /**
     * volatile is what lets the double-checked locking in getInstance hand a fully built object to
     * other threads.
     */
    private static volatile OptAdGlobalConfig instance = null;

    private String appKey = "";
    private int configId = -1;
    private String appId = "";
    private String appSecret = "";
    private String serverUrl = "";
    /**
     * The garbage collector may clear a soft reference under memory pressure, so readers rebuild
     * it whenever get returns null.
     */
    private SoftReference<Application> applicationRef = null;
    private Activity currentActivity = null;
    private int sdkId;

    /**
     * Does nothing when either argument is null. Because both OptConstants pairs receive the same
     * id and secret here, the branch taken in configure changes only sdkId and appKey.
     */
    public void init(Application application, OptAdSdkConfig config) {
        if (application != null && config != null) {
            appId = config.getAppId();
            serverUrl = config.getServerUrl();
            appSecret = config.getInstanceTag();
            OptConstants.primaryAppId = OptConstants.secondaryAppId = appId;
            OptConstants.primarySecret = OptConstants.secondarySecret = appSecret;
            // configId takes the config's timeout value.
            configId = config.getTimeout();
            config.getChannel();
            boolean debugMode = config.getDebugMode();
            configure(application, debugMode);
        }
    }

    private OptAdGlobalConfig() {
    }

    public static OptAdGlobalConfig getInstance() {
        if(instance == null) {
            synchronized (OptAdGlobalConfig.class) {
                if(instance == null) {
                    instance = new OptAdGlobalConfig();
                }
            }
        }

        return instance;
    }

    public int getSdkId() {
        return sdkId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getAppId() {
        return appId;
    }

    public int getConfigId() {
        return configId;
    }

    /**
     * Base URL of the ad server, for the config, bid and event report requests.
     */
    public String getServerUrl() {
        return serverUrl;
    }

    public Application getApplication() {
        // Tries ActivityThread first, then AppGlobals. If both give null, a soft reference to null
        // is stored and null is returned, and the next call tries again.
        if(applicationRef == null || applicationRef.get() == null) {
            Application app = this.getActivityThreadApplication();
            if (app == null) {
                app = this.getAppGlobalsApplication();
            }

            this.applicationRef = new SoftReference<>(app);
        }
        return this.applicationRef.get();
    }

    /**
     * Runs the same lookup as getApplication, then returns that application's context.
     */
    public Context getContext() {
        if(applicationRef == null || applicationRef.get() == null) {
            Application app = this.getActivityThreadApplication();
            if (app == null) {
                app = this.getAppGlobalsApplication();
            }

            this.applicationRef = new SoftReference<>(app);
        }
        Application application = this.applicationRef.get();
        return application.getApplicationContext();
    }

    public void configure(Application application, boolean useDebugKey) {
        // A null application leaves every field unchanged and skips device setup.
        if (application == null) {
            return;
        }
        setApplication(application);
        // Debug mode selects SDK id 10027 with the primary id and secret; otherwise it selects
        // 20023 with the secondary pair.
        if (useDebugKey) {
            sdkId = 10027;
            appKey = "YOUR_PRIMARY_APP_KEY";
            appId = OptConstants.primaryAppId;
            appSecret = OptConstants.primarySecret;
        } else {
            sdkId = 20023;
            appKey = "YOUR_SECONDARY_APP_KEY";
            appId = OptConstants.secondaryAppId;
            appSecret = OptConstants.secondarySecret;
        }

        DeviceUtil.loadMccMnc(application.getApplicationContext());
        AdIdUtil.init(application.getApplicationContext());
    }

    private Application getActivityThreadApplication() {
        Application app = null;

        try {
            // currentApplication is a static method, hence invoke(null). Any failure, such as the
            // class or the method being absent, is logged and gives null.
            Class<?> cls = Class.forName("android.app.ActivityThread");
            Method method = cls.getMethod("currentApplication");
            app = (Application) method.invoke(null);
        } catch (Exception e) {
            DeveloperLog.logError("RuntimeUtil:currentApplication:", e);
        }

        return app;
    }

    private Application getAppGlobalsApplication() {
        Application app = null;

        try {
            // Fallback lookup through AppGlobals.getInitialApplication, with the same logging and
            // the same null result on failure.
            Class cls = Class.forName("android.app.AppGlobals");
            Method method = cls.getMethod("getInitialApplication");
            app = (Application) method.invoke(null);
        } catch (Exception e) {
            DeveloperLog.logError("RuntimeUtil:getInitialApplication:", e);
        }

        return app;
    }

    public Activity getActivity() {
        // When no activity has been set, asks the lifecycle monitor for its top activity.
        if (currentActivity == null) {
            return getTopActivity();
        }
        return currentActivity;
    }

    public void setApplication(Application application) {
        this.applicationRef = new SoftReference<>(application);
    }

    public void setActivity(Activity activity) {
        this.currentActivity = activity;
    }

    private static Activity getTopActivity() {
        return AdsActivityLifecycleMonitor.getInstance().getTopActivity();
    }

}
