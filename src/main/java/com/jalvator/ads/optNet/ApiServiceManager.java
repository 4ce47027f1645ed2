/*
 * Holds one Retrofit ApiService for the ad server, built on the first getInstance call with the
 * global server URL and an OptHeaderInterceptor.
 */
package com.jalvator.ads.optNet;

import com.jalvator.ads.optConfig.OptAdGlobalConfig;
import com.jalvator.ads.optLib.net.RetrofitHelper;
import com.jalvator.ads.optSdkMgr.OptAdSdkMgr;

public class ApiServiceManager {
    private final ApiService api;

    private static volatile ApiServiceManager instance;

    /**
     * Runs once, so the server URL, client IP and header parameters must be configured before the
     * first getInstance call.
     */
    private ApiServiceManager() {
        String baseUrl = OptAdGlobalConfig.getInstance().getServerUrl();

        // Stays empty when no SDK config exists yet, and the interceptor then adds no
        // x-forwarded-for header.
        String clientIp = "";
        if (OptAdSdkMgr.getInstance().getConfig() != null) {
            clientIp = OptAdSdkMgr.getInstance().getConfig().getClientIp();
        }
        api = RetrofitHelper.create(ApiService.class, baseUrl, new OptHeaderInterceptor(OptAdGlobalConfig.getInstance().getContext(), clientIp));
    }

    public static ApiServiceManager getInstance() {
        if (instance == null) {
            synchronized (ApiServiceManager.class) {
                if (instance == null) {
                    instance = new ApiServiceManager();
                }
            }
        }
        return instance;
    }

    public ApiService getApi() {
        return api;
    }
}
