/*
 * Asset loader for a native ad: its constructor stores the ad, reads the ad's media data and takes
 * a callback.
 */
package com.jalvator.ads.adapter.kwai.nativead;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 原生广告素材加载类
 */
public class AssetLoader {
    private NativeAd nativeAd;
    private final List<Runnable> callbacks = new CopyOnWriteArrayList<>();


    /**
     * Declares no methods, so an empty anonymous class satisfies it.
     */
    public interface LoaderCallback {
    }

    public AssetLoader(@NonNull NativeAd nativeAd, @NonNull LoaderCallback callback) {
        this.nativeAd = nativeAd;
        nativeAd.getMediaData();
        throw new NullPointerException();
    }
}
