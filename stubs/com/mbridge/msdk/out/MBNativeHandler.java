// Stand-in for the Mintegral SDK's native ad handler, not the real one: written from the Mintegral
// adapter's calls.
package com.mbridge.msdk.out;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MBNativeHandler extends NativeAdLoad {

    public MBNativeHandler(Map<String, Object> properties, Context context) {
        super(properties);
    }

    public static Map<String, Object> getNativeProperties(String placementId, String unitId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put(PLACEMENT_ID, placementId);
        properties.put(UNIT_ID, unitId);
        return properties;
    }

    public void load() {
        loadAd();
    }

    public void release() {
        releaseAd();
    }
}
