/*
 * Gathers ad-platform adapters through Builder, keyed by platform id, and exposes them as a
 * SparseArray.
 */
package com.jalvator.ads.optAdApi.config;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.jalvator.ads.optActualAd.impl.IAdPlatform;

public class OptAdPlatformConfig {

    public SparseArray<IAdPlatform> getPlatforms() {
        return platforms;
    }

    public void setPlatforms(SparseArray<IAdPlatform> platforms) {
        this.platforms = platforms;
    }

    public static class Builder{
        private SparseArray<IAdPlatform> platforms;

        public Builder(){
            platforms = new SparseArray<>();
        }

        /**
         * The first adapter registered for an id wins; a later one with the same id is dropped
         * silently, so call order decides which one is kept.
         */
        public Builder addPlatform(@NonNull IAdPlatform platform){
            final int pfid = platform.getPlatformId();
            IAdPlatform plat =  platforms.get(pfid);
            if(plat == null){
                platforms.put(pfid, platform);
            }
            return this;
        }

        /**
         * Passes the builder's own SparseArray, not a copy, so addPlatform calls made after build
         * also show up in the built config.
         */
        public OptAdPlatformConfig build() {
            OptAdPlatformConfig adPlatformConfig = new OptAdPlatformConfig();
            adPlatformConfig.setPlatforms(platforms);
            return adPlatformConfig;
        }
    }

    private SparseArray<IAdPlatform> platforms;
}
