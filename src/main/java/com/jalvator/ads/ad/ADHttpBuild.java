/*
 * Builds the common request envelope for the ad server. It gathers app, device, screen, carrier
 * and ad-identifier values into one JSON string, stamps it with the current time and a random
 * 10-character nonce, and signs all three with the caller's key. All work happens once in the
 * constructor, and the getters only read the results. If any step throws, the exception is printed
 * and any field not yet assigned stays null or 0, so a caller can receive a null base or sign.
 */
package com.jalvator.ads.ad;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.jalvator.ads.ad.utils.ADLibUtils;
import com.jalvator.ads.ad.utils.DeviceUtil;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * @description：请求体 base
 */
public class ADHttpBuild {
    /**
     * Compact JSON text of the device and app fields; the same text is also signed under the name
     * "base".
     */
    private String base;
    private String sign;
    private long timestamp;
    private String nonce;

    public ADHttpBuild(Context context, String key, String id, String userId, String appId) {
        try {
            JSONObject baseJson = new JSONObject();
            baseJson.put("v", 2);//版本号
            baseJson.put("app_id", appId);//appid
            baseJson.put("os", 1);//设备操作系统
            baseJson.put("brand", Build.BRAND.toLowerCase());//厂商 品牌
            baseJson.put("model", Build.MODEL);//机型 型号
            baseJson.put("lang", ADLibUtils.getDeviceLanguage());//设备语言
            baseJson.put("sdkvcode", 101251600);//sdk版本code
            baseJson.put("sdkv", "1.25.16.0");//sdk版本号
            baseJson.put("appvcode", ADLibUtils.getAppVersionCode(context));//app版本code
            baseJson.put("appv", ADLibUtils.getAppVersionName(context));//app版本号
            baseJson.put("osv", String.valueOf(Build.VERSION.SDK_INT));// 操作系统的版本号
            baseJson.put("bundle", context.getPackageName());// 包名
            baseJson.put("screen_width", ADLibUtils.getScreenWidth());//屏幕的宽度
            baseJson.put("screen_height", ADLibUtils.getScreenHeight());//屏幕的高度
            baseJson.put("mccmnc", DeviceUtil.getNetworkOperator(context));//sim卡提供商

            // 广告标识符
            String gaid = "";
            // Each identifier lookup has its own catch, so a failure only leaves that one field as
            // an empty string instead of aborting the whole body.
            try {
                gaid = ADLibUtils.getAdInfoSecondary(context);
            } catch (Exception ignored) {
            }
            String deviceid = "";
            try {
                deviceid = ADLibUtils.getAdInfoPrimary(context);
            } catch (Exception ignored) {
            }
            baseJson.put("device_id", deviceid);//设备唯一识别信息
            baseJson.put("gaid", gaid);
            this.base = baseJson.toString();
            this.timestamp = System.currentTimeMillis();
            this.nonce = ADLibUtils.randomString(10);
            // TreeMap orders keys alphabetically, so the signed text is always base, nonce,
            // timestamp, e.g. "base={...}&nonce=ab12cd34ef&timestamp=123&key=K".
            Map<String, Object> map = new TreeMap<>();
            map.put("base", base);
            map.put("nonce", nonce);
            map.put("timestamp", timestamp);
            String v = "";
            StringBuilder builder = new StringBuilder();
            Set<Map.Entry<String, Object>> entrySet = map.entrySet();
            for (Map.Entry<String, Object> entry : entrySet) {
                String k = entry.getKey();//key
                Object o = entry.getValue();//value
                if (!TextUtils.isEmpty(k) && k.equals("content")) {
                    continue;
                }
                builder.append(k).append("=").append(o).append("&");
            }
            v = builder.toString();
            // The key goes after the sorted pairs, joined by the trailing "&" that the loop
            // leaves, and it only enters the hash input.
            v += "key=" + key;
            // The signature is the uppercased result of ADLibUtils.md5String over that text. A
            // matching signature needs the same base, nonce, timestamp and key, joined in the same
            // order.
            this.sign = ADLibUtils.md5String(v).toUpperCase();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getBase() {
        return base;
    }

    public String getNonce() {
        return nonce;
    }

    public String getSign() {
        return sign;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
