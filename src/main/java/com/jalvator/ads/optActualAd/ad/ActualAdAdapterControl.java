/*
 * Keeps one adapter per platform id and creates it on the first request by reflectively
 * instantiating the adapter class that the platform registered with OptAdPlatformMgr. The cache
 * lock covers both lookup and creation, so concurrent callers for a platform share one instance.
 */
package com.jalvator.ads.optActualAd.ad;

import android.util.SparseArray;

import com.jalvator.ads.optActualAd.impl.IAdPlatform;
import com.jalvator.ads.optSdkMgr.OptAdPlatformMgr;

public class ActualAdAdapterControl {
    private static final SparseArray<BaseActualAdAdapter> adapterCache = new SparseArray<>();

    /**
     * Returns null when the platform is unknown, has no adapter class, or instantiation fails;
     * reflection errors are printed, not thrown.
     */
    private static BaseActualAdAdapter createAdapter(int platformId) {
        IAdPlatform iAdPlatform = OptAdPlatformMgr.getInstance().getPlatform(platformId);
        if (iAdPlatform == null) {
            return null;
        }

        Class clazz = iAdPlatform.getAdapterClass();
        if (clazz == null) {
            return null;
        }

        try {
            return (BaseActualAdAdapter) clazz.newInstance();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static BaseActualAdAdapter getAdapter(int platformId) {
        synchronized (adapterCache) {
            BaseActualAdAdapter adapter = adapterCache.get(platformId);
            if (adapter == null) {
                adapter = createAdapter(platformId);
                // Failed creations are not cached, so a later call tries again.
                if (adapter != null) {
                    adapterCache.put(platformId, adapter);
                }
            }
            return adapter;
        }
    }
}
