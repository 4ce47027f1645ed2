/*
 * Starts the Pangle SDK on behalf of the mediation layer and reports the result to an init
 * listener under platform id 6. doInit builds a PAGConfig from the app id and global config, then
 * calls PAGSdk.init. It forwards the SDK's fail and success callbacks to the listener, and any
 * throwable raised by the call itself also becomes a failure report, so the listener hears back on
 * each path.
 */
package com.jalvator.ads.adapter.pangle;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.api.init.PAGConfig;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.jalvator.ads.ad.listener.IPlatformInitListener;
import com.jalvator.ads.ad.listener.InitError;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.optActualAd.ad.BaseActualAdAdapter;
import com.jalvator.ads.optActualAd.impl.AbstractAdPlatform;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;

public class PangleAdPlatform extends AbstractAdPlatform {
    /**
     * JSON array of name/value pairs handed to the SDK through setUserData in buildConfig.
     */
    private String userData = "[{\"name\":\"mediation\",\"value\":\"ExampleMediation\"},{\"name\":\"adapter_version\",\"value\":\"1.23\"}]";
    private final String appId;

    public PangleAdPlatform(String appId) {
        this.appId = appId;
    }

    /**
     * appIconId is passed as the icon resource; texture views are on and multi-process support is
     * off.
     */
    private PAGConfig buildConfig(String appId, int appIconId) {
        return new PAGConfig.Builder().appId(appId).appIcon(appIconId)
                .useTextureView(true)
                .supportMultiProcess(false)
                .setUserData(userData)
                .build();
    }

    @Override
    public void doInit(@NonNull IPlatformInitListener listener) {
        AdLog.d("PangleAdPlatform", "init start");
        try {
            PAGSdk.init(OptAdGlobalConfig.getInstance().getContext(),
                    buildConfig(appId, OptAdGlobalConfig.getInstance().getConfigId()), new PAGSdk.PAGInitCallback() {
                        @Override
                        public void fail(int code, String msg) {
                            listener.onPlatformInitFailed(getPlatformId(), InitError.create(code, msg));
                        }

                        @Override
                        public void success() {
                            listener.onPlatformInitSuccess(getPlatformId());
                        }
                    });
            // Logged as soon as init returns, which may be before either callback has run.
            AdLog.e("PangleAdPlatform","TtAd:onInitializationFinished");
        } catch (Throwable e) {
            e.printStackTrace();
            // The failure message combines the platform id with the exception text, e.g. "6 init
            // fail:<message>".
            listener.onPlatformInitFailed(getPlatformId(), InitError.fromMessage(getPlatformId() + " init fail:" + e.getMessage()));
        }
    }

    @Override
    public int getPlatformId() {
        // Id sent with every success or failure report to the init listener.
        return 6;
    }

    @Override
    public Class<? extends BaseActualAdAdapter> getAdapterClass() {
        return PangleActualAdAdapter.class;
    }
}
