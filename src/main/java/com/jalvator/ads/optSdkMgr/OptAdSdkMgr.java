package com.jalvator.ads.optSdkMgr;

import android.app.Application;

import com.jalvator.ads.admanager.AdsActivityLifecycleMonitor;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.optActualAd.impl.IAdPlatform;
import com.jalvator.ads.optAdApi.config.OptAdPlatformConfig;
import com.jalvator.ads.optAdApi.config.OptAdSdkConfig;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;
import com.jalvator.ads.optLib.mmkv.MMKVHelper;
import com.jalvator.ads.optNet.OptRequestHeaderMgr;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds the SDK config and starts every part of the SDK once, in OptAdSdk.init.
 */
public class OptAdSdkMgr {
    private static volatile OptAdSdkMgr instance;

    private final AtomicBoolean initialized = new AtomicBoolean(false);
    private OptAdSdkConfig config;
    /**
     * Whether ads play muted. Nothing sets it yet, so ads play with sound.
     */
    private boolean muted = false;

    private OptAdSdkMgr() {
    }

    public static OptAdSdkMgr getInstance() {
        if (instance == null) {
            synchronized (OptAdSdkMgr.class) {
                if (instance == null) {
                    instance = new OptAdSdkMgr();
                }
            }
        }
        return instance;
    }

    /**
     * Order matters: the store first (the config cache lives there), then the global config (app
     * context, ids, server URL) that the request headers, platforms and reporting read. Ends with
     * loading the ad config: the stored one, or a fetch from the server when there is none or it
     * has expired. Only the first call does anything.
     */
    public void init(Application application, OptAdSdkConfig sdkConfig, OptAdPlatformConfig platformConfig) {
        if (initialized.get()) {
            return;
        }
        this.config = sdkConfig;
        MMKVHelper.init(application);
        OptAdGlobalConfig.getInstance().init(application, sdkConfig);
        OptRequestHeaderMgr.getInstance().configure(sdkConfig);
        AdsActivityLifecycleMonitor.getInstance().init(application);
        OptAdPlatformMgr.getInstance().init(application, platformConfig);
        OptAdReportMgr.getInstance().init(application, sdkConfig.getDebugMode());
        initialized.set(true);
        OptAdConfigMgr.getInstance().requestControllerAsync(application, "", null);
    }

    public boolean isInitialized() {
        return initialized.get();
    }

    /**
     * Whether the SDK logs request and report bodies: the config's log switch.
     */
    public boolean isSdkEnabled() {
        return config != null && config.getLogEnabled();
    }

    /**
     * Null until init.
     */
    public OptAdSdkConfig getConfig() {
        return config;
    }

    public boolean isMuted() {
        return muted;
    }

    /**
     * A platform is ready once it is registered and its network SDK has initialised.
     */
    public boolean isPlatformInit(int platformId) {
        IAdPlatform platform = OptAdPlatformMgr.getInstance().getPlatform(platformId);
        return platform != null && platform.isInitialized();
    }

    /**
     * Levels as in AdLog.LOG_LEVEL: 1 verbose, 2 debug, 3 info, 4 warning, 5 error, 6 none. Other
     * values are ignored.
     */
    public void setLogLevel(int logLevel) {
        for (AdLog.LOG_LEVEL level : AdLog.LOG_LEVEL.values()) {
            if (level.getValue() == logLevel) {
                AdLog.setLoggingLevel(level);
                return;
            }
        }
    }
}
