/*
 * Retrofit interface to the ad server, built by ApiServiceManager. init returns the AdRequestData
 * that OptAdConfigMgr caches, and bid posts an AdBidReq for a BidResponse.
 */
package com.jalvator.ads.optNet;

import com.jalvator.ads.ad.data.AdRequestData;
import com.jalvator.ads.bid.bean.BidResponse;
import com.jalvator.ads.optBean.net.AdBidReq;

import io.reactivex.Observable;

import java.util.HashMap;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiService {
    @POST("/v4/init")
    Observable<AdRequestData> init(
            @Body HashMap<String, String> params);

    @POST("/v4/bidv1")
    Observable<BidResponse> bid(@Body AdBidReq data);
}
