/*
 * Drives the home screen: it reports permission and first-visit analytics, decides when the
 * auto-start reminder may show, and runs two scans whose results go to the view. A trash scan
 * through TrashCleanGlobalManager is gated by needsScan, which reads the last scan time and cached
 * results from SPHelper. When that scan finishes, it chains into scanUnusedApps, which sums the
 * sizes of apps idle for 30 days and caches the total. The in-memory flags trashScanning and
 * scanning keep each scan from starting twice, and remindEnabled gates the reminder. The
 * constructor registers a broadcast receiver and an exit subscription, so release() must be called
 * to unregister the receiver.
 */
package com.cylerix.android.keepclean.ui.home;

import android.content.Context;
import android.content.IntentFilter;

import androidx.appcompat.app.AppCompatActivity;

import com.cylerix.android.keepclean.command.ExitCommand;
import com.cylerix.android.keepclean.data.model.AppInfo;
import com.cylerix.android.keepclean.receiver.HomeWatcherReceiver;
import com.cylerix.android.keepclean.statistics.UpEventUtil;
import com.cylerix.android.keepclean.statistics.event.PropertyEvent;
import com.cylerix.android.keepclean.ui.clean.TrashCleanGlobalManager;
import com.cylerix.android.keepclean.util.CleanPermissionHelper;
import com.cylerix.android.keepclean.util.DateUtil;
import com.cylerix.android.keepclean.util.InstalledAppScaner;
import com.cylerix.android.keepclean.util.IntentUtil;
import com.cylerix.android.keepclean.util.PermissionUtilKt;
import com.cylerix.android.keepclean.util.ScanInfoHolder;
import com.blankj.utilcode.util.PermissionUtils;
import com.syvitia.libs.statistics.IGGAgent;
import com.pelrivik.android.base.BasePresenter;
import com.pelrivik.android.base.RxBus;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.PermissionsHelper;
import com.pelrivik.android.base.utils.SPHelper;
import com.pelrivik.android.base.utils.StorageUtil;
import com.pelrivik.android.base.utils.model.StorageSize;
import com.pelrivik.android.keepfile.uitls.permission.PermissionHelper;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

public class MainPresenter extends BasePresenter<MainContract.View> implements MainContract.Presenter {

    /**
     * Starts true. checkPermissions clears it on the first check when permission was already
     * requested, and enableRemind sets it again; shouldShowAutoStartRemind requires it.
     */
    private boolean remindEnabled = true;
    /**
     * Holds the last request code, set either by setRequestCode or from the view's last clicked id
     * in requestStoragePermission, and returned by getRequestCode.
     */
    private int requestCode;
    /**
     * True while the installed-app scan runs; every terminal callback of that scan clears it, so a
     * second call cannot start a parallel scan.
     */
    private boolean scanning;
    /**
     * True from the start of a trash scan until its callback resets it; while it is set,
     * startTrashScan returns true without starting another scan.
     */
    private boolean trashScanning = false;

    /**
     * Registration happens here, so the base constructor must already have set the view reference,
     * because registerReceivers reads viewRef.
     */
    public MainPresenter(Context context, MainContract.View view) {
        super(context, view);
        registerReceivers();
    }

    /**
     * Runs once per install: the "first_main" preference defaults to true and is flipped to false
     * before the event upload, so later calls do nothing.
     */
    private void reportFirstHome() {
        SPHelper sp = SPHelper.getInstance();
        boolean isFirst = sp.getBoolean("first_main", true);
        if (isFirst) {
            sp.putBoolean("first_main", false);
            UpEventUtil.uploadEvent("KF_First_Home_Show", mContext);
        }
    }

    /**
     * Receiver for the close-system-dialogs broadcast; the constructor registers it and release
     * unregisters it and sets it to null.
     */
    HomeWatcherReceiver homeWatcher;

    private void showAutoStartRemind() {
        // The view is always marked ready and is passed whether the reminder should actually show,
        // which may be false.
        viewRef.get().markReady(shouldShowAutoStartRemind());
    }

