package com.jalvator.ads.optAdApi.listener;

import com.jalvator.ads.optAdApi.bean.OptAdError;
import com.jalvator.ads.optAdApi.bean.OptAdInfo;

/**
 * 广告展示相关回调接口
 */
public interface OptAdShowListener {
    /**
     * 广告展示回调
     */
    void onAdShown(OptAdInfo adInfo);

    /**
     * 广告展示进度
     */
    void onAdShowProgress(OptAdInfo adInfo, int progress);

    /**
     * 广告展示失败回调
     */
    void onAdShowFailed(OptAdInfo adInfo, OptAdError error);

    /**
     * 广告点击回调
     */
    void onAdClicked(OptAdInfo adInfo);

    /**
     * 广告关闭回调
     */
    void onAdClosed(OptAdInfo adInfo);
}
