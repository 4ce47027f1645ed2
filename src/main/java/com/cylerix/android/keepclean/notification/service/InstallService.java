/*
 * Started with an installed package's PackageInfo and an is_replace flag. With storage permission,
 * it scans the app through ScanEngineUtils. An empty result shows the install notice, if the clean
 * switch is on and this is not a replace. Threats are saved and the first one is shown through
 * NotifyVirusActivity, if the security switch is on. Without storage permission it skips the scan
 * and applies the same install-notice rule directly.
 */
package com.cylerix.android.keepclean.notification.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.android.pelrivik.language.LocalManageUtil;
import com.cylerix.android.keepclean.data.ThreatInfo;
import com.cylerix.android.keepclean.notification.newui.NotifyInstallActivity;
import com.cylerix.android.keepclean.notification.newui.NotifyVirusActivity;
import com.cylerix.android.keepclean.notification.utils.NotifyPreferences;
import com.cylerix.android.keepclean.notification.utils.TrackEvent;
import com.cylerix.android.keepclean.security.ScanEngineUtils;
import com.cylerix.android.keepclean.util.CleanPermissionHelper;
import com.pelrivik.android.base.utils.LogUtils2;
import com.pelrivik.android.base.utils.ObjectUtils;
import com.pelrivik.android.keepfile.FileApplication;

import java.util.ArrayList;

/**
 * 安装应用
 */
public class InstallService extends Service {

    @Override
    public void attachBaseContext(Context base) {
        // Attaches the context returned by LocalManageUtil.wrapContext instead of the raw base, so
        // this service's resources resolve through the wrapped context.
        super.attachBaseContext(LocalManageUtil.wrapContext(base));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused. The service is only used through start commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent != null) {
            final PackageInfo packageInfo = intent.getParcelableExtra("install_pkg_info");
            // Without the PackageInfo extra, neither a scan nor a notice happens.
            if (packageInfo == null) {
                return super.onStartCommand(intent, flags, startId);
            }
            // A missing flag defaults to false, so the intent is treated as a fresh install.
            final boolean isReplace = intent.getBooleanExtra("is_replace", false);
            LogUtils2.logInfo("onPush:Push install", new Object[0]);
            if (CleanPermissionHelper.hasStoragePermission()) {
                try {
                    PackageManager pm = getPackageManager();
                    // getApplicationInfo throws NameNotFoundException when the package is not
                    // present. That lands in the catch below.
                    ApplicationInfo applicationInfo = pm.getApplicationInfo(packageInfo.packageName, 0);

                    // The callback may run after onStartCommand has returned. Because of this,
                    // packageInfo and isReplace are final captures.
                    ScanEngineUtils.INSTANCE.toScanInstalledApplication(applicationInfo, null, null, new ScanEngineUtils.OnSecurityScanInstalledApplicationCallBack() {
                        @Override
                        public void onProgress(int progress, int scanNum, int textureNum) {

                        }


                        @Override
                        public void onScanFinished(ArrayList<ThreatInfo> results) {
                            // No threats found: only a fresh install, not a replace, gets the
                            // install notice.
                            if (ObjectUtils.isEmpty(results)) {
                                if (NotifyPreferences.isCleanSwitch(FileApplication.getAppContext()) && !isReplace) {
                                    showInstallNotice(packageInfo, "Install");
                                }
                            } else {
                                if (NotifyPreferences.isSecuritySwitch(FileApplication.getAppContext())) {
                                    ScanEngineUtils.saveScanResults(results, false);
                                    // All results are saved, but only the first threat is passed
                                    // to the notice.
                                    ThreatInfo threatInfo = results.get(0);
                                    NotifyVirusActivity.show(InstallService.this, threatInfo);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception from the lookup or from starting the scan is tracked as
                    // trackPushFailNoPermission, even on this branch where permission was granted.
                    TrackEvent.trackPushFailNoPermission();
                }
            } else {
                // Same rule as the empty-scan case, applied without scanning.
                if (NotifyPreferences.isCleanSwitch(FileApplication.getAppContext()) && !isReplace) {
                    showInstallNotice(packageInfo, "Install");
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Every call shown here passes "Install" as propertyId.
     */
    private void showInstallNotice(PackageInfo packageInfo, String propertyId) {
        NotifyInstallActivity.show(this, propertyId, packageInfo);
    }
}
