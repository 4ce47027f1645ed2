/*
 * OkHttp interceptor that adds signing, token and client-IP headers to each request sent through
 * the client that ApiServiceManager builds.
 */
package com.jalvator.ads.optNet;

import android.content.Context;
import android.text.TextUtils;

import com.jalvator.ads.ad.ADHttpBuild;
import com.jalvator.ads.ad.model.AdHeadParam;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class OptHeaderInterceptor implements Interceptor {
    private ADHttpBuild adBuild;

    private String clientIp = "";

    public OptHeaderInterceptor(Context context, String clientIp) {
        // The signing builder is made once, from the header parameters present at construction. If
        // OptRequestHeaderMgr is not configured by then, no signing headers are ever added.
        AdHeadParam headParam = OptRequestHeaderMgr.getInstance().getHeadParam();
        if (headParam != null) {
            this.adBuild = new ADHttpBuild(context, headParam.getKey(), headParam.getAppLang(), headParam.getAppId(), headParam.getAdAppId());
        }
        this.clientIp = clientIp;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        // Read again for each request, so a token set after construction is still sent.
        AdHeadParam headParam = OptRequestHeaderMgr.getInstance().getHeadParam();
        if (this.adBuild != null) {
            // All four signing headers come from the same builder and are added together or not at
            // all.
            builder.addHeader("base", this.adBuild.getBase());
            builder.addHeader("timestamp", String.valueOf(this.adBuild.getTimestamp()));
            builder.addHeader("nonce", this.adBuild.getNonce());
            builder.addHeader("sign", adBuild.getSign());
        }

        String token = headParam.getToken();
        if (!TextUtils.isEmpty(token)) {
            builder.addHeader("token", token);
        }

        if (!TextUtils.isEmpty(clientIp)) {
            builder.addHeader("x-forwarded-for", clientIp);
        }

        return chain.proceed(builder.build());
    }
}
