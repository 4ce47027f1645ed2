/*
 * Adds signing headers to each request and makes sure a user id exists before most calls.
 * intercept first gives a POST with no body, or with an empty untyped body, a "{}" JSON body.
 * signRequest then collects device info, body text, nonce, timestamp and token into a map, hashes
 * them in computeSign, and writes every entry except the body text as a header. checkUserId may
 * then run a blocking user id request, and logRequest prints the signed request. The body is
 * settled before signing, so the signature covers the body that is actually sent.
 */
package com.pelrivik.android.keepfile.data.net

import android.os.Build
import android.text.TextUtils
import android.util.ArrayMap
import android.util.Log
import com.android.pelrivik.language.LocalManageUtil
import com.cylerix.android.keepclean.util.CleanTimeUtil
import com.syvitia.common.DUIDUtil
import com.syvitia.libs.base.utils.IGGLangUtil
import com.syvitia.libs.statistics.IGGAgent
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.common.UserHelper
import com.pelrivik.android.base.common.UserModel
import com.pelrivik.android.base.net.interceptor.HeaderInterceptor
import com.pelrivik.android.base.net.model.ResponseError
import com.pelrivik.android.base.net.model.ResponseModel
import com.pelrivik.android.base.utils.EncryptUtils
import com.pelrivik.android.keepfile.FileApplication
import com.pelrivik.android.keepfile.data.DataManager
import com.pelrivik.android.keepfile.data.RetrofitManager
import com.pelrivik.android.keepfile.uitls.UserTool
import com.pelrivik.android.statistics.UpEventUtil
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.nio.charset.Charset
import java.security.SecureRandom

public class KtHttpHeaderInterceptor : HeaderInterceptor() {

    /**
     * One generator shared across calls, used only for nonces.
     */
    private val secureRandom = SecureRandom()

    /**
     * These names serve both as map keys for signing and as the header names sent.
     */
    private val baseKey = "base"
    private val timestampKey = "timestamp"
    private val nonceKey = "nonce"
    private val signKey = "sign"
    private val tokenKey = "token"

    // 原始的Body，用于计算结果,此key不参与提交到服务器
    private val dataKey = "data"

    private val deviceIdKey = "device_id"

    private val tag = KtHttpHeaderInterceptor::class.java.simpleName

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val requestBuilder: Request.Builder = chain.request().newBuilder()
        var request: Request = chain.request()
        // Stays 0 and only sets the threshold in the POST check below.
        var requestContentLength = 0L

