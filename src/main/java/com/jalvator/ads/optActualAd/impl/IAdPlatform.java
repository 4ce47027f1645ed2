/*
 * Contract for one ad network platform: its id, its init state, a way to wait for init, and the
 * adapter class that serves its ads.
 */
package com.jalvator.ads.optActualAd.impl;

import com.jalvator.ads.ad.listener.IPlatformInitListener;
import com.jalvator.ads.optActualAd.ad.BaseActualAdAdapter;

public interface IAdPlatform {

    boolean isInitialized();

    void addInitListener(IPlatformInitListener listener);

    int getPlatformId();

    Class<? extends BaseActualAdAdapter> getAdapterClass();
}
