/*
 * Keeps the request header parameters built from the SDK config. configure must run before
 * ApiServiceManager is first created, because OptHeaderInterceptor captures the parameters at that
 * point.
 */
package com.jalvator.ads.optNet;

import android.text.TextUtils;

import com.jalvator.ads.ad.AdAssistApi;
import com.jalvator.ads.ad.model.AdHeadParam;
import com.jalvator.ads.ad.utils.ADLibUtils;
import com.jalvator.ads.optAdApi.config.OptAdSdkConfig;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;
import com.jalvator.ads.optSdkMgr.OptAdSdkMgr;

public class OptRequestHeaderMgr {
    private AdHeadParam headParam;
    private static volatile OptRequestHeaderMgr instance;

    private OptRequestHeaderMgr() {
    }

    public static OptRequestHeaderMgr getInstance() {
        if (instance == null) {
            synchronized (OptAdSdkMgr.class) {
                if (instance == null) {
                    instance = new OptRequestHeaderMgr();
                }
            }
        }
        return instance;
    }

    /**
     * Null until configure has run.
     */
    public AdHeadParam getHeadParam() {
        return headParam;
    }

    public void configure(OptAdSdkConfig config) {
        this.headParam = buildGlobalHeadParam(config.getAppKey(), config.getAppId(), config.getAppLanguage(), config.getDebugMode());
        buildAssistHeadParam(config.getAppKey(), config.getAppId(), config.getAppLanguage(), config.getDebugMode());
    }

    /**
     * Built like the global variant, except that the URL is AdAssistApi.sdkTag rather than the
     * server URL.
     */
    private AdHeadParam buildAssistHeadParam(String appKey, String appId, String appLang, boolean debug) {
        AdHeadParam headParam = new AdHeadParam();
        headParam.setUrl(AdAssistApi.sdkTag);
        if (debug) {
            headParam.setAppId("10027");
        } else {
            headParam.setAppId("20023");
        }
        headParam.setAdAppId(appKey);

        if (TextUtils.isEmpty(appLang)) {
            headParam.setAppLang(ADLibUtils.getLangCode());
        } else {
            headParam.setAppLang(appLang);
        }
        headParam.setKey(appId);
        return headParam;
    }

    private AdHeadParam buildGlobalHeadParam(String appKey, String appId, String appLang, boolean debug) {
        AdHeadParam headParam = new AdHeadParam();
        // Unlike the assist variant, the URL is the ad server's.
        headParam.setUrl(OptAdGlobalConfig.getInstance().getServerUrl());
        // The debug flag picks one of two fixed app ids, and the config's app key goes into the ad
        // app id instead.
        if (debug) {
            headParam.setAppId("10027");
        } else {
            headParam.setAppId("20023");
        }
        headParam.setAdAppId(appKey);

        // TextUtils.isEmpty also covers null, so a null or empty language falls back to the code
        // from ADLibUtils.getLangCode.
        if (TextUtils.isEmpty(appLang)) {
            headParam.setAppLang(ADLibUtils.getLangCode());
        } else {
            headParam.setAppLang(appLang);
        }
        // The config's app id becomes the key that OptHeaderInterceptor passes to ADHttpBuild.
        headParam.setKey(appId);
        return headParam;
    }
}
