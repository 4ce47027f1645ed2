package com.cylerix.android.keepclean.command;

import com.cylerix.android.keepclean.data.model.AppInfo;

/**
 * Posted on RxBus when an app is installed (isInstall true, with its cached AppInfo) or
 * uninstalled (isInstall false, package name only).
 */
public class AppInstallCommand {
    public boolean isInstall;
    public String packageName;
    public AppInfo appInfo;
}
