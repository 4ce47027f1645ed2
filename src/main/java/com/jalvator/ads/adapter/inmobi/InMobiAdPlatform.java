/*
 * Starts the InMobi SDK for the ad framework and names the adapter class that serves InMobi ads.
 * doInit first sets the SDK log level and builds a consent JSON object. It then starts InMobiSdk
 * with the global context and the app id given to the constructor. The SDK's completion callback
 * reports success or failure to the passed listener, tagged with getPlatformId. getAdapterClass
 * points the framework at InmobiActualAdAdapter.
 */
package com.jalvator.ads.adapter.inmobi;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.inmobi.sdk.InMobiSdk;
import com.inmobi.sdk.SdkInitializationListener;
import com.jalvator.ads.ad.listener.IPlatformInitListener;
import com.jalvator.ads.ad.listener.InitError;
import com.jalvator.ads.ad.utils.ADLibUtils;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.optActualAd.ad.BaseActualAdAdapter;
import com.jalvator.ads.optActualAd.impl.AbstractAdPlatform;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class InMobiAdPlatform extends AbstractAdPlatform {

    private static final String TAG = InMobiAdPlatform.class.getSimpleName();

    /**
     * InMobi account id handed to InMobiSdk.init; the constructor sets it once.
     */
    private String appId = "";

    public InMobiAdPlatform(String inAppId){
        appId = inAppId;
    }

    @Override
    public void doInit(@NonNull IPlatformInitListener listener) {
        // DEBUG logging only when ADLibUtils.isSdkEnabled() is true; otherwise the SDK logs
        // nothing.
        InMobiSdk.setLogLevel(ADLibUtils.isSdkEnabled() ? InMobiSdk.LogLevel.DEBUG : InMobiSdk.LogLevel.NONE);
        JSONObject consentObject = new JSONObject();
        try {
            consentObject.put("gdpr_consent_available", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        InMobiSdk.init(OptAdGlobalConfig.getInstance().getContext(),appId, consentObject, new SdkInitializationListener() {
            @Override
            public void onInitializationComplete(@Nullable Error error) {
                // A null error is the only success case. On failure the SDK message goes through
                // InitError.fromMessage to the listener.
                if(error == null){
                    AdLog.d(TAG, "InMobi SDK Initialization Success");
                    listener.onPlatformInitSuccess(getPlatformId());
                }else {
                    AdLog.e(TAG, "InMobi SDK Initialization failed: " + error.getMessage());
                    listener.onPlatformInitFailed(getPlatformId(), InitError.fromMessage(error.getMessage()));
                }
            }
        });
    }

    // InMobi's platform id
    @Override
    public int getPlatformId() {
        return 13;
    }

    @Override
    public Class<? extends BaseActualAdAdapter> getAdapterClass() {
        return InmobiActualAdAdapter.class;
    }
}
