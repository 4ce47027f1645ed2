/*
 * Retrofit interface: init posts an AdConfigReq to the mock init path and emits the AdConfigRsp
 * through RxJava.
 */
package com.jalvator.ads.optNet;

import com.jalvator.ads.optBean.net.AdConfigReq;
import com.jalvator.ads.optBean.net.AdConfigRsp;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiNewService {
    @POST("/admediation/init/mock")
    Observable<AdConfigRsp> init(@Body AdConfigReq data);
}
