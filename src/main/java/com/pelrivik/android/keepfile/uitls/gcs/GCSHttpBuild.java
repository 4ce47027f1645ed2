/*
 * Builds the signing data for one request to the file server. A JSON block of device fields, a
 * millisecond timestamp and a 10-character nonce are added to the caller's sorted parameter map,
 * which is changed in place. That map is then flattened into key=value pairs, the secret key is
 * appended, and the result is hashed into an uppercase MD5 sign. The getters hand these values
 * back so the caller can send them as request headers.
 */
package com.pelrivik.android.keepfile.uitls.gcs;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.syvitia.common.AppUtil;
import com.syvitia.common.DUIDUtil;
import com.syvitia.common.DeviceUtil;
import com.syvitia.common.Utils;
import com.syvitia.libs.base.constant.Constant;
import com.syvitia.libs.base.utils.LibUtils;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class GCSHttpBuild {
    private String baseJson;
    private long timestamp;
    private String nonce;
    private String sign;
    private Map<String, String> extraHeaders;

    /**
     * All the work happens in the constructor. If any step throws, the exception is only printed,
     * and fields not yet set stay null or 0, so the getters can return null.
     */
    public GCSHttpBuild (Context context, TreeMap<String, Object> reqParam, String key, GCSTokenGet.OnExtendHeadersListener listener) {
        try {
            JSONObject mJbase = new JSONObject();
            mJbase.put("os", 1);
            mJbase.put("device_id", DUIDUtil.getAppDud(context));
            mJbase.put("user_id", 0);
            mJbase.put("device_model", DeviceUtil.getDeviceModel());
            mJbase.put("app_lang", "en");
            mJbase.put("sys_lang", "en");
            mJbase.put("app_version", AppUtil.getAppVersion(context));
            mJbase.put("sys_version", String.valueOf(Build.VERSION.SDK_INT));
            mJbase.put("channel", "");

            String base = mJbase.toString();
            // The same base string goes into the signature and, through getBaseJson, into the
            // header, so both carry identical text.
            baseJson = base;

            //时间戳timestamp：当前时间（毫秒）
            long timestamp = System.currentTimeMillis();
            this.timestamp = timestamp;
            //随机字符串nonce：10个字符
            String nonce = LibUtils.randomString(10);
            this.nonce = nonce;

            //参数添加到参数集合
            reqParam.put("base", base);
            reqParam.put("nonce", nonce);
            reqParam.put("timestamp", timestamp);

            // Extra headers from the listener are signed along with the other parameters and kept
            // for the caller to send as headers.
            if (listener != null) {
                Map<String, String> extraHeader = listener.getExtraHeaders();
                this.extraHeaders = extraHeader;
                if (extraHeader != null) {
                    reqParam.putAll(extraHeader);
                }
            }

            StringBuffer sb = new StringBuffer();

            // A TreeMap iterates in ascending key order, so the string is sorted by name:
            // apply_token, base, file_key, name, nonce, timestamp gives
            // apply_token=1&base=...&file_key=...&name=...&nonce=...&timestamp=...&.
            for   (Map.Entry<String, Object> entry : reqParam.entrySet()) {
                String entryKey = entry.getKey();
                Object entryValue = entry.getValue();
                // Only a non-empty key is checked for exclusion; an empty key is still appended.
                if (!TextUtils.isEmpty(entryKey)) {
                    //字段content不参与签名
                    if (entryKey.equals("content")) {
                        continue;
                    }
                    if (listener != null && listener.isKeyExcluded(entryKey)) {
                        continue;
                    }
                }

                sb.append(entryKey).append("=").append(entryValue).append("&");
            }

            // The secret key ends the string but is never put in the map or returned by a getter.
            sb.append("key").append("=").append(key);

            //加密
            String sign = Utils.md5(sb.toString()).toUpperCase();
            this.sign = sign;

            if(Constant.debugEnabled)
                Log.d("AAAAAAA 加密后",  sign);

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public String getBaseJson() {
        return baseJson;
    }

    public Map<String, String> getExtraHeaders() {
        return extraHeaders;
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
