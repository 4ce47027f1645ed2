/*
 * Registers the Audience Network platform and starts its SDK. doInit takes the application from
 * the global config, optionally turns on the SDK debugger, and starts asynchronous initialization.
 * A handler receives the SDK's result and reports success or failure to the framework's init
 * listener. On failure, the SDK message is converted into an InitError.
 */
package com.jalvator.ads.adapter.facebook;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.jalvator.ads.ad.listener.IPlatformInitListener;
import com.jalvator.ads.ad.listener.InitError;
import com.jalvator.ads.ad.utils.ADLibUtils;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.admanager.log.ThrowableLogHelper;
import com.jalvator.ads.optActualAd.ad.BaseActualAdAdapter;
import com.jalvator.ads.optActualAd.impl.AbstractAdPlatform;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;

public class FaceBookAdPlatform extends AbstractAdPlatform {
    private static final String logTag = FaceBookAdPlatform.class.getSimpleName();

    @Override
    public int getPlatformId() {
        // The platform id passed to every init listener callback from this class.
        return 11;
    }


    /**
     * The debugger is turned on only when ADLibUtils.isSdkEnabled returns true. initialize returns
     * before the SDK finishes, and the result comes back through AudienceNetworkInitializeHandler.
     */
    private void initSdk(Application application, @NonNull final IPlatformInitListener initListener) {
        AdLog.d( logTag+"  initSdk" );

        if(ADLibUtils.isSdkEnabled()) {
            AdSettings.turnOnSDKDebugger(application);
        }

        // Initialize the SDK
        AudienceNetworkAds.buildInitSettings(application)
                .withInitListener (new AudienceNetworkInitializeHandler(application,initListener))
                .initialize();
    }


    @Override
    public void doInit(@NonNull IPlatformInitListener initListener) {
        AdLog.d( logTag+"  initPlatform" );
        Application application = OptAdGlobalConfig.getInstance().getApplication();

        initSdk(application,initListener);
    }

    @Override
    public Class<? extends BaseActualAdAdapter> getAdapterClass() {
        return FaceBookActualAdAdapter.class;
    }


    /**
     * Non-static, so it can call the outer getPlatformId when reporting to the listener.
     */
    private class AudienceNetworkInitializeHandler implements AudienceNetworkAds.InitListener {

        private final IPlatformInitListener initListener;
        AudienceNetworkInitializeHandler(Context context,IPlatformInitListener initListener) {
            this.initListener = initListener;
        }

        @Override
        public void onInitialized(AudienceNetworkAds.InitResult result) {
            AdLog.d( logTag+"  onInitialized | " + result.getMessage() );

            // If the listener's success or failure callback throws, the catch calls
            // onPlatformInitFailed. A listener can therefore receive both success and failure for
            // one initialization.
            try{
                if (result.isSuccess()) {
                    initListener.onPlatformInitSuccess(getPlatformId());
                } else {
                    InitError errorCode =InitError.fromMessage(result.getMessage());
                    initListener.onPlatformInitFailed(getPlatformId(),errorCode);
                }
            }catch(Throwable e){
                AdLog.d( logTag+"  onInitialized 异常 | "+ ThrowableLogHelper.stackTraceToString(e) );
                InitError errorCode =InitError.fromMessage(result.getMessage());
                initListener.onPlatformInitFailed(getPlatformId(),errorCode);
            }

        }
    }
}