        if ("POST" == request.method()) {
            var requestBody: RequestBody? = request.body()
            // Reads as null, or else length at most 0 with no content type. For example, a null
            // body or a 0-byte untyped body becomes "{}", and so does an untyped body of unknown
            // length -1; a 0-byte body that has a type is kept.
            if (requestBody == null || requestBody.contentLength() <= requestContentLength && requestBody.contentType() == null) {
                requestBody = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), "{}")
                requestBuilder.post(requestBody)
            }
        }

        // Built before signing so the replacement body is part of the signed data.
        request = requestBuilder.build()
        request = signRequest(request)
        val url = request.url().toString()
        // Runs on the calling OkHttp thread and may block it on a synchronous network call.
        checkUserId(url)
        logRequest(request)
        return try {
            chain.proceed(request)
        } catch (e: Exception) {
            throw e
        }
    }

    fun checkUserId(url: String) {
        // Requests whose URL contains the getUserId endpoint path skip the check entirely.
        if (!url.contains(RetrofitManager.baseUrl + "/user/getUserId")) {
            if (FileApplication.needCheckSnid) {
                // Fetches only when no user model is saved or the stored user id is empty.
                if (UserTool.getUserModel() == null || TextUtils.isEmpty(UserHelper.getUserId())) {
                    try {
                        Log.i(tag, "---------checkSnid------------------------------------ ")
                        // execute() is synchronous; exceptions thrown inside this block are
                        // printed and swallowed, so the original request still proceeds without a
                        // user id.
                        var resUser = DataManager.getInstance().synGetUserId().execute().body()
                        var userModel: UserModel? = (resUser as ResponseModel<UserModel?>).data
                        if (userModel != null && !TextUtils.isEmpty(userModel.user_id)) {
                            // On a non-empty id, binds it to the statistics agent, saves the model
                            // and reports it.
                            IGGAgent.getInstance().bindUser(userModel.user_id)
                            UserTool.saveUser(userModel)
                            UpEventUtil.noopReportEvent(userModel.user_id)
                            UpEventUtil.noopFlush()
                        } else {
                            val error = ResponseError()
                            error.setCode(404)
                            error.setMessage("snid is null")
                            throw error
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    private fun signRequest(request: Request): Request {
        // Entries written to this map become headers, except the data entry, which only feeds the
        // signature.
        val map = ArrayMap<String, String>()
        map.put(baseKey, buildDeviceInfo())
        var requestBody: RequestBody? = request.body()

        if (requestBody != null) {
            // 可以提交的格式，加密内容不提交
            map.put(dataKey, readBody(requestBody))
        }
        map.put(nonceKey, generateNonce());
        // Epoch milliseconds as a decimal string.
        map.put(timestampKey, System.currentTimeMillis().toString() + "");
        map.put(tokenKey, UserHelper.getToken());
        // The sign is computed while the data entry is still present and is added last, so it
        // never hashes itself.
        map.put(signKey, computeSign(map))
        // Removed so the body text is not sent as a header.
        if (map.containsKey(dataKey)) {
            map.remove(dataKey)
        }
        var newRequestBuilder: Request.Builder = request.newBuilder()
        for (key in map.keys) {
            // header() replaces any existing header with the same name; a null value is sent as an
            // empty string.
            newRequestBuilder.header(key, map.get(key) ?: "")
        }
        return newRequestBuilder.build()
    }

    /**
     * 生成10位的随机串
     */
    private fun generateNonce(): String {
        val random = StringBuilder()
        // 0..9 is inclusive, giving 10 characters; each is 'a' plus 0 to 25, so only lowercase
        // letters.
        for (i in 0..9) {
            random.append('a' + secureRandom.nextInt(26))
        }
        return random.toString()
    }

    private fun computeSign(map: ArrayMap<String, String>): String {
        var sb = StringBuilder("")
        // The fixed order makes the signed string independent of the map's order; absent keys are
        // skipped, so a bodiless GET signs "base=…&nonce=…&timestamp=…&token=…".
        var signKeys = ArrayList<String>()
        signKeys.add(baseKey)
        signKeys.add(dataKey)
        signKeys.add(nonceKey)
        signKeys.add(timestampKey)
        signKeys.add(tokenKey)

        for (signKey in signKeys) {
            if (map.containsKey(signKey)) {
                if (sb.isNotEmpty()) {
                    sb.append("&")
                }
                sb.append(signKey).append("=").append(map.get(signKey))
            }
        }
        // Logs the string without the suffix appended next.
        Log.i(tag, "  ---------   Sign转MD5前: $sb")
        // The suffix is appended directly after the last value with no separator, then the MD5
        // result is uppercased.
        sb.append("SIGN_SALT_PLACEHOLDER")
        var md5Sign: String = EncryptUtils.getStringMd5(sb.toString())
        return md5Sign.uppercase()
    }

    @Throws(IOException::class)
    private fun readBody(requestBody: RequestBody): String {
        // Defaults to UTF-8 unless the content type names a charset.
        var charset: Charset? = Charset.forName("UTF-8")
        var buffer = Buffer()
        requestBody.writeTo(buffer)
        var mediaType: MediaType? = requestBody.contentType()
        if (mediaType != null) {
            charset = mediaType.charset(charset)
        }
        return buffer.readString(charset!!)
    }

    private fun buildDeviceInfo(): String {
        // A JSONException is only printed, so the keys put before the failure are still returned.
        var base = JSONObject()

        try {
            var context = BaseApp.getInstance().application
            var id = DUIDUtil.getAppDud(context)
            base.put(deviceIdKey, id)
            base.put("os", 1)
            base.put("device_model", "${Build.BRAND} ${Build.MODEL}")
            base.put("app_lang", LocalManageUtil.getLanguageCode(context))
            base.put("sys_lang", IGGLangUtil.getCurrentLanguage())
            base.put("app_version", "10003305")
            base.put("sys_version", Build.VERSION.RELEASE)
            base.put("channel", "gms")
            // Prefixes the offset with "GMT".
            base.put("timezone", "GMT" + CleanTimeUtil.getTimeZoneOffset())
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return base.toString()
    }

    /**
     * 打印请求
     */
    private fun logRequest(request: Request?) {
        if (request == null) {
            return
        }
        Log.i(tag, "--------- 请求打印 start ---------------------------------------- ")
        Log.i(tag, "Url   : " + request.url())
        Log.i(tag, "Method: " + request.method())
        Log.i(tag, "\nHeads : " + request.headers())
        val requestBody: RequestBody? = request.body()
        // With no body the method returns before printing the end marker.
        if (requestBody == null) {
            return
        }
        try {
            val sourceClone: Buffer = Buffer()
            requestBody.writeTo(sourceClone)
            val mediaType: MediaType = requestBody.contentType()!!
            // charset() without a default returns null when the type names none, which falls back
            // to UTF-8.
            var charset: Charset? = mediaType.charset()
            if (charset == null) {
                charset = Charset.forName("utf-8")
            }
            // Reads from the copy written above, leaving the request's own body as it was.
            Log.i(tag, "Params: " + charset?.let { sourceClone.readString(it) })
        } catch (e: IOException) {
            e.printStackTrace()
        }
        Log.i(tag, "--------- 请求打印 end ---------------------------------------- ")
    }
}
