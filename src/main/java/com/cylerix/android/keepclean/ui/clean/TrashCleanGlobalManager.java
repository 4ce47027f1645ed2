/*
 * Process-wide singleton that runs one junk scan at a time and, when asked, cleans the result. The
 * scan covers app caches, uninstall residue, ad trash, unused APKs and DCIM thumbnails. state is 0
 * when idle, 1 while scanning and 2 while cleaning. startScan and startClean queue callbacks
 * through BaseApp.post and reuse a result stamped within 15 minutes; otherwise scanAll runs on an
 * IO thread, and continueAfterScan cleans if any clean callback is waiting. notifyResults is the
 * common exit: it stores totals, calls every queued callback, then resets keepConfig,
 * cleanResultSize and state to 0.
 */
package com.cylerix.android.keepclean.ui.clean;

import com.cylerix.android.keepclean.data.model.GlobalTrash;
import com.cylerix.android.keepclean.data.model.UselessApk;
import com.cylerix.android.keepclean.notification.utils.NotificationShowManager;
import com.cylerix.android.keepclean.util.CleanPermissionHelper;
import com.cylerix.android.keepclean.util.CleanUtils;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.common.Constants;
import com.pelrivik.android.base.model.AppInfo;
import com.pelrivik.android.base.utils.DeviceUtils;
import com.pelrivik.android.base.utils.SPHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局清理管理器
 */
public class TrashCleanGlobalManager {

    /**
     * volatile plus the second null check inside the lock let two racing first calls create only
     * one instance.
     */
    private static volatile TrashCleanGlobalManager instance;

    public static TrashCleanGlobalManager getInstance() {
        if (instance == null) {
            synchronized (TrashCleanGlobalManager.class) {
                if (instance == null) {
                    instance = new TrashCleanGlobalManager();
                }
            }
        }
        return instance;
    }
    private TrashCleanGlobalManager() {
    }

    // 扫描结果
    private GlobalTrash globalTrash;
    private Disposable scanDisposable;
    // 扫描结果回调
    private List<ScanCallback> scanCallbacks = new ArrayList<>();
    // 清理完成结果回调
    private List<CleanCallback> cleanCallbacks = new ArrayList<>();
    private TrashCleanKeepConfig keepConfig;
    private TrashCleanStartCallback startCallback;
    /**
     * Bytes returned by cleanAll; reported to clean callbacks, then reset to 0 by notifyResults.
     */
    private long cleanResultSize;
    /**
     * 0 = idle, 1 = scanning, 2 = cleaning; set by startScan and startCleanTask, and reset only by
     * notifyResults.
     */
    private int state;

    {
        state = 0;
    }

    public void setGlobalTrash(GlobalTrash globalTrash) {
        this.globalTrash = globalTrash;

        // Totals are saved right away so the stored size and count match the new result.
        saveScanResult();
    }

    // 扫描结束后 有清理回调则继续清理
    private void continueAfterScan() {
        // The scan result is cleaned only if some caller queued a clean; otherwise only the scan
        // callbacks are notified.
        if (!cleanCallbacks.isEmpty()) {
            startCleanTask();
        }
        else {
            notifyResults(true, null);
        }
    }

