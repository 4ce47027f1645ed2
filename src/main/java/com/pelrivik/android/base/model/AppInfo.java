/*
 * Plain data holder for one installed app: callers fill it through setters and read it back
 * through getters, with no checks or derived values. The only behavior is the icon: getIcon loads
 * it from applicationInfo and caches it in drawable for getDrawable, so setApplicationInfo must
 * come before getIcon.
 */
package com.pelrivik.android.base.model;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * An installed app with its paths and storage sizes (bytes).
 */
public class AppInfo {

    private String name;
    private String packageName;
    /**
     * getIcon calls loadIcon on this without a null check, so it must be set before that call.
     */
    private ApplicationInfo applicationInfo;
    private String externalPath;
    private String internalPath;
    private boolean systemProcess;
    private String cachePath;
    private List<String> cachePathList;
    /**
     * The sizes are longs, so values past 2 GB (2^31 bytes) do not overflow as an int would.
     */
    private long cacheSize;
    private long dataSize;
    private long appSize;
    /**
     * Stays null until getIcon runs; each later getIcon call replaces it.
     */
    private Drawable drawable;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    public void setApplicationInfo(ApplicationInfo applicationInfo) {
        this.applicationInfo = applicationInfo;
    }

    public String getExternalPath() {
        return externalPath;
    }

    public void setExternalPath(String externalPath) {
        this.externalPath = externalPath;
    }

    public void setInternalPath(String internalPath) {
        this.internalPath = internalPath;
    }

    public void setSystemProcess(boolean systemProcess) {
        this.systemProcess = systemProcess;
    }

    public String getCachePath() {
        return cachePath;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    public List<String> getCachePathList() {
        return cachePathList;
    }

    public void setCachePathList(List<String> cachePathList) {
        this.cachePathList = cachePathList;
    }

    public long getCacheSize() {
        return cacheSize;
    }

    public void setCacheSize(long cacheSize) {
        this.cacheSize = cacheSize;
    }

    public long getDataSize() {
        return dataSize;
    }

    public long getAppSize() {
        return appSize;
    }

    public void setDataSize(long dataSize) {
        this.dataSize = dataSize;
    }

    public void setAppSize(long appSize) {
        this.appSize = appSize;
    }

    /**
     * @return the icon loaded by an earlier getIcon call, or null
     */
    public Drawable getDrawable() {
        return drawable;
    }

    /**
     * Loads the app icon from applicationInfo and keeps it for getDrawable.
     */
    public Drawable getIcon(PackageManager packageManager) {
        // Loads again on every call instead of reusing drawable; getDrawable gives the cached icon
        // without reloading.
        drawable = applicationInfo.loadIcon(packageManager);
        return drawable;
    }
}
