// Stand-in for the Mintegral (MBridge) SDK, not the real one: written from the Mintegral adapter's
// calls. No network traffic; the stand-in ads come from com.standin.ads.StandInAd.
package com.mbridge.msdk;

import android.content.Context;

import com.standin.ads.ResumedActivity;

import java.util.HashMap;
import java.util.Map;

public class MBridgeSDK {

    public MBridgeSDK() {
    }

    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        Map<String, String> config = new HashMap<>();
        config.put("appId", appId);
        config.put("appKey", appKey);
        return config;
    }

    /**
     * Consent and private-info settings govern what the real SDK collects; the stand-in collects
     * nothing.
     */
    public void setConsentStatus(Context context, int status) {
    }

    public void setUserPrivateInfoType(Context context, String key, int status) {
    }

    /**
     * Starts following the app's screens: full-screen ads show over the one on screen.
     */
    public void init(Map<String, String> config, Context context) {
        ResumedActivity.watch(context);
    }
}
