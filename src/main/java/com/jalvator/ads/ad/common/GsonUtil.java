/*
 * Shares one Gson instance through a SoftReference, so the garbage collector may drop it under
 * memory pressure and the next call then builds a new one.
 */
package com.jalvator.ads.ad.common;

import com.google.gson.Gson;

import java.lang.ref.SoftReference;

public class GsonUtil {

    private static SoftReference<Gson> gsonRef = null;

    public static Gson getGson() {
        Gson gson = null;
        if (gsonRef != null) {
            gson = gsonRef.get();
            if (gson != null) {
                return gson;
            }
        }

        // Checks again under the lock, so callers that race after the reference was cleared reuse
        // one new instance instead of each making their own.
        synchronized (GsonUtil.class) {
            if (gsonRef != null) {
                gson = gsonRef.get();
                if (gson != null) {
                    return gson;
                }
            }

            gson = new Gson();
            gsonRef = new SoftReference<Gson>(gson);
        }

        return gson;
    }
}
