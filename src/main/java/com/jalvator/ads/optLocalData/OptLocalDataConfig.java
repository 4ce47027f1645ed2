/*
 * Stores in MMKV the app version name saved at the last accepted config load, which OptAdConfigMgr
 * compares to notice an app update.
 */
package com.jalvator.ads.optLocalData;

import com.jalvator.ads.optLib.mmkv.MMKVHelper;

public class OptLocalDataConfig {

    public static String getLoadedAppVersion() {
        return MMKVHelper.getString("key_config_loaded_app_version", "");
    }

    public static void setLoadedAppVersion(String appVersionName) {
        MMKVHelper.putString("key_config_loaded_app_version", appVersionName);
    }
}
