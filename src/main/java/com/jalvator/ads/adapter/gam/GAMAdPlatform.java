/*
 * Initializes the Google Mobile Ads SDK for platform id 29 and points the framework at
 * GAMActualAdAdapter. doInit hands the work to WorkExecutor. There MobileAds.initialize runs
 * first, then a delayed mute is scheduled on the main looper, then test devices are set, and
 * finally the listener hears of success. Any Throwable along the way is logged and reported as an
 * init failure.
 */
package com.jalvator.ads.adapter.gam;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.jalvator.ads.ad.listener.IPlatformInitListener;
import com.jalvator.ads.ad.listener.InitError;
import com.jalvator.ads.ad.utils.ADLibUtils;
import com.jalvator.ads.admanager.WorkExecutor;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.admanager.log.ThrowableLogHelper;
import com.jalvator.ads.optActualAd.ad.BaseActualAdAdapter;
import com.jalvator.ads.optActualAd.impl.AbstractAdPlatform;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;
import com.jalvator.ads.optSdkMgr.OptAdSdkMgr;

import java.util.Arrays;

public class GAMAdPlatform extends AbstractAdPlatform {

    /**
     * The mute runs about 100 ms later on the main thread, and only if OptAdSdkMgr reports muted.
     * Its exceptions are printed and never reach the init listener.
     */
    private void muteAdsIfNeeded() {
        // Mute ads on the main thread after a short delay
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (OptAdSdkMgr.getInstance().isMuted()) {
                        MobileAds.setAppMuted(true);
                        MobileAds.setAppVolume(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 100);
    }

    @Override
    protected void doInit(@NonNull final IPlatformInitListener listener) {
        final Context context = OptAdGlobalConfig.getInstance().getContext();
        WorkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MobileAds.initialize(context);
                    muteAdsIfNeeded();
                    configureTestDevices(context);
                    // Success is reported once configureTestDevices returns, while the delayed
                    // mute may still be pending.
                    listener.onPlatformInitSuccess(getPlatformId());
                } catch (Throwable e) {
                    AdLog.e(ThrowableLogHelper.stackTraceToString(e));
                    // The failure message joins the platform id, " init fail:" and the exception
                    // message, for example "29 init fail:timeout".
                    listener.onPlatformInitFailed(getPlatformId(), InitError.fromMessage(getPlatformId() + " init fail:" + e.getMessage()));
                }
            }
        });
    }

    @Override
    public int getPlatformId() {
        return 29;
    }

    @Override
    public Class<? extends BaseActualAdAdapter> getAdapterClass() {
        return GAMActualAdAdapter.class;
    }

    private void configureTestDevices(Context context) {
        // Test device ids are applied only when ADLibUtils.isSdkEnabled() is true, and the list
        // holds the single id from GAMPlatform.getDeviceId.
        if (ADLibUtils.isSdkEnabled()) {
            RequestConfiguration requestConfiguration
                    = new RequestConfiguration.Builder()
                    .setTestDeviceIds(Arrays.asList(GAMPlatform.getDeviceId(context)))
                    .build();
            MobileAds.setRequestConfiguration(requestConfiguration);
        }

    }
}
