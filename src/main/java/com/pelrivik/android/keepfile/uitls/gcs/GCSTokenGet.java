/*
 * Sends signed JSON POST requests to the file server and computes file hashes. Each request puts
 * its body fields into a TreeMap and passes it, with the secret key and the static listener, to
 * GCSHttpBuild. The resulting base, timestamp, nonce and sign values, plus any extra headers, are
 * sent as request headers. reportUploadSuccess posts to /file/success and returns the reply's
 * code, while fetchToken posts to /file/token and parses the reply into TokenRespones. Calls run
 * synchronously through OkHttp, so callers run them off the main thread, and computeSha256
 * supplies the file_key both requests carry.
 */
package com.pelrivik.android.keepfile.uitls.gcs;

import android.content.Context;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvitia.libs.base.constant.Constant;
import com.syvitia.libs.base.http.OkHttpUtility;
import com.pelrivik.android.base.utils.L;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class GCSTokenGet {
    public interface OnExtendHeadersListener {
        Map<String, String> getExtraHeaders();
        boolean isKeyExcluded(String key);
    }

    /**
     * Shared by every request from this class. When set, its headers are signed and sent, and the
     * keys it excludes are left out of the signature.
     */
    public static OnExtendHeadersListener extendHeadersListener = null;

   // Reports a finished upload; returns the server's code, or -1 on failure
    public static int reportUploadSuccess(Context context, String baseurl, String fileKey, String path, String key){
        OkHttpClient okHttpClient = OkHttpUtility.getClient();
        Request.Builder builder = new Request.Builder();
        builder.url(baseurl + "/file/success");
        // The later post() call replaces this GET, so the request is sent as POST.
        builder.get();
        // Stays -1 whenever the request or parsing throws. A reply without a code field yields 0
        // through optInt.
        int iRet = -1;

        try {
            JSONArray jArry = new JSONArray();
            JSONObject jObj = new JSONObject();
            jObj.put("file_key", fileKey);
            jObj.put("path", path);
            jArry .put(jObj);

            JSONObject jObjContent = new JSONObject();
            jObjContent.put("content", jArry);
            String content = jObjContent.toString();

            //体统一放到 treemap 中处理，方便后面的加密
            TreeMap<String, Object> reqParam = new TreeMap<>();

            //requestBody 中参数放到参数集合
            reqParam.put("content", jArry);

            // The content entry is skipped when signing, so the sign here covers only base, nonce,
            // timestamp and any extra headers. The body still carries
            // {"content":[{"file_key":...,"path":...}]}.
            GCSHttpBuild httpBuild = new GCSHttpBuild(context, reqParam, key, extendHeadersListener);

            builder.addHeader("base", httpBuild.getBaseJson());
            builder.addHeader("timestamp",  String.valueOf(httpBuild.getTimestamp()));
            builder.addHeader("nonce",  httpBuild.getNonce());
            builder.addHeader("sign",  httpBuild.getSign());

            if(Constant.debugEnabled) {
                Log.d("AAAAAAA 请求头 base", httpBuild.getBaseJson());
                Log.d("AAAAAAA 请求头 timestamp", String.valueOf(httpBuild.getTimestamp()));
                Log.d("AAAAAAA 请求头 nonce", httpBuild.getNonce());
                Log.d("AAAAAAA 请求头 sign", httpBuild.getSign());
            }

            Map<String, String> extraHeaders = httpBuild.getExtraHeaders();
            if (extraHeaders != null) {
                addHeaders(builder, extraHeaders);
            }

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), content);
            builder.post(body);
            Response response = FirebasePerfOkHttpClient.execute(okHttpClient.newCall(builder.build()));

           if (response != null) {
                JSONObject objRet = new JSONObject(response.body().string());

                iRet = objRet.optInt("code");
                L.logInfo("server iRet = " + iRet, new Object[0]);
            } else {
                L.logInfo("server error", new Object[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iRet;
    }

    public static TokenRespones requestTokenType1(Context context, String baseurl, String fileKey, String name, String key) {
        return fetchToken(context, baseurl, fileKey, name, "1", key);
    }

    public static TokenRespones requestToken(Context context, String baseurl, String fileKey, String name, String key) {
        return fetchToken(context, baseurl, fileKey, name, "0", key);
    }

    /**
     * applyToken is "1" from requestTokenType1 and "0" from requestToken, and it is signed and
     * sent along with file_key and name. Returns null when the request or parsing throws.
     */
    private static TokenRespones fetchToken(Context context, String baseurl, String fileKey, String name, String applyToken, String key) {
        OkHttpClient okHttpClient = OkHttpUtility.getClient();
        Request.Builder builder = new Request.Builder();
        builder.url(baseurl + "/file/token");
        builder.get();

        String content;
        TokenRespones tokenRespones = null;

        try {
            //体统一放到 treemap 中处理，方便后面的加密
            TreeMap<String, Object> reqParam = new TreeMap<>();

            //requestBody中参数放到参数集合
            reqParam.put("apply_token", applyToken);
            reqParam.put("file_key", fileKey);
            reqParam.put("name", name);

            GCSHttpBuild httpBuild = new GCSHttpBuild(context, reqParam, key, extendHeadersListener);

            //request的body内容
            JSONObject mJbody = new JSONObject();
            // The body repeats the three signed values, so changing a field means changing it both
            // in reqParam and in this JSON.
            mJbody.put("apply_token", applyToken);
            mJbody.put("file_key", fileKey);
            mJbody.put("name", name);
            content = mJbody.toString();

            builder.addHeader("base", httpBuild.getBaseJson());
            builder.addHeader("timestamp",  String.valueOf(httpBuild.getTimestamp()));
            builder.addHeader("nonce",  httpBuild.getNonce());
            builder.addHeader("sign",  httpBuild.getSign());

            if(Constant.debugEnabled) {
                Log.d("AAAAAAA 请求头  base",  httpBuild.getBaseJson());
                Log.d("AAAAAAA 请求头  timestamp",  String.valueOf(httpBuild.getTimestamp()));
                Log.d("AAAAAAA 请求头  nonce",  httpBuild.getNonce());
                Log.d("AAAAAAA 请求头  sign",  httpBuild.getSign());
            }

            Map<String, String> extraHeaders = httpBuild.getExtraHeaders();
            if (extraHeaders != null) {
                addHeaders(builder, extraHeaders);
            }

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), content);
            builder.post(body);
            Response response = FirebasePerfOkHttpClient.execute(okHttpClient.newCall(builder.build()));

            if (response != null) {
                String json = response.body().string();
                Gson gson = new Gson();
                // When the first parse yields no data, the JSON is parsed a second time by class.
                tokenRespones = gson.fromJson(json, new TypeToken<TokenRespones>() {}.getType());
                if (tokenRespones.getData() == null) {
                    tokenRespones = gson.fromJson(json, TokenRespones.class);
                }
            }
        } catch (Exception e) {
            System.out.println("~~~~~GCS token报错");
            e.printStackTrace();
        }
        return tokenRespones;
    }

    /**
     * addHeader appends rather than replaces, so an extra header with the same name as base or
     * sign is sent alongside the built one.
     */
    private static void addHeaders(Request.Builder builder, Map<String, String> extraHeaders) {
        if (extraHeaders != null) {
            for (Map.Entry<String, String> entry : extraHeaders.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
                if (Constant.debugEnabled) {
                    Log.d("AAAAAAA 请求头 ",  entry.getKey() + ": " + entry.getValue());
                }
            }
        }
    }

    /**
     * Reads the stream in 1024-byte chunks and returns the SHA-256 as 64 lowercase hex digits, or
     * an empty string if reading fails. The stream is closed only when reading succeeds.
     */
    public static String computeSha256(InputStream in) {
        String result = "";
        try {
            MessageDigest sha256Digest = MessageDigest.getInstance("SHA-256");

            byte buffer[] = new byte[1024];
            int readBytes;
            while ((readBytes = in.read(buffer, 0, buffer.length)) != -1) {
                sha256Digest.update(buffer, 0, readBytes);
            }
            in.close();
            byte[] bytes = sha256Digest.digest();
            // BigInteger drops leading zeros, so %064x pads back to full width; a digest starting
            // with byte 0x0a would otherwise print as 63 digits.
            result = String.format("%064x", new BigInteger(1, bytes));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }

}
