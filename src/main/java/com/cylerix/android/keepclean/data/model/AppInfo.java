/*
 * Plain holder for one installed app, filled through setters and read through getters, with one
 * live lookup: getLongVersionCode asks the PackageManager on every call instead of storing a
 * value. The icon sits in a WeakReference, which lets the drawable be reclaimed while this object
 * is still held, so a caller may find it gone.
 */
package com.cylerix.android.keepclean.data.model;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import androidx.core.content.pm.PackageInfoCompat;

import com.pelrivik.android.base.BaseApp;

import java.lang.ref.WeakReference;

/**
 * An installed app as the app manager and the install cache know it: name, icon (held weakly),
 * storage size, install and last-use times, and list state (selected, notified).
 */
public class AppInfo {
    private int index;
    private String packageName;
    private String appName;
    /**
     * get() may return null once the drawable is collected, so readers must handle a missing icon.
     */
    private WeakReference<Drawable> icon;
    private boolean sys;
    private long size;
    private long firstInstallTime;
    private long lastTimeUsed;
    private boolean selected;
    private boolean notified;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public WeakReference<Drawable> getIcon() {
        return icon;
    }

    public void setIcon(WeakReference<Drawable> icon) {
        this.icon = icon;
    }

    public boolean isSys() {
        return sys;
    }

    public void setSys(boolean sys) {
        this.sys = sys;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getFirstInstallTime() {
        return firstInstallTime;
    }

    public void setFirstInstallTime(long firstInstallTime) {
        this.firstInstallTime = firstInstallTime;
    }

    public long getLastTimeUsed() {
        return lastTimeUsed;
    }

    public void setLastTimeUsed(long lastTimeUsed) {
        this.lastTimeUsed = lastTimeUsed;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isNotified() {
        return notified;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }

    /**
     * The installed version of this package; 0 once it is gone.
     */
    public long getLongVersionCode() {
        try {
            // Flags 0 asks for no extra package data; PackageInfoCompat gives the long version
            // code on every API level.
            return PackageInfoCompat.getLongVersionCode(BaseApp.getInstance().getApplication().getPackageManager()
                    .getPackageInfo(packageName, 0));
        } catch (PackageManager.NameNotFoundException e) {
            // Once the package is uninstalled the lookup throws NameNotFoundException, and the
            // caller gets 0 instead of the exception.
            return 0;
        }
    }
}
