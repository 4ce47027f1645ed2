/*
 * Contract for ad loaders: start or stop a load, reset it, and report finished and auto-load
 * state.
 */
package com.jalvator.ads.optAdLoader;

import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;

/**
 * 广告加载器接口
 */
public interface IOptLoader {

    void startLoad(boolean preload);

    void load(boolean preload, OptAdLoadListener listener);

    void reset();

    void stopLoading();

    boolean isLoadFinished();

    boolean isAutoLoad();
}
