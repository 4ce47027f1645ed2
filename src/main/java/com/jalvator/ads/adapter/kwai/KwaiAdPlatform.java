/*
 * Registers the network under platform id 30, points the framework at its adapter class, and
 * finishes initialisation by reporting success at once.
 */
package com.jalvator.ads.adapter.kwai;

import androidx.annotation.NonNull;

import com.jalvator.ads.ad.listener.IPlatformInitListener;
import com.jalvator.ads.optActualAd.ad.BaseActualAdAdapter;
import com.jalvator.ads.optActualAd.impl.AbstractAdPlatform;

public class KwaiAdPlatform extends AbstractAdPlatform {

    @Override
    protected void doInit( @NonNull IPlatformInitListener listener) {
        // No work comes before the success callback, so init completes on the calling thread
        // before doInit returns.
        listener.onPlatformInitSuccess(getPlatformId());
    }

    @Override
    public Class<? extends BaseActualAdAdapter> getAdapterClass() {
        return KwaiActualAdAdapter.class;
    }


    @Override
    public int getPlatformId() {
        return 30;
    }

}
