package com.jalvator.ads.optActualAd.ad;

import android.content.Context;

import androidx.annotation.NonNull;

import com.jalvator.ads.ad.data.OptAdInfoInner;

/**
 * bid竞价配置
 * 平台类需要继承 继承BaseBidConfig
 */
public abstract class BaseBidConfig {
    /**
     * bid 实例 初始化
     */
    public abstract void initBidder(Context context);

    /**
     * 获取bid token
     */
    public abstract String getBidToken(@NonNull final Context context);

    /**
     * C2S 请求
     */
    public abstract void requestBid(Context context, String token, OptAdInfoInner optAdInfoInner, C2SBidCallback c2SBidCallback);

}