    private void registerReceivers() {
        homeWatcher = new HomeWatcherReceiver();
        IntentFilter homeFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        mContext.registerReceiver(homeWatcher, homeFilter);
        // The subscription is bound to the view lifecycle, so it ends with the view. An exit
        // command tells the view to exit, and errors are only logged.
        RxBus.getInstance().observe(ExitCommand.class)
            .compose(viewRef.get().bindToLifecycle())
            .subscribe(bean -> {
                    L.logDebug("home exit");
                    viewRef.get().onExit();
                }
                , e -> L.logDebug("退出应用异常:" + e.getMessage()));
    }

    /**
     * Uses the cached result while ScanInfoHolder says it has not expired. Otherwise it scans only
     * when no scan is running and no usage-access permission is missing; if either check fails it
     * does nothing.
     */
    private void scanUnusedApps() {
        if (!ScanInfoHolder.INSTANCE.isInstallAppScanExpired()) {
            viewRef.get().onUpdateUi();

        } else {
            if (!scanning && PermissionUtilKt.getMissingUsagePermissions(mContext).size() == 0) {
                scanning = true;
                // The UI is refreshed before the scan starts so it can show the running state.
                viewRef.get().onUpdateUi();
                // Runs on the io scheduler. Apps used within 30 days are removed from the list,
                // the sizes of the rest are summed, and the total and count are saved. For
                // example, an app last used 10 days ago is dropped, while one used 40 days ago
                // adds its size. The returned Object only signals completion.
                new InstalledAppScaner().scanInstalledApps().map(apps -> {
                    long installAppSize = 0;
                    Iterator<AppInfo> iterator = apps.iterator();
                    while (iterator.hasNext()) {
                        AppInfo app = iterator.next();
                        // apps used within the last 30 days are not counted
                        if (System.currentTimeMillis() - app.getLastTimeUsed() < 2592000000L) {
                            iterator.remove();
                        } else {
                            installAppSize += app.getSize();
                        }
                    }
                    ScanInfoHolder.INSTANCE.saveInstallAppScanResult(installAppSize, apps.size());
                    return new Object();
                }).compose(viewRef.get().bindToLifecycle())
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        scanning = false;
                        viewRef.get().onUpdateUi();
                    }

                    @Override
                    public void onError(Throwable e) {
                        scanning = false;
                        viewRef.get().onUpdateUi();
                    }

                    @Override
                    public void onComplete() {
                        scanning = false;
                        viewRef.get().onUpdateUi();
                    }
                });
            }
        }
    }

    /**
     * Runs after each trash scan finishes or fails.
     */
    private void scheduleScan() {
        scanUnusedApps();
    }

    @Override
    public void reportLocationPermission() {
        // Reported as a "Y" or "N" property event.
        String hasPermission = hasLocationPermission() ? "Y" : "N";
        IGGAgent.getInstance().onEventDefault(new PropertyEvent("permission_imprecise_location", hasPermission));
    }

    @Override
    public void checkPermissions() {
        // The auto-start permission state is saved before any of the checks below read it.
        CleanPermissionHelper.saveAutoStartPermission();
        SPHelper sp = SPHelper.getInstance();
        // The "first_check_permission_remind" flag defaults to true and is cleared at once, so
        // this branch runs only once per install.
        if (sp.getBoolean("first_check_permission_remind", true)) {
            sp.putBoolean("first_check_permission_remind", false);
            boolean isPermissionRequested = CleanPermissionHelper.isPermissionRequested();
            // If permissions were already requested, the reminder is deferred until after a clean
            // and hidden for this presenter. Otherwise it is offered when auto-start permission is
            // present.
            if (isPermissionRequested) {
                // check the auto start permission remind after the next clean
                sp.putBoolean("need_check_auto_start_permission_remind_after_clean", true);
                // hide auto start permission remind
                remindEnabled = false;
            } else {
                if (CleanPermissionHelper.hasAutoStartPermission()) {
                    showAutoStartRemind();
                }
            }

        } else {
            if (CleanPermissionHelper.hasAutoStartPermission()) {
                showAutoStartRemind();
            }
        }
    }

    public boolean hasLocationPermission() {
        return PermissionsHelper.hasPermissions(mContext, "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
    }

    @Override
    public void enableRemind() {
        remindEnabled = true;
    }

    @Override
    public void release() {
        // Must pair with the registration in the constructor; the field is set to null afterwards.
        mContext.unregisterReceiver(homeWatcher);
        homeWatcher = null;
    }

    @Override
    public boolean shouldShowAutoStartRemind() {
        // All three must hold: the reminder is enabled here, auto-start permission is present, and
        // background auto-start is not yet recorded as allowed.
        return remindEnabled
            && CleanPermissionHelper.hasAutoStartPermission()
            && !SPHelper.getInstance().getBoolean("background_auto_start_is_allowed", false);
    }

    @Override
    public void reportStoragePermission() {
        String hasPermission = hasStoragePermission() ? "Y" : "N";
        IGGAgent.getInstance().onEventDefault(new PropertyEvent("permission_storage_read", hasPermission));
    }

    @Override
    public void onViewShown() {
        reportFirstHome();
    }

    @Override
    public int getRequestCode() {
        return requestCode;
    }

    @Override
    public void checkAutoStartAfterClean() {
        SPHelper sp = SPHelper.getInstance();
        // Sends false only when auto-start permission is missing or already allowed. Otherwise it
        // sends true only if the after-clean flag, the first-trash-clean flag and at least 2 days
        // since install all hold, and sends nothing when any of them fails.
        boolean needCheck = CleanPermissionHelper.hasAutoStartPermission()
            && !sp.getBoolean("background_auto_start_is_allowed", false);
        if (needCheck) {
            needCheck = sp.getBoolean("need_check_auto_start_permission_remind_after_clean", false);
            if (needCheck) {
                needCheck = sp.getBoolean("has_complete_first_trash_clean", false);
            }
            if (needCheck && DateUtil.Companion.daysSinceFirstInstall() >= 2) {
                viewRef.get().onLoadingStateChanged(true);
            }
        } else {
            viewRef.get().onLoadingStateChanged(false);
        }
    }

    @Override
    public boolean isRemindEnabled() {
        return remindEnabled;
    }

    @Override
    public boolean hasStoragePermission() {
        return PermissionHelper.hasStoragePermission();
    }

    @Override
    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }


    @Override
    public void requestStoragePermission(PermissionUtils.SimpleCallback callback) {
        // Records the view's last clicked id as the request code before asking.
        requestCode = viewRef.get().getLastClickId();
        // The current activity must be an AppCompatActivity, or this cast throws.
        CleanPermissionHelper.requestStoragePermission((AppCompatActivity) viewRef.get().currentActivity(), callback);
    }

    @Override
    public void openAppSettings(int requestCode) {
        // Uses the passed request code, not the stored field.
        IntentUtil.openTrashList(viewRef.get().currentActivity(), requestCode);
    }


    /**
     * 开启扫描垃圾
     * 规则：距上次扫描超过5分钟才重新扫描
     */
    @Override
    public boolean startTrashScan(boolean needScan) {
        // Returns true while a scan is in progress or has just been started, and false when
        // needsScan declines, so callers learn whether scanning is underway.
        if (trashScanning) {
            return true;
        }
        if (needsScan(needScan)) {
            trashScanning = true;
            viewRef.get().onLoadingStart();
            TrashCleanGlobalManager.getInstance().startScan(false, new TrashCleanGlobalManager.ScanCallback() {
                @Override
                public void onComplete() {
                    // Results are dropped if the activity is gone or finishing.
                    if (viewRef.get().currentActivity() == null || viewRef.get().currentActivity().isFinishing()) {
                        return;
                    }
                    long size = TrashCleanGlobalManager.getInstance().getTotalSize();
                    int fileCount = TrashCleanGlobalManager.getInstance().getFileCount();
                    StorageSize storageSize = StorageUtil.convertStorageSize(size);
                    // A total that converts to under one unit, e.g. 0.5 of the chosen unit, is
                    // treated as nothing to clean; otherwise the size and file count are shown.
                    if (storageSize.value < 1) {
                        viewRef.get().onCleanEvent();
                    } else {
                        viewRef.get().onStorageSizeLoaded(storageSize, size, fileCount);
                    }
                    // The flag is reset before chaining into the app scan.
                    trashScanning = false;
                    viewRef.get().onDataReset();
                    scheduleScan();
                }

                @Override
                public void onError(Throwable e) {
                    if (viewRef.get().currentActivity() == null || viewRef.get().currentActivity().isFinishing()) {
                        return;
                    }
                    trashScanning = false;
                    viewRef.get().onCleanEvent();
                    scheduleScan();
                }
            });
            return true;
        }
        return false;
    }

    /**
     * 传入参数是否强制扫描：true strictMode
     */
    private boolean needsScan(boolean strictMod) {
        // Zero means no scan has been recorded.
        long lastScanningTime = SPHelper.getInstance().getLong("last_scanning_time", 0L);
        boolean hasPermission = hasStoragePermission();
        if (hasPermission) {
            // 判断是否间隔1天
            Calendar calendar = Calendar.getInstance();
            // The calendar is moved to 23:59:59 today, so the day count runs from the last scan to
            // the end of today. A scan yesterday at 20:00 gives just under 28 hours, so fullDays
            // is 1 and days is 2; this reports 1 through onStorageCountChanged and skips scanning.
            // With no recorded scan, now is used and days stays 1.
            calendar.setTime(new Date());
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            long lastScanning = lastScanningTime != 0 ? lastScanningTime : System.currentTimeMillis();
            int fullDays = (int) ((calendar.getTime().getTime() - lastScanning) / 1000 / 3600 / 24);
            int days = fullDays + 1;
            if (days > 1) {
                viewRef.get().onStorageCountChanged(days - (lastScanningTime > 0 ? 1 : 0));
                return false;
            }
            long resultSize = SPHelper.getInstance().getLong("scan_result_size", 0L);
            // In strict mode, any cached result above zero forces a new scan and bypasses the
            // 5-minute window.
            if (strictMod && resultSize > 0) {
                return true;
            }
            int fileCount = SPHelper.getInstance().getInt("scan_result_file_count", 0);
            // A cached result is shown at once. With none cached, if a clean was done before and
            // the last scan was within 300000 ms (5 minutes), the clean state is shown and
            // scanning is skipped.
            if (resultSize >= 1) {
                StorageSize storageSize = StorageUtil.convertStorageSize(resultSize);
                viewRef.get().onStorageSizeLoaded(storageSize, resultSize, fileCount);
            } else {
                long last = SPHelper.getInstance().getLong("last_clean_trash_time", 0L);
                if (last != 0) {
                    long diff = System.currentTimeMillis() - lastScanningTime;
                    if (diff < 300000L) {
                        viewRef.get().onCleanEvent();
                        return false;
                    }
                }
            }
            // Scans only if more than 5 minutes have passed since the last scan; a zero last time
            // always passes.
            return System.currentTimeMillis() - lastScanningTime > 300000L;

        } else {
            // Without storage permission no scan runs, and the view is told to show its accelerate
            // state instead.
            viewRef.get().onAccelerateEvent();
        }
        return false;
    }

    @Override
    public void resetWhatsappFlags() {
        // The two WhatsApp flags are cleared only once permissions have been requested; otherwise
        // they keep their values.
        boolean requested = CleanPermissionHelper.isPermissionRequested();
        if (requested) {
            SPHelper.getInstance().putBoolean("whatsapp_has_collected_from_clear", false);
            SPHelper.getInstance().putBoolean("whatsapp_has_collected", false);
        }
    }

}
