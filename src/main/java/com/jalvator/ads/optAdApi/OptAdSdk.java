/*
 * Static entry point to the ad SDK. It initializes the singleton SDK manager once, reports whether
 * that manager is initialized, binds the current activity into the global config, and passes the
 * log level on. Every method works through singletons, so calls from anywhere see the same state.
 */
package com.jalvator.ads.optAdApi;

import android.app.Activity;
import android.app.Application;

import com.jalvator.ads.optAdApi.config.OptAdPlatformConfig;
import com.jalvator.ads.optAdApi.config.OptAdSdkConfig;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;
import com.jalvator.ads.optNet.OptRequestHeaderMgr;
import com.jalvator.ads.optSdkMgr.OptAdConfigMgr;
import com.jalvator.ads.optSdkMgr.OptAdPlatformMgr;
import com.jalvator.ads.optSdkMgr.OptAdReportMgr;
import com.jalvator.ads.optSdkMgr.OptAdSdkMgr;

public class OptAdSdk {

    /**
     * Public static manager slots; this class assigns only sdkMgr, in init.
     */
    public static OptAdSdkMgr sdkMgr;

    public static OptAdReportMgr reportMgr;
    public static OptAdConfigMgr configMgr;
    public static OptAdPlatformMgr platformMgr;

    public static OptAdGlobalConfig globalConfig;
    public static OptRequestHeaderMgr headerMgr;

    public static void init(Application application, OptAdSdkConfig sdkInitParamImpl, OptAdPlatformConfig adPlatformImpl) {
        sdkMgr = OptAdSdkMgr.getInstance();
        // Init is skipped once the manager reports it is initialized, so a second call after
        // success does nothing.
        if (!isSdkReady()) {
            sdkMgr.init(application, sdkInitParamImpl, adPlatformImpl);
        }
    }

    /**
     * Same check as isInitialized.
     */
    public static boolean isSdkReady() {
        return OptAdSdkMgr.getInstance().isInitialized();
    }

    /**
     * SDK是否已经初始化
     */
    public static boolean isInitialized() {
        return OptAdSdkMgr.getInstance().isInitialized();
    }

    /**
     * 绑定当前activity
     */
    public static void bindActivity(Activity activity) {
        // The activity must not be null; its application is stored together with it.
        Application application = activity.getApplication();
        OptAdGlobalConfig.getInstance().setApplication(application);
        OptAdGlobalConfig.getInstance().setActivity(activity);
    }

    /**
     * 设置日志输出
     */
    public static void setLogLevel(int logLevel) {
        OptAdSdkMgr.getInstance().setLogLevel(logLevel);
    }

}
