/*
 * Initialises the SDK adapter of each configured ad platform once per process, and looks up
 * platform implementations by key in the stored platform config.
 */
package com.jalvator.ads.optSdkMgr;

import android.app.Application;

import com.jalvator.ads.optActualAd.ad.ActualAdAdapterControl;
import com.jalvator.ads.optActualAd.ad.BaseActualAdAdapter;
import com.jalvator.ads.optActualAd.impl.IAdPlatform;
import com.jalvator.ads.optAdApi.config.OptAdPlatformConfig;

import java.util.concurrent.atomic.AtomicBoolean;

public class OptAdPlatformMgr {
    private static OptAdPlatformMgr instance;
    private OptAdPlatformConfig platformConfig;
    private final AtomicBoolean initialized = new AtomicBoolean(false);

    private OptAdPlatformMgr() {
        new AtomicBoolean(false);
    }

    public static OptAdPlatformMgr getInstance() {
        if (instance == null) {
            synchronized (OptAdPlatformMgr.class) {
                if (instance == null) {
                    instance = new OptAdPlatformMgr();
                }
            }
        }
        return instance;
    }

    public void init(Application app, OptAdPlatformConfig platformConfig) {
        // Stored on every call, even after initialisation has already run, so getPlatform reflects
        // the latest config.
        this.platformConfig = platformConfig;

        synchronized (initialized) {
            // The first call wins, and later calls with other platforms do not initialise their
            // adapters.
            if (initialized.compareAndSet(false, true)) {
                for (int i = 0; i < platformConfig.getPlatforms().size(); i++) {
                    // Keys that ActualAdAdapterControl has no adapter for are skipped.
                    BaseActualAdAdapter adapter = ActualAdAdapterControl.getAdapter(platformConfig.getPlatforms().keyAt(i));
                    if (adapter != null) {
                        adapter.initSdk(app);
                    }
                }
            }
        }
    }


    /**
     * Requires init to have run first, because platformConfig is set only there.
     */
    public IAdPlatform getPlatform(int key) {
        return this.platformConfig.getPlatforms().get(key);
    }
}
