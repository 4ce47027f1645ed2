/*
 * Registers AppLovin MAX with the framework as platform id 20 and starts its SDK. doInit sets the
 * mediation provider, builds settings carrying the framework's mute state and calls initializeSdk.
 * Success is reported to the listener from the SDK callback. Any Throwable raised during setup is
 * reported as an init failure. getAdapterClass points the framework at MaxActualAdAdapter for
 * creating ad objects. A synchronized set keeps placement ids for add, remove and lookup.
 */
package com.jalvator.ads.adapter.max;

import android.content.Context;

import androidx.annotation.NonNull;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.jalvator.ads.ad.listener.IPlatformInitListener;
import com.jalvator.ads.ad.listener.InitError;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.optActualAd.ad.BaseActualAdAdapter;
import com.jalvator.ads.optActualAd.impl.AbstractAdPlatform;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;
import com.jalvator.ads.optSdkMgr.OptAdSdkMgr;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MaxPlatform extends AbstractAdPlatform {

    private final String tag = MaxPlatform.class.getSimpleName();
    /**
     * Wrapped as a synchronized set so add, remove and contains can be called from different
     * threads. Adding a duplicate id changes nothing, and removing an absent id does nothing.
     */
    private Set<String> placements = Collections.synchronizedSet(new HashSet<String>());

    public void addPlacement(String placementId) {
        placements.add(placementId);
    }

    public void removePlacement(String placementId) {
        placements.remove(placementId);
    }

    public boolean hasPlacement(String placementId) {
        return placements.contains(placementId);
    }


    @Override
    public void doInit(@NonNull IPlatformInitListener listener) {
        AdLog.d(tag, "init start");
        try {

            Context context = OptAdGlobalConfig.getInstance().getContext();
            AppLovinSdk.getInstance(context).setMediationProvider("max");
            AppLovinSdkSettings settings = new AppLovinSdkSettings(context);
            // The mute state is read once, when the settings are built.
            settings.setMuted(OptAdSdkMgr.getInstance().isMuted());
            AppLovinSdk sdk = AppLovinSdk.getInstance(settings, context);
            // Success is reported only from this callback, so onPlatformInitSuccess runs after
            // initializeSdk has been called rather than inside doInit's try block.
            sdk.initializeSdk(new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                    listener.onPlatformInitSuccess(getPlatformId());
                }
            });

        } catch (Throwable throwable) {
            throwable.printStackTrace();
            AdLog.d(tag, throwable.getMessage());
            // The failure message joins the platform id and the throwable message, giving "20 init
            // fail:" followed by the message, or "20 init fail:null" when the message is null.
            listener.onPlatformInitFailed(getPlatformId(), InitError.fromMessage(getPlatformId() + " init fail:" + throwable.getMessage()));
        }
    }

    @Override
    public int getPlatformId() {
        return 20;
    }

    @Override
    public Class<? extends BaseActualAdAdapter> getAdapterClass() {
        return MaxActualAdAdapter.class;
    }


}
