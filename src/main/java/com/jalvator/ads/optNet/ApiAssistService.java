/*
 * Retrofit interface: blockList posts a string map as the request body and emits the AdBlockRsp
 * through RxJava.
 */
package com.jalvator.ads.optNet;

import com.jalvator.ads.optBean.net.AdBlockRsp;

import io.reactivex.Observable;

import java.util.HashMap;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiAssistService {
    @POST("/adcore/instance/blocklist")
    Observable<AdBlockRsp> blockList(@Body HashMap<String, String> params);
}
