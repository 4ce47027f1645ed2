/*
 * Wraps the Retrofit API interface in a lazily created process-wide singleton and exposes one
 * method per backend call. Callers that send data pass a model, map or string, which toRequestBody
 * turns into a JSON body before it reaches ApiInterface; calls without parameters are forwarded
 * directly. Every method returns the RxJava Observable or Retrofit Call unstarted, so subscribing
 * or executing, and picking the thread, is left to the caller.
 */
package com.pelrivik.android.keepfile.data;

import android.text.TextUtils;

import com.cylerix.android.keepclean.data.model.SetTokenModel;
import com.cylerix.android.keepclean.data.model.weather.WeatherDetailRsp;
import com.google.gson.Gson;
import com.pelrivik.android.base.common.UserModel;
import com.pelrivik.android.base.net.model.ResponseModel;
import com.pelrivik.android.keepfile.data.net.ApiInterface;
import com.pelrivik.android.keepfile.data.net.model.FeedbackModel;
import com.pelrivik.android.keepfile.data.net.model.LuckyItem;
import com.pelrivik.android.keepfile.data.net.model.PushSetTokenModel;
import com.pelrivik.android.keepfile.data.net.model.VersionModel;

import io.reactivex.Observable;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;

public class DataManager {

    public static DataManager getInstance() {
        return DataManagerHolder.instance;
    }

    /**
     * The holder class is loaded only on the first getInstance call, and JVM class initialization
     * runs the constructor once even when several threads call getInstance together.
     */
    private static class DataManagerHolder {
        private static DataManager instance = new DataManager();
    }

    private DataManager() {
        // RetrofitManager must be ready when the holder first loads; the created proxy is reused
        // for every call.
        apiInterface = RetrofitManager.INSTANCE.getRetrofit().create(ApiInterface.class);
    }

    private ApiInterface apiInterface;

    // body utils
    private RequestBody toRequestBody(Object value) {
        // Null and empty strings both become the empty object {}; a non-empty String is sent
        // verbatim without checking, and any other object is serialized by Gson, e.g. a map
        // holding key date becomes {"date":"..."}.
        String content = "{}";
        if (value != null) {
            if (value instanceof String) {
                if (!TextUtils.isEmpty((String) value)) {
                    content = (String) value;
                }
            } else {
                content = new Gson().toJson(value);
            }
        }
        // The body is labelled JSON in UTF-8 whatever its content.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), content);
    }

    // 设置token
    public Observable<PushSetTokenModel> pushSetToken(SetTokenModel model) {
        return apiInterface.pushSetToken(toRequestBody(model));
    }

    // 发送验证码
    public Observable<ResponseModel> sendCode(Object params) {
        return apiInterface.sendCode(toRequestBody(params));
    }

    //验证授权码
    public Observable<ResponseModel> sendCodeVerify(Object params) {
        return apiInterface.sendCodeVerify(toRequestBody(params));
    }

    //发送反馈
    public Observable<ResponseModel> sendFeedback(FeedbackModel params) {
        return apiInterface.sendFeedback(toRequestBody(params));
    }

    //天气获取详情
    public Observable<ResponseModel<WeatherDetailRsp>> getWeatherDetail(Object params) {
        // Both branches send the same body, since toRequestBody already turns null into {}.
        if (params == null) {
            return apiInterface.getWeatherDetail(toRequestBody(null));
        }
        return apiInterface.getWeatherDetail(toRequestBody(params));
    }

    // 获取userId
    public Observable<ResponseModel<UserModel>> getUserId() {
        return apiInterface.getUserId();
    }

    /**
     * Same endpoint as getUserId, but returns a Call that the caller runs with execute for a
     * blocking result or with enqueue.
     */
    public Call<ResponseModel<UserModel>> synGetUserId() {
        return apiInterface.synGetUserId();
    }

    // 获取当日星座
    public Observable<ResponseModel<LuckyItem>> getDailyLucky() {
        Map<String, String> params = new HashMap<>();
        // The date uses the device's default time zone and locale, so the server receives the
        // local calendar day in yyyy-MM-dd form.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date = simpleDateFormat.format(System.currentTimeMillis());
        params.put("date", date);
        return apiInterface.getDailyLucky(toRequestBody(params));
    }

    // 检查更新
    public Observable<ResponseModel<VersionModel>> checkUpdate() {
        return apiInterface.update();
    }
}
