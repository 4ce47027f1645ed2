/*
 * Builds the signed JSON body for an event upload. buildBody first calls generateSign, which
 * records a timestamp, a 16-character random nonce and a fresh ADEvent2HttpBodyProperty.
 * generateSign then MD5-hashes these together with the app id and the config's app key. The body
 * repeats that same timestamp, nonce and property object next to the caller's event array and the
 * resulting sign.
 */
package com.jalvator.ads.ad.statistics;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalvator.ads.ad.utils.ADLibUtils;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;

public class ADEvent2HttpBuild {

    private final static String TAG = ADEvent2HttpBuild.class.getSimpleName();
    /**
     * Appended to the signed text only; it never appears in the body.
     */
    private final String secretKey;
    private final int appId;
    private ADEvent2HttpBodyProperty bodyProperty;
    private long timestamp;
    private String nonce;
    private String sign;

    public ADEvent2HttpBuild() {
        OptAdGlobalConfig.getInstance().getContext();
        appId = OptAdGlobalConfig.getInstance().getSdkId();
        secretKey = OptAdGlobalConfig.getInstance().getAppKey();
    }

    /**
     * 生成上报的 sign
     */
    private void generateSign() {
        timestamp = System.currentTimeMillis();
        nonce = ADLibUtils.randomString(16);// 随机数
        //获取body 和 property
        bodyProperty = new ADEvent2HttpBodyProperty();

        // The signed text lists keys in alphabetical order with no separators and appends the key
        // last. For example, app id 7, nonce "ab" and timestamp 1000 give
        // "app_id=7nonce_str=abproperty={...}sign_type=md5source=1timestamp=1000" followed by the
        // key.
        StringBuilder signBuilder = new StringBuilder();
        signBuilder.append("app_id=").append(appId);
        signBuilder.append("nonce_str=").append(nonce);
        signBuilder.append("property={").append(bodyProperty.toString()).append("}");
        signBuilder.append("sign_type=").append("md5");
        signBuilder.append("source=").append("1");
        signBuilder.append("timestamp=").append(timestamp);
        signBuilder.append(secretKey);
        sign = ADLibUtils.md5Bytes(signBuilder.toString().getBytes());

        AdLog.e(TAG, "setSign MD5 = " + sign);
    }

    /**
     * 生成body包
     *
     * @return String
     */
    public String buildBody(JsonArray sdkEventArray) {
        // Must run before the body is assembled, because it sets timestamp, nonce and
        // bodyProperty. Each call regenerates all three, so every body gets its own signature and
        // a new device snapshot.
        generateSign();//封装sign

        JsonObject jo = new JsonObject();
        jo.addProperty("app_id", String.valueOf(appId));
        jo.addProperty("timestamp", String.valueOf(timestamp)); //Long
        jo.addProperty("source", String.valueOf(1));
        jo.addProperty("nonce_str", nonce); //String 随机字符，用于sign校验
        jo.add("data", sdkEventArray); //Array data
        jo.add("property", bodyProperty.toJsonObject());
        jo.addProperty("sign_type", "md5");
        jo.addProperty("sign", sign);

        String body = jo.toString();
        if (ADLibUtils.isSdkEnabled()) {
            AdLog.e(TAG, "getBody = " + body);
        }
        return body;
    }
}
