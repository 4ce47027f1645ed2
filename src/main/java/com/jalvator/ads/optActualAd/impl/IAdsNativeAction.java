/*
 * Adds a native-render event to IAdsAction; AdsCallback forwards it only to actions of this type.
 */
package com.jalvator.ads.optActualAd.impl;

public interface IAdsNativeAction extends IAdsAction {

    /**
     * 广告渲染成功的回调
     */
    void onNativeRendered();
}
