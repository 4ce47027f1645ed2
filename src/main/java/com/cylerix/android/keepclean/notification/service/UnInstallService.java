/*
 * Started after an app is uninstalled. Each start command logs, and for a non-null intent it may
 * show the "Uninstall" notice through NotifyUninstallActivity. The notice appears only when the
 * clean switch is on, the app is not in a cold start and appState is 1.
 */
package com.cylerix.android.keepclean.notification.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.android.pelrivik.language.LocalManageUtil;
import com.cylerix.android.keepclean.notification.newui.NotifyUninstallActivity;
import com.cylerix.android.keepclean.notification.utils.NotifyPreferences;
import com.pelrivik.android.base.utils.LogUtils2;
import com.pelrivik.android.keepfile.FileApplication;

/**
 * 卸载应用
 */
public class UnInstallService extends Service {

    @Override
    public void attachBaseContext(Context base) {
        // Attaches the context returned by LocalManageUtil.wrapContext instead of the raw base.
        super.attachBaseContext(LocalManageUtil.wrapContext(base));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Logged on every start, even when the intent is null and no notice can follow.
        LogUtils2.logInfo("onPush:Push uninstall", new Object[0]);
        if (intent != null) {
            final String pkg = intent.getStringExtra("pkgName");
            showUninstallNotice(pkg);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void showUninstallNotice(String pkg) {
        // All three conditions must hold. A cold start or any appState other than 1 suppresses the
        // notice even with the switch on.
        if (NotifyPreferences.isCleanSwitch(FileApplication.getAppContext()) && !FileApplication.isColdStart && FileApplication.appState == 1) {
            // The package name is not passed here, and the third argument is null.
            NotifyUninstallActivity.show(this, "Uninstall", null);
        }
    }
}
