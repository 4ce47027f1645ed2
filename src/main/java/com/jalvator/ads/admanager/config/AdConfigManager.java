/*
 * Process-wide, lazily created holder for the single AdInterface implementation supplied by the
 * host app. getAdInterface returns null until setAdInterface is called.
 */
package com.jalvator.ads.admanager.config;

import com.jalvator.ads.admanager.AdInterface;

public class AdConfigManager {

    /**
     * volatile is required for the double-checked locking in getInstance, so other threads never
     * see a partly constructed instance.
     */
    private static volatile AdConfigManager instance;

    private AdInterface adInterface;

    private AdConfigManager() {
    }

    //单例
    public static AdConfigManager getInstance() {
        if (instance == null) {
            synchronized (AdConfigManager.class) {
                if (instance == null) {
                    instance = new AdConfigManager();
                }
            }
        }
        return instance;
    }

    public void setAdInterface(AdInterface adInterface) {
        this.adInterface = adInterface;
    }

    public AdInterface getAdInterface() {
        return adInterface;
    }

}