    // 清理扫描结果
    private void startCleanTask() {
        // While state is 2, mergeKeepConfig ignores new configs and new scans or cleans only queue
        // callbacks. With no scan result, this still reports success with cleanResultSize 0.
        state = 2;
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                if (globalTrash != null) {
                    cleanResultSize = globalTrash.cleanAll(keepConfig);
                }
                emitter.onNext(true);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Boolean value) {
                notifyResults(true, null);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                notifyResults(false, e);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    // 15分钟内扫描过则直接使用上次结果
    public void startScan(final boolean allowCached, final ScanCallback callback) {
        // The permission check runs on the calling thread; without permission the callback gets
        // the error at once and nothing is queued.
        if (!CleanPermissionHelper.hasStoragePermission()) {
            if (callback != null) {
                callback.onError(new RuntimeException("No Storage Permission"));
            }
            return;
        }
        BaseApp.post(new Runnable() {
            @Override
            public void run() {
                addScanCallback(callback);
                // A forced scan stamps last_scanning_time when it completes. A cached request reuses
                // the previous result while that stamp is under 15 minutes old (900000 ms) and
                // nothing is running.
                if (allowCached && System.currentTimeMillis() - SPHelper.getInstance().getLong("last_scanning_time", 0) < 15 * 60 * 1000 && state == 0) {
                    notifyResults(true, null);
                    return;
                }
                // A request arriving mid-run only adds its callback, which is answered when the
                // current run calls notifyResults.
                if (state != 0) {
                    // 不允许中断扫描
                    return;
                }
                state = 1;
                Observable.create(new ObservableOnSubscribe<GlobalTrash>() {
                    @Override
                    public void subscribe(ObservableEmitter<GlobalTrash> emitter) throws Exception {
                        emitter.onNext(scanAll());
                        emitter.onComplete();
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<GlobalTrash>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        scanDisposable = d;
                    }

                    @Override
                    public void onNext(GlobalTrash value) {
                        // Marks a fresh result as not yet cleaned, so needsScan returns true for
                        // it.
                        value.isTrashClean = false;
                        globalTrash = value;
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        scanDisposable = null;
                        notifyResults(false, e);
                    }

                    @Override
                    public void onComplete() {
                        scanDisposable = null;
                        // Only forced scans stamp the time here; notifyResults also stamps it
                        // whenever clean callbacks were queued.
                        if (!allowCached) {
                            SPHelper.getInstance().putLong("last_scanning_time", System.currentTimeMillis());
                        }
                        continueAfterScan();
                    }
                });
            }
        });
    }

    /**
     * When idle, the callback runs at once. While scanning, the scan is dropped and the flow
     * continues with whatever globalTrash already holds, which may be an earlier result or null.
     * While cleaning, the callback is stored and fired by notifyResults.
     */
    public void waitForScanThen(TrashCleanStartCallback callback) {
        if (state == 0) {
            callback.onComplete();
        }
        else {
            startCallback = callback;
            if (state == 1) {
                // 正在扫描时中断扫描
                if (scanDisposable != null) {
                    scanDisposable.dispose();
                    scanDisposable = null;
                }
                continueAfterScan();
            }
        }
    }

    /**
     * The callback and config are recorded even when busy, so an ongoing run answers them. When
     * idle, a scan stamped within 15 minutes is cleaned directly if it has any bytes; a stale one
     * triggers a forced scan, and the queued clean callback makes continueAfterScan clean it.
     */
    public void startClean(final CleanCallback callback, final TrashCleanKeepConfig config) {
        if (!CleanPermissionHelper.hasStoragePermission()) {
            if (callback != null) {
                callback.onError(new RuntimeException("No Storage Permission"));
            }
            return;
        }
        BaseApp.post(new Runnable() {
            @Override
            public void run() {
                addCleanCallback(callback);
                mergeKeepConfig(config);
                if (state != 0) {
                    return;
                }
                if (System.currentTimeMillis() - SPHelper.getInstance().getLong("last_scanning_time", 0) < 15 * 60 * 1000) {
                    // 15分钟内扫描过 直接清理上次结果
                    if (getTotalSize() > 0) {
                        startCleanTask();
                    }
                    else {
                        notifyResults(true, null);
                    }
                }
                else {
                    // startScan posts again, so state stays 0 until that runnable runs.
                    startScan(false, null);
                }
            }
        });
    }

    public void cleanUselessApk(String filePath) {
        if (globalTrash != null && globalTrash.uselessApk != null) {
            globalTrash.uselessApk.clean(filePath);
        }
    }

    private GlobalTrash scanAll() {
        GlobalTrash result = new GlobalTrash();

        List<AppInfo> apps = DeviceUtils.getNonSystemApps(BaseApp.getInstance().getApplication());
        // App caches and uninstall residue are scanned only when the non-system app list is
        // non-empty; the other three categories are scanned every time.
        if (apps != null && !apps.isEmpty()) {
            result.appCache = CleanUtils.getInstance().scanAppCache(apps, false);
            result.uninstallResidual = CleanUtils.getInstance().scanUninstallResidual(Constants.externalStoragePath, apps, false);
        }

        result.adTotalTrash = CleanUtils.getInstance().scanAdTrash(true);
        result.uselessApk = CleanUtils.getInstance().getUselessApk(true);
        result.dcimThumbnails = CleanUtils.getInstance().getThumbnails();

        return result;
    }

    public GlobalTrash getGlobalTrash() {
        return globalTrash;
    }

    public long getTotalSize() {
        if (globalTrash != null) {
            return globalTrash.getTotalSize();
        }
        return 0;
    }

    public int getFileCount() {
        if (globalTrash != null) {
            return globalTrash.getFileCount();
        }
        return 0;
    }

    /**
     * The first config is kept, or a default with enabled false if none is given; the caller's
     * object itself is stored and may later be changed. Later configs can only turn enabled from
     * true to false: true then false gives false, while false then true stays false. Configs
     * arriving during cleaning are ignored.
     */
    private void mergeKeepConfig(TrashCleanKeepConfig config) {
        if (state == 2) {
            return;
        }
        if (keepConfig == null) {
            keepConfig = config == null ? new TrashCleanKeepConfig() : config;
        }
        else if (keepConfig.enabled) {
            keepConfig.enabled = config != null && config.enabled;
        }
    }

    public boolean needsScan() {
        return globalTrash == null || !globalTrash.isTrashClean;
    }

    private void addCleanCallback(CleanCallback callback) {
        // A null callback becomes a no-op entry, so the list is non-empty and the scan result
        // still gets cleaned and the times stamped. Each null call adds another entry.
        if (callback == null) {
            cleanCallbacks.add(new CleanCallback() {
                @Override
                public void onCleaned(long size) {

                }

                @Override
                public void onError(Throwable e) {

                }
            });
        }
        else if (!cleanCallbacks.contains(callback)) {
            cleanCallbacks.add(callback);
        }
    }

    private void addScanCallback(ScanCallback callback) {
        // Null and already-queued scan callbacks are skipped.
        if (callback != null && !scanCallbacks.contains(callback)) {
            scanCallbacks.add(callback);
        }
    }

    private void notifyResults(boolean success, Throwable e) {
        // totalSize is read after the clean has run. last_clean_trash_time becomes 0 if any trash
        // remains, otherwise the current time.
        long totalSize = getTotalSize();
        saveScanResult();
        CleanUtils.getInstance().refreshUsage();
        // Scan callbacks are answered before clean callbacks, and each list is emptied after its
        // loop.
        for (ScanCallback scanCallback : scanCallbacks) {
            if (success) {
                scanCallback.onComplete();
            }
            else {
                scanCallback.onError(e);
            }
        }
        scanCallbacks.clear();

        if (!cleanCallbacks.isEmpty()) {
            long timestamp = System.currentTimeMillis();
            SPHelper.getInstance().putLong("last_scanning_time", timestamp);
            SPHelper.getInstance().putLong("last_clean_trash_time", totalSize > 0 ? 0 : timestamp);
            for (CleanCallback cleanCallback : cleanCallbacks) {
                if (success) {
                    cleanCallback.onCleaned(cleanResultSize);
                }
                else {
                    cleanCallback.onError(e);
                }
            }
            cleanCallbacks.clear();
        }
        if (startCallback != null) {
            startCallback.onComplete();
            startCallback = null;
        }
        // These resets make the next request start from idle with no merged config.
        keepConfig = null;
        cleanResultSize = 0;
        state = 0;
    }

    /**
     * Stores the current size and file count, sets the "refresh_home_rom" flag and calls
     * markShown; with no result it stores 0 and 0.
     */
    private void saveScanResult() {
        long cleanSize = getTotalSize();
        int fileCount = getFileCount();
        SPHelper.getInstance().putLong("scan_result_size", cleanSize);
        SPHelper.getInstance().putInt("scan_result_file_count", fileCount);
        SPHelper.getInstance().putBoolean("refresh_home_rom", true);
        NotificationShowManager.INSTANCE.markShown();
    }

    public void removeTrash(List<String> paths, boolean forceClean) {
        if (globalTrash != null) {
            // Removal is delegated to GlobalTrash and then the new totals are saved.
            globalTrash.remove(paths, forceClean);
        }

        saveScanResult();
    }

    public UselessApk getUselessApk() {
        if (globalTrash != null) {
            return globalTrash.uselessApk;
        }
        return null;
    }

    /**
     * Dropping the result makes needsScan true and stores zero totals.
     */
    public void clearGlobalTrash() {
        globalTrash = null;

        saveScanResult();
    }

    /**
     * Called once, from notifyResults, and then dropped from the queue.
     */
    public interface ScanCallback {
        void onComplete();

        void onError(Throwable e);
    }

    public interface CleanCallback {
        void onCleaned(long cleanResultSize);

        void onError(Throwable e);
    }

    public interface TrashCleanStartCallback {
        void onComplete();
    }
}
