package com.tracking.sdk.lib.core.util;

import org.json.JSONObject;

/** Stand-in for the tracking SDK core (not published): compares two JSON states by their text. */
public class TextUtil {

    /** True when both are null or both have the same JSON text. */
    public static boolean isSame(JSONObject a, JSONObject b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.toString().equals(b.toString());
    }
}
