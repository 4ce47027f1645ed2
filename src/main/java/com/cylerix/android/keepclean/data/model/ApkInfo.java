/*
 * Plain holder for what is known about one APK file: fields are set and read back through
 * accessors, with no logic of its own. The version code found in the file and the version code of
 * the installed copy are kept side by side, so a caller can compare them without asking the
 * package manager again.
 */
package com.cylerix.android.keepclean.data.model;

import android.graphics.drawable.Drawable;

/**
 * An APK file on storage and what its package says: the app it installs, its version and whether
 * that app is already installed (with the installed version code).
 */
public class ApkInfo {
    private String pkgName;
    private String appName;
    private String appVersionName;
    /**
     * Version code of the package inside this APK file, kept as a long.
     */
    private long longVersionCode;
    /**
     * Version code of the copy of the package already on the device, paired with installed.
     */
    private long installedLongVersionCode;
    /**
     * Held directly, unlike the weak reference in AppInfo, so the drawable stays as long as this
     * object does.
     */
    private Drawable icon;
    /**
     * Defaults to false until a caller sets it.
     */
    private boolean installed;
    private String fileName;
    private String path;
    private long size;
    private long lastModified;
    private String mimeType;

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public long getLongVersionCode() {
        return longVersionCode;
    }

    public void setLongVersionCode(long longVersionCode) {
        this.longVersionCode = longVersionCode;
    }

    public long getInstalledLongVersionCode() {
        return installedLongVersionCode;
    }

    public void setInstalledLongVersionCode(long installedLongVersionCode) {
        this.installedLongVersionCode = installedLongVersionCode;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
