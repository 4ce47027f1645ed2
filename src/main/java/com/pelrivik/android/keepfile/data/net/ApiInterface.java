/*
 * Declares the backend endpoints as a Retrofit service, which DataManager turns into a proxy. Each
 * method maps to one HTTP call; most are POSTs returning an RxJava Observable of the generic
 * ResponseModel envelope, and nothing is sent until a subscriber attaches.
 */
package com.pelrivik.android.keepfile.data.net;

import com.cylerix.android.keepclean.data.model.weather.WeatherDetailRsp;
import com.pelrivik.android.base.common.UserModel;
import com.pelrivik.android.base.net.model.ResponseModel;
import com.pelrivik.android.keepfile.data.net.model.FileTokenInfo;
import com.pelrivik.android.keepfile.data.net.model.LuckyItem;
import com.pelrivik.android.keepfile.data.net.model.PushExistRsp;
import com.pelrivik.android.keepfile.data.net.model.PushSetTokenModel;
import com.pelrivik.android.keepfile.data.net.model.SettingUpdateReq;
import com.pelrivik.android.keepfile.data.net.model.SubscriptionItem;
import com.pelrivik.android.keepfile.data.net.model.UploadApplyInfo;
import com.pelrivik.android.keepfile.data.net.model.UploadApplyReq;
import com.pelrivik.android.keepfile.data.net.model.UserLevel;
import com.pelrivik.android.keepfile.data.net.model.VersionModel;

import io.reactivex.Observable;

import java.util.ArrayList;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiInterface {
    //发送验证码
    @POST("/mail/sendCode")
    Observable<ResponseModel> sendCode(@Body RequestBody params);

    //验证授权码
    @POST("/mail/verify")
    Observable<ResponseModel> sendCodeVerify(@Body RequestBody params);

    //发送反馈
    @POST("/feedback/submit")
    Observable<ResponseModel> sendFeedback(@Body RequestBody params);

    //获取userId
    @POST("/user/getUserId")
    Observable<ResponseModel<UserModel>> getUserId();

    //同步获取userId
    @POST("/user/getUserId")
    Call<ResponseModel<UserModel>> synGetUserId();

    // 获取当日星座
    @POST("/horoscope/daily")
    Observable<ResponseModel<LuckyItem>> getDailyLucky(@Body RequestBody params);

    // 检查更新
    @POST("/version/update")
    Observable<ResponseModel<VersionModel>> update();

    // 查询push是否存在
    @POST("/filereport/checkLastPush")
    Observable<ResponseModel<PushExistRsp>> getPushExistRsp();

    // 推送上报设置token
    @POST("/push/setToken")
    Observable<PushSetTokenModel> pushSetToken(@Body RequestBody params);

    // apprun
    @POST("/app/run")
    Observable<ResponseModel> sendAppRun();

    // 下载文件
    @Streaming
    @GET
    Observable<ResponseBody> download(@Url String fileUrl);

    // 设置同步
    @POST("/setting/update")
    Observable<ResponseModel> settingUpdate(@Body SettingUpdateReq request);

    // 大后台 会员 订阅商品列表接口
    @POST("/subscription/getItems")
    Observable<ResponseModel<ArrayList<SubscriptionItem>>> getSubscriptionItems();

    // 大后台 获取上传文件token
    @POST("/file/getToken")
    Observable<ResponseModel<FileTokenInfo>> getFileToken();

    // 上传申请
    @POST("/file/uploadApply")
    Observable<ResponseModel<UploadApplyInfo>> uploadApply(@Body UploadApplyReq request);

    // 上传结束
    @POST("/file/uploadFinish")
    Observable<ResponseModel<UploadApplyInfo>> uploadFinish(@Body UploadApplyReq request);

    // 用户分层
    @POST("/user/getUserLevel")
    Observable<ResponseModel<UserLevel>> getUserLevel();

    // 天气获取详情
    @POST("/weather/detail")
    Observable<ResponseModel<WeatherDetailRsp>> getWeatherDetail(@Body RequestBody params);
}
