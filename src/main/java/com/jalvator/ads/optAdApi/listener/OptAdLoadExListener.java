/*
 * Load listener that adds one combined result callback carrying status, ad info and error
 * together.
 */
package com.jalvator.ads.optAdApi.listener;

import com.jalvator.ads.optAdApi.bean.OptAdError;
import com.jalvator.ads.optAdApi.bean.OptAdInfo;
import com.jalvator.ads.optAdApi.bean.OptStatus;

/**
 * 广告加载扩展接口
 */
public interface OptAdLoadExListener extends OptAdLoadListener {
    void onLoadExResult(OptStatus status, OptAdInfo adInfo, OptAdError error);
}
