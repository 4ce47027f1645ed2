/*
 * Initialises the Google Mobile Ads SDK for the RekLamup platform, id 32, and links it to
 * RekLamupActualAdAdapter. doInit runs as a WorkExecutor task: it initialises MobileAds, schedules
 * muting on the main thread, registers the device as a test device when ADLibUtils.isSdkEnabled()
 * is true, then reports success. Any Throwable thrown in those steps is logged and reported as an
 * init failure instead.
 */
package com.jalvator.ads.adapter.reklamup;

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

public class RekLamupAdPlatform extends AbstractAdPlatform {

    /**
     * Posts to the main looper with a 100 ms delay and, when the SDK manager says the app is
     * muted, mutes ads and sets volume to 0; an unmuted app is left as is. Exceptions are only
     * printed, because this runs outside doInit's try block and never reaches the init listener.
     */
    private void muteAds() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                try {

                    //is app muted
                    if (OptAdSdkMgr.getInstance().isMuted()) {
                        MobileAds.setAppMuted(true);
                        MobileAds.setAppVolume(0f);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 100);
    }

    @Override
    protected void doInit(@NonNull IPlatformInitListener platformListener) {

        final Context context = OptAdGlobalConfig.getInstance().getContext();
        WorkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    // Called from the worker task rather than the caller's thread.
                    MobileAds.initialize(context);
                    //admob 是否开启声音
                    muteAds();

                    // Runs before success is reported, so a failure while setting test devices
                    // becomes an init failure.
                    configureTestDevices(context);

                    platformListener.onPlatformInitSuccess(getPlatformId());

                } catch (Throwable e) {
                    AdLog.e(ThrowableLogHelper.stackTraceToString(e));
                    // The failure message joins the platform id and the exception message, for
                    // example "32 init fail:" followed by that message.
                    platformListener.onPlatformInitFailed(
                            getPlatformId(),
                            InitError.fromMessage(getPlatformId() + " init fail:" + e.getMessage()));
                }
            }
        });
    }

    /**
     * When enabled, replaces the request configuration with one that lists only this device's id
     * as a test device.
     */
    private void configureTestDevices(Context context) {
        if (ADLibUtils.isSdkEnabled()) {
            String deviceId = RekLamupPlatform.getDeviceId(context);
            RequestConfiguration.Builder builder =
                    new RequestConfiguration.Builder()
                            .setTestDeviceIds(Arrays.asList(deviceId));
            MobileAds.setRequestConfiguration(builder.build());
        }
    }

    @Override
    public Class<? extends BaseActualAdAdapter> getAdapterClass() {

        return RekLamupActualAdAdapter.class;
    }

    @Override
    public int getPlatformId() {

        // Fixed id used in init callbacks and in the failure message text.
        return 32;
    }
}
