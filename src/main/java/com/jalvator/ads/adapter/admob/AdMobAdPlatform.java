/*
 * Starts the Google Mobile Ads SDK for the shared ad framework and reports the outcome under
 * platform id 4. doInit reads the global context, then in a task handed to WorkExecutor
 * initializes MobileAds, schedules the mute step on the main looper, registers test devices and
 * finally calls the listener. getAdapterClass ties this platform to AdMobActualAdAdapter, which
 * creates the per-format ad objects.
 */
package com.jalvator.ads.adapter.admob;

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
import java.util.List;

public class AdMobAdPlatform extends AbstractAdPlatform {
    /**
     * The same id is passed back in both listener callbacks and prefixes the failure message.
     */
    @Override
    public int getPlatformId() {
        return 4;
    }

    @Override
    public void doInit(@NonNull IPlatformInitListener listener) {
        AdLog.d("AdMobAdPlatform init");
        final Context context = OptAdGlobalConfig.getInstance().getContext();

        WorkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // A Throwable from initialize or from either set-up step skips the success call
                // and becomes onPlatformInitFailed with a message like "4 init fail:<exception
                // message>".
                try {
                    MobileAds.initialize(context);
                    muteAppAudio();
                    setTestDevices(context);

                    listener.onPlatformInitSuccess(getPlatformId());
                } catch (Throwable e) {
                    AdLog.e(ThrowableLogHelper.stackTraceToString(e));

                    listener.onPlatformInitFailed(getPlatformId(), InitError.fromMessage(getPlatformId() + " init fail:" + e.getMessage()));
                }
            }
        });
    }

    /**
     * Mutes AdMob ads on the main thread shortly after init when the SDK is set to mute.
     */
    private void muteAppAudio() {
        // The mute flag is read when the posted task runs, 100 ms later, not at init; a false flag
        // leaves the volume untouched, and exceptions there are printed instead of reaching the
        // listener.
        new Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            boolean isEnabled = OptAdSdkMgr.getInstance().isMuted();
                            if (isEnabled) {
                                MobileAds.setAppMuted(true);
                                MobileAds.setAppVolume(0.0f);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                100);
    }

    private void setTestDevices(Context context) {
        // Only when ADLibUtils.isSdkEnabled() is true is this device's hashed Android id
        // registered as the sole test device for later requests.
        if (ADLibUtils.isSdkEnabled()) {
            List<String> testDeviceIds = Arrays.asList(AdMobPlatform.getHashedAndroidId(context));
            RequestConfiguration configuration = new RequestConfiguration.Builder()
                    .setTestDeviceIds(testDeviceIds)
                    .build();
            MobileAds.setRequestConfiguration(configuration);
        }
    }

    @Override
    public Class<? extends BaseActualAdAdapter> getAdapterClass() {
        return AdMobActualAdAdapter.class;
    }
}
