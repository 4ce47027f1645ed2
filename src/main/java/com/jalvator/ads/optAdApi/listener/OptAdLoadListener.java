package com.jalvator.ads.optAdApi.listener;

import com.jalvator.ads.optAdApi.bean.OptAdError;
import com.jalvator.ads.optAdApi.bean.OptAdInfo;
import com.jalvator.ads.optAdApi.bean.OptStatus;

/**
 * 广告加载接口
 */
public interface OptAdLoadListener {

    /**
     * 加载开始回调
     */
    void onLoadStart();


    /**
     * 加载成功回调
     */
    void onLoadSuccess(OptAdInfo adInfo);

    /**
     * 加载失败回调
     */
    void onLoadFailed(OptStatus status, OptAdInfo adInfo, OptAdError error);
}
