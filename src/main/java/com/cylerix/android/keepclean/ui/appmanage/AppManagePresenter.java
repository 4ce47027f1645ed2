/*
 * Gathers the non-system apps with their sizes and last-use times for the app-manage screen, and
 * keeps that list and its totals current as apps are installed or removed. startScan does the work
 * on an io thread, loading details for each app. It then sorts the list by last use and hands it
 * to the view on the main thread. Sizes reported later through callbacks are posted to the main
 * thread and passed on through onAppSizeUpdated. Install and uninstall events from RxBus edit the
 * same list, totalSize and unusedAppCount, and every change is saved through ScanInfoHolder.
 */
package com.cylerix.android.keepclean.ui.appmanage;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.cylerix.android.keepclean.command.AppInstallCommand;
import com.cylerix.android.keepclean.data.AppManageScanCommand;
import com.cylerix.android.keepclean.data.model.AppInfo;
import com.cylerix.android.keepclean.receiver.AppInstallReceiver;
import com.cylerix.android.keepclean.util.ScanInfoHolder;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.BasePresenter;
import com.pelrivik.android.base.RxBus;
import com.pelrivik.android.keepfile.uitls.AppUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class AppManagePresenter extends BasePresenter<AppManageContract.View> {

    /**
     * True while startScan runs; install events are ignored during that time.
     */
    private boolean scanning = false;
    /**
     * List last passed to the view; install events edit it in place.
     */
    private List<AppInfo> apps;
    /**
     * Apps not used for over 30 days; it is kept in step with unusedPackages so an uninstall
     * decrements it at most once per package.
     */
    int unusedAppCount;
    /**
     * Sum of app sizes; loadAppDetails adds to it under a lock on this.
     */
    long totalSize;
    Handler mainHandler = new Handler(Looper.getMainLooper());

    private UsageStatsManager usageStatsManager;
    /**
     * Package name mapped to its latest last-used time.
     */
    private Map<String, Long> lastUsedMap;
    private final Set<String> unusedPackages = new HashSet<>();

    public AppManagePresenter(Context context, AppManageContract.View view) {
        super(context, view);
        this.usageStatsManager = (UsageStatsManager) BaseApp.getInstance().getApplication().getSystemService(Context.USAGE_STATS_SERVICE);
        loadUsageStats();
        // bindToLifecycle ends the subscription with the view's lifecycle; errors are swallowed.
        RxBus.getInstance().observe(AppInstallCommand.class)
                .compose(viewRef.get().bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AppInstallCommand>() {
                    @Override
                    public void accept(AppInstallCommand appInstallCommand) throws Exception {
                        handleInstallCommand(appInstallCommand);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    private void loadUsageStats() {
        // Queries yearly buckets from the epoch to now, so a package can appear in several
        // buckets.
        List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_YEARLY, 0, System.currentTimeMillis());
        lastUsedMap = new HashMap<>();
        for (UsageStats usage : stats) {

            String packageName = usage.getPackageName();
            long lastTimeUsed = usage.getLastTimeUsed();
            Long last = lastUsedMap.get(packageName);
            // Keeps the largest time per package: buckets reporting 100 and 250 leave 250.
            if (last != null && last >= lastTimeUsed) {
                continue;
            }
            lastUsedMap.put(packageName, lastTimeUsed);
        }
    }

    public void startScan() {
        scanning = true;
        totalSize = 0;
        unusedAppCount = 0;
        unusedPackages.clear();
        // Observable.just(1) only carries the work onto Schedulers.io().
        Observable.just(1).map(new Function<Integer, List<AppInfo>>() {
            @Override
            public List<AppInfo> apply(Integer integer) throws Exception {
                List<AppInfo> appInfoList = AppInstallReceiver.getNonSystemApps();
                List<String> packageNames = new ArrayList<>();
                if (appInfoList != null && !appInfoList.isEmpty()) {
                    PackageManager packageManager = mContext.getPackageManager();

                    for (AppInfo appInfo : appInfoList) {
                        packageNames.add(appInfo.getPackageName());
                        // A scan command with the collected names is posted once, when the third
                        // name has been added.
                        if (packageNames.size() == 3) {
                            RxBus.getInstance().post(new AppManageScanCommand(packageNames));
                        }
                        loadAppDetails(packageManager, appInfo);
                    }
                }
                // Saved before the view gets the list; sizes that arrive later through callbacks
                // are saved again as they come.
                ScanInfoHolder.INSTANCE.saveInstallAppScanResult(totalSize, unusedAppCount);
                return appInfoList;
            }
        }).compose(viewRef.get().bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<AppInfo>>() {
                    @Override
                    public void accept(List<AppInfo> appInfoList) throws Exception {
                        apps = appInfoList;
                        // Initial order is by last use, matching position 0 of the fragment's sort
                        // popup.
                        sortApps(apps, false);
                        viewRef.get().onAppsLoaded(apps, totalSize, true);
                        scanning = false;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        scanning = false;
                    }
                });
    }

    private void handleInstallCommand(AppInstallCommand command) {
        // Events that arrive mid-scan are dropped; the view gets only the scan's own result.
        if (scanning) {
            return;
        }

        // Reloads usage stats so the newly installed app gets a current last-use time.
        loadUsageStats();
        if (command.isInstall) {
            loadAppDetails(mContext.getPackageManager(), command.appInfo);
            if (apps == null) {
                apps = new ArrayList<>();
            }
            // A new app goes to the top whatever the current sort order is.
            apps.add(0, command.appInfo);
            viewRef.get().onAppsLoaded(apps, totalSize, false);
            ScanInfoHolder.INSTANCE.saveInstallAppScanResult(totalSize, unusedAppCount);
        } else {
            if (apps == null || apps.isEmpty()) {
                return;
            }
            for (Iterator<AppInfo> iterator = apps.iterator(); iterator.hasNext(); ) {
                AppInfo appInfo = iterator.next();
                // Only the first matching package is removed.
                if (appInfo.getPackageName().equals(command.packageName)) {
                    totalSize -= appInfo.getSize();
                    // counted as unused when its details were loaded
                    if (unusedPackages.remove(appInfo.getPackageName())) {
                        unusedAppCount--;
                    }
                    iterator.remove();
                    viewRef.get().onAppsLoaded(apps, totalSize, false);
                    ScanInfoHolder.INSTANCE.saveInstallAppScanResult(totalSize, unusedAppCount);
                    return;
                }
            }
        }
    }

    /**
     * true sorts by size, largest first; false sorts by last use ascending, so apps used longest
     * ago come first, with never-used ones (-1) ahead of them. Example: times 500, -1, 300 become
     * -1, 300, 500.
     */
    public void sortApps(List<AppInfo> appList, boolean sizeOrTime) {
        if (appList == null) {
            return;
        }

        Collections.sort(appList, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo o1, AppInfo o2) {
                if (sizeOrTime) {
                    return -Long.compare(o1.getSize(), o2.getSize());
                } else {
                    return -Long.compare(o2.getLastTimeUsed(), o1.getLastTimeUsed());
                }
            }
        });
    }

    /**
     * Fills in the install time, size and last use for one app, and counts it as unused when
     * needed; any exception leaves the app only partly filled.
     */
    private void loadAppDetails(PackageManager packageManager, AppInfo appInfo) {
        if (appInfo == null) {
            return;
        }

        try {
            PackageInfo pkgInfo = packageManager.getPackageInfo(appInfo.getPackageName(), PackageManager.GET_META_DATA);
            if (pkgInfo == null) {
                return;
            }
            appInfo.setFirstInstallTime(pkgInfo.firstInstallTime);
            ApplicationInfo applicationInfo = pkgInfo.applicationInfo;
            if (applicationInfo == null) {
                return;
            }

            long size = getAppSize(appInfo, applicationInfo.uid, new Function1<Long, Unit>() {
                @Override
                public Unit invoke(final Long size) {
                    // The callback's size is applied on the main thread: it is added to totalSize,
                    // saved, and reported to the view if the view is still there.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (AppManagePresenter.this) {
                                totalSize += size;
                            }
                            appInfo.setSize(size);
                            ScanInfoHolder.INSTANCE.saveInstallAppScanResult(totalSize, unusedAppCount);
                            AppManageContract.View view = viewRef.get();
                            if (view != null) {
                                view.onAppSizeUpdated(appInfo, totalSize);
                            }
                        }
                    });
                    return null;
                }
            });

            synchronized (this) {
                totalSize += size;
            }
            appInfo.setSize(size);
            appInfo.setLastTimeUsed(getLastUsedTime(appInfo));
            // not used for more than 30 days
            if (System.currentTimeMillis() - appInfo.getLastTimeUsed() > 2592000000L) {
                unusedAppCount++;
                unusedPackages.add(appInfo.getPackageName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private long getAppSize(AppInfo appInfo, int uid, Function1<Long, Unit> observer) throws IOException {
        // From Android O on, the size is read directly for the uid and observer is not used;
        // before O the size is looked up by package name and observer may report it later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return AppUtils.INSTANCE.getUidStorageSize(uid);
        } else {
            return AppUtils.INSTANCE.getAppSize(appInfo.getPackageName(), observer);
        }
    }

    private long getLastUsedTime(AppInfo appInfo) {
        Long lastUsed = lastUsedMap.get(appInfo.getPackageName());
        // -1 marks a package with no usage record.
        if (lastUsed == null) {
            return -1;
        }
        return lastUsed;
    }
}
