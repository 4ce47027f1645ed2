/*
 * Show listener that also hears when a render-ready ad arrives and when rendering finishes.
 */
package com.jalvator.ads.optAdApi.listener;

import com.jalvator.ads.optAdApi.bean.OptAdInfo;

/**
 * 需要渲染时的监听
 */
public interface OptAdRenderShowListener extends OptAdShowListener {
    void onRenderReady();

    /**
     * 广告渲染完成
     */
    void onAdRendered(OptAdInfo adInfo);
}
