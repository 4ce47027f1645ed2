/*
 * Holds the Mintegral app id and key, reports platform id 14, and starts the SDK on the main
 * thread. It also keeps the set of placement ids with a loaded ad. MintegralAppOpen adds an id to
 * that set on load success, removes it on failure, show or destroy, and checks it to refuse
 * duplicate loads.
 */
package com.jalvator.ads.adapter.mintegral;

import android.content.Context;

import androidx.annotation.NonNull;

import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.jalvator.ads.ad.TopGlobalFunKt;
import com.jalvator.ads.ad.listener.IPlatformInitListener;
import com.jalvator.ads.ad.listener.InitError;
import com.jalvator.ads.ad.utils.ADLibUtils;
import com.jalvator.ads.optActualAd.ad.BaseActualAdAdapter;
import com.jalvator.ads.optActualAd.impl.AbstractAdPlatform;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MintegralAdPlatform extends AbstractAdPlatform {

    private String appKey = "";
    private String appId = "";
    /**
     * Wrapped in a synchronized set so that add, remove and contains can be called from different
     * threads. Adding an id twice keeps a single entry.
     */
    private Set<String> loadedAdIds = Collections.synchronizedSet(new HashSet<>());

    @Override
    public Class<? extends BaseActualAdAdapter> getAdapterClass() {
        return MintegralActualAdAdapter.class;
    }


    public MintegralAdPlatform(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public void addLoadedAd(String adId) {
        loadedAdIds.add(adId);
    }
    public void removeLoadedAd(String adId) {
        loadedAdIds.remove(adId);
    }
    public boolean isAdLoaded(String adId) {
        return loadedAdIds.contains(adId);
    }



    @Override
    public int getPlatformId() {
        // Must match the id that MintegralAppOpen passes to getPlatform before casting the result
        // to this class.
        return 14;
    }

    @Override
    public void doInit(@NonNull IPlatformInitListener listener) {
        ADLibUtils.isSdkEnabled();
        Context context = OptAdGlobalConfig.getInstance().getContext();
        // doInit returns before initialization finishes, and the listener is called later from the
        // posted runnable. An exception from the config, consent or init calls is reported as a
        // failure whose message starts with the id, as in "14 init fail:" followed by the
        // exception text.
        TopGlobalFunKt.postToMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    MBridgeSDK sdk = MBridgeSDKFactory.getMBridgeSDK();
                    Map<String, String> map = sdk.getMBConfigurationMap(appId, appKey);
                    sdk.setConsentStatus(context, 1);
                    sdk.setUserPrivateInfoType(context, "authority_all_info", 1);
                    sdk.init(map, context);
                    listener.onPlatformInitSuccess(getPlatformId());
                } catch (Exception e) {
                    listener.onPlatformInitFailed(getPlatformId(), InitError.fromMessage(getPlatformId() + " init fail:" + e.getMessage()));
                }
            }
        });

    }
}
