/*
 * Keeps a process-wide cache of installed apps keyed by package name and updates it from package
 * broadcasts. register installs the receiver for add, replace and remove events and fills the
 * cache once on a computation thread. Until the cache holds a package, the static lookups return
 * null, false or 0 for it. Install and removal events update the cache and post an
 * AppInstallCommand on RxBus. In keep-alive mode 1, when not restricted, they also start the
 * install or uninstall service through KeepAliveService.
 */
package com.cylerix.android.keepclean.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.cylerix.android.keepclean.command.AppInstallCommand;
import com.cylerix.android.keepclean.data.model.AppInfo;
import com.cylerix.android.keepclean.notification.service.InstallService;
import com.cylerix.android.keepclean.notification.service.UnInstallService;
import com.cylerix.android.keepclean.notification.utils.NotifyPreferences;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.RxBus;
import com.pelrivik.android.base.utils.ApkUtil;
import com.pelrivik.android.base.utils.ObjectUtils;
import com.pelrivik.android.keepfile.FileApplication;
import com.pelrivik.android.keepfile.ad.AdHelper;
import com.pelrivik.android.keepfile.service.KeepAliveService;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppInstallReceiver extends BroadcastReceiver {
    /**
     * Source of AppInfo indexes. It is incremented only under the class lock in saveAppInfo, so
     * each new entry gets a distinct value even when the scan and a broadcast create entries at
     * the same time.
     */
    private static int nextIndex = 0;

    /**
     * A concurrent map is used because the initial scan writes from a computation thread while
     * broadcasts and lookups read and write it on other threads.
     */
    private static Map<String, AppInfo> appInfoMap = new ConcurrentHashMap<>();

    public static void register(final Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");

        // Each call registers another receiver instance and starts another full scan.
        context.registerReceiver(new AppInstallReceiver(), filter);

        // The scan runs off the caller's thread. Its result and any error are discarded, so a
        // failed scan leaves whatever entries were already cached.
        Observable.just(1)
                .map(integer -> {
                    scanInstalledApps(context);
                    return 0;
                })
                .subscribeOn(Schedulers.computation())
                .subscribe(o -> {
                }, e -> {
                });
    }

    public static String getAppName(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return null;
        }

        AppInfo app = appInfoMap.get(pkgName);
        if (app != null) {
            return app.getAppName();
        }

        return null;
    }

    /**
     * This asks PackageManager directly instead of the cache, so it also sees packages the scan
     * has not reached yet. A NameNotFoundException means false.
     */
    public static boolean isInstalled(String pkgName) {
        if (ObjectUtils.isEmpty(pkgName)) {
            return false;
        }

        try {
            BaseApp.getInstance().getApplication().getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return false;
    }

    /**
     * The app's own package counts as known even though the scan skips it.
     */
    public static boolean isKnownPackage(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }

        if (pkgName.equals(BaseApp.getInstance().getApplication().getPackageName())) {
            return true;
        }

        AppInfo app = appInfoMap.get(pkgName);
        return app != null;
    }

    /**
     * For the app's own package the version comes from ApkUtil. Any other package returns 0 until
     * it is cached.
     */
    public static long getVersionCode(String pkgName) {
        if (ObjectUtils.isEmpty(pkgName)) {
            return 0;
        }
        if (pkgName.equals(BaseApp.getInstance().getApplication().getPackageName())) {
            return ApkUtil.getVersionCode(BaseApp.getInstance().getApplication());
        }

        if (appInfoMap == null) {
            return 0;
        }

        if (appInfoMap.get(pkgName) != null) {
            return appInfoMap.get(pkgName).getLongVersionCode();
        }

        return 0;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // For package broadcasts the data URI is package:<name>, so the scheme-specific part is
        // the package name.
        String pkgName = intent.getData() != null ? intent.getData().getSchemeSpecificPart() : null;
        if (TextUtils.isEmpty(action) || TextUtils.isEmpty(pkgName)) {
            return;
        }

        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        // 应用安装
        if ((action.equals(Intent.ACTION_PACKAGE_ADDED) && !replacing) || action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
            PackageManager pm = context.getPackageManager();
            try {
                // If this lookup fails, the catch skips the cache update and the command post, but
                // the service step below is still tried.
                ApplicationInfo ai = pm.getApplicationInfo(pkgName, 0);
                // With forceNew false an existing entry is reused, so a replaced app keeps its
                // index.
                AppInfo appInfo = saveAppInfo(pkgName, ai.loadLabel(pm).toString(), (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0, false);
                AppInstallCommand command = new AppInstallCommand();
                command.isInstall = true;
                command.packageName = pkgName;
                command.appInfo = appInfo;
                RxBus.getInstance().post(command);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A NameNotFoundException returns without starting the service. Any other failure
            // falls back to a bare PackageInfo carrying only the package name.
            PackageInfo pkgInfo = null;
            try {
                pkgInfo = pm.getPackageInfo(pkgName, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (pkgInfo == null) {
                pkgInfo = new PackageInfo();
                pkgInfo.packageName = pkgName;

            }

            if (!FileApplication.isRestricted && FileApplication.keepAliveMode == 1) {
                // An update of this app itself starts no service.
                if (pkgName.equals(context.getPackageName())) {
                    // 本应用升级安装
                    return;
                }
                Intent serviceIntent = new Intent(FileApplication.getAppContext(), InstallService.class);
                serviceIntent.putExtra("install_pkg_info", pkgInfo);
                serviceIntent.putExtra("is_replace", replacing);
                KeepAliveService.Companion.startGuarded(FileApplication.getAppContext(), serviceIntent);
            }
            return;
        }

        // 应用卸载
        if (action.equals(Intent.ACTION_PACKAGE_REMOVED) && !replacing) {
            // The entry is dropped and the command is posted before the mode check, so RxBus
            // subscribers hear about a removal in every mode.
            appInfoMap.remove(pkgName);
            AppInstallCommand command = new AppInstallCommand();
            command.isInstall = false;
            command.packageName = pkgName;
            RxBus.getInstance().post(command);

            if (FileApplication.isRestricted || FileApplication.keepAliveMode != 1) {
                return;
            }
            Intent intentRemove = new Intent(FileApplication.getAppContext(), UnInstallService.class);
            if(!TextUtils.isEmpty(pkgName)){
                intentRemove.putExtra("pkgName", pkgName);
            }
            KeepAliveService.Companion.startGuarded(FileApplication.getAppContext(), intentRemove);
            // The uninstall time is recorded only when the uninstall service is started.
            NotifyPreferences.setUninstallCdTime(FileApplication.getAppContext(),System.currentTimeMillis());

        }
    }

    /**
     * Full rebuild. With forceNew true every package gets a fresh AppInfo and a new index,
     * replacing any cached entry and its icon. The own package and entries without applicationInfo
     * are skipped.
     */
    private static void scanInstalledApps(Context context) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        if (packages == null || packages.isEmpty()) {
            return;
        }
        for (PackageInfo pkg : packages) {
            if (TextUtils.isEmpty(pkg.packageName) || pkg.applicationInfo == null
                || context.getPackageName().equals(pkg.packageName)) {
                continue;
            }
            // For one specific package name the scan also notifies AdHelper before caching the
            // entry.
            if ("com.facebook.katana".equals(pkg.packageName)) {
                AdHelper.INSTANCE.upFacebookGGActive();
            }
            boolean isSys = (pkg.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            saveAppInfo(pkg.packageName, pkg.applicationInfo.loadLabel(pm).toString(), isSys, true);
        }
    }

    public static AppInfo getAppInfo(String pkgName) {
        if (!TextUtils.isEmpty(pkgName)) {
            return appInfoMap.get(pkgName);
        }

        return null;
    }

    /**
     * forceNew true always creates a new entry. false reuses a cached one so its index survives.
     * Indexes come from nextIndex: the first new entry gets 0, the next 1.
     */
    private static AppInfo saveAppInfo(String pkgName, String appName, boolean isSys, boolean forceNew) {
        // Example: a scan over three packages assigns indexes 0, 1 and 2. A later REPLACED for the
        // second package keeps 1, while a fresh install then takes 3. A rescan renumbers
        // everything from the current counter.
        AppInfo app = forceNew ? null : appInfoMap.get(pkgName);
        if (app == null) {
            app = new AppInfo();
            synchronized (AppInstallReceiver.class) {
                app.setIndex(nextIndex++);
            }
        }
        app.setPackageName(pkgName);
        app.setAppName(appName);
        app.setSys(isSys);

        // put replaces any existing entry for the package, so a rescan drops the old object,
        // together with its cached icon, from the map.
        appInfoMap.put(pkgName, app);

        return app;
    }

    /**
     * The cached objects themselves are added after their selected and notified flags are cleared,
     * so this call resets those flags for every other holder of the same entries.
     */
    public static List<AppInfo> getNonSystemApps() {
        List<AppInfo> list = new ArrayList<>();

        Collection<AppInfo> appInfos = appInfoMap.values();
        for (AppInfo info : appInfos) {
            if (!info.isSys()) {
                info.setSelected(false);
                info.setNotified(false);
                list.add(info);
            }
        }

        return list;
    }

    /**
     * Icons are held through a WeakReference, so an icon that has been collected is reloaded from
     * PackageManager and cached again. The result is null for packages not in the cache or when
     * loading fails.
     */
    public static Drawable getAppIcon(String pkgName) {
        AppInfo app = getAppInfo(pkgName);
        if (app == null) {
            return null;
        }

        if (app.getIcon() != null) {
            Drawable dw = app.getIcon().get();
            if (dw != null) {
                return dw;
            }
        }

        PackageManager pm = BaseApp.getInstance().getApplication().getPackageManager();
        Drawable dw = null;
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                dw = applicationInfo.loadIcon(pm);
                app.setIcon(new WeakReference<>(dw));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dw;

    }

}
