/*
 * Starts the Google Mobile Ads SDK under platform id 28 and reports the outcome to the init
 * listener. doInit hands the work to WorkExecutor, which runs initialize, the mute step and the
 * test-device step in that order before reporting success. Any throwable from these steps is
 * logged and turned into an InitError. The mute step only schedules work on the main thread 100 ms
 * later, so it may run after success is reported. getAdapterClass links this platform to
 * A4GActualAdAdapter, which creates the per-format wrappers.
 */
package com.jalvator.ads.adapter.a4g;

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

public class A4GAdPlatform extends AbstractAdPlatform {
    @Override
    protected void doInit(@NonNull IPlatformInitListener listener) {
        // The context is read on the calling thread and captured by the runnable.
        Context context = OptAdGlobalConfig.getInstance().getContext();
        WorkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MobileAds.initialize(context);
                    muteAdsOnInit();
                    applyTestDeviceIds(context);
                    // Success is reported only if initialize and both follow-up steps returned
                    // without throwing.
                    listener.onPlatformInitSuccess(getPlatformId());
                } catch (Throwable e) {

                    AdLog.e(ThrowableLogHelper.stackTraceToString(e));
                    // The failure text joins the platform id and the exception message, giving for
                    // example "28 init fail:<message>".
                    listener.onPlatformInitFailed(getPlatformId(),InitError.fromMessage(getPlatformId() +" init fail:" + e.getMessage()));
                }
            }
        });
    }

    @Override
    public int getPlatformId() {
        return 28;
    }

    @Override
    public Class<? extends BaseActualAdAdapter> getAdapterClass() {
        return A4GActualAdAdapter.class;
    }

    private void muteAdsOnInit() {
        // The mute flag is read when the posted task runs, 100 ms after scheduling, not when
        // doInit ran. Exceptions inside this task are only printed and never reach the init
        // listener.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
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

    private void applyTestDeviceIds(Context context) {
        // Test devices are registered only when ADLibUtils.isSdkEnabled() is true. The list then
        // holds exactly one id, this device's as returned by A4GPlatform.getDeviceId.
        if (ADLibUtils.isSdkEnabled()) {
            List<String> testDeviceIds = Arrays.asList(new String[]{A4GPlatform.getDeviceId(context)});
            RequestConfiguration configuration = new RequestConfiguration.Builder()
                    .setTestDeviceIds(testDeviceIds)
                    .build();
            MobileAds.setRequestConfiguration(configuration);
        }
    }

}
