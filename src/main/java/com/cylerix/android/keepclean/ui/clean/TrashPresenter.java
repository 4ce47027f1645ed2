/*
 * Drives the junk-scan screen: a scan runs as a chain of background stages, each of which fills
 * one result object, turns it into a TrashGroup of selectable TrashChild rows, adds its size to
 * totalSize and then, on the main thread, tells the view and starts the next stage, on success or
 * error alike. Paths to delete build up in pathList, except ad files, which sit per trash type in
 * typeFileMap and are merged in only when cleaning starts. The group and child check handlers keep
 * totalSize, each group's chosen size and status, and those path sets in step with one another.
 * When the chain ends, the result is held back until at least three seconds have passed since the
 * start, then handed to the view and stored as a shared snapshot; onScanFinished instead replays
 * the stage steps on a timer and can rebuild the groups from that snapshot. The stopped flag, set
 * once by stop, makes every pending callback that checks it do nothing.
 */
package com.cylerix.android.keepclean.ui.clean;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.cylerix.android.keepclean.command.TrashSizeCommand;
import com.cylerix.android.keepclean.data.model.AdTotalTrash;
import com.cylerix.android.keepclean.data.model.ApkInfo;
import com.cylerix.android.keepclean.data.model.AppCache;
import com.cylerix.android.keepclean.data.model.BaseAdModel;
import com.cylerix.android.keepclean.data.model.DCIMThumbnails;
import com.cylerix.android.keepclean.data.model.GlobalTrash;
import com.cylerix.android.keepclean.data.model.TrashChild;
import com.cylerix.android.keepclean.data.model.TrashFile;
import com.cylerix.android.keepclean.data.model.TrashGroup;
import com.cylerix.android.keepclean.data.model.UninstallResidual;
import com.cylerix.android.keepclean.data.model.UselessApk;
import com.cylerix.android.keepclean.notification.utils.NotificationShowManager;
import com.cylerix.android.keepclean.notification.utils.NotifyPreferences;
import com.cylerix.android.keepclean.statistics.event.PropertyEvent;
import com.cylerix.android.keepclean.util.CleanUnitUtil;
import com.cylerix.android.keepclean.util.CleanUtils;
import com.cylerix.android.keepclean.util.IntentUtil;
import com.cylerix.android.keepfile.R;
import com.syvitia.common.MLog;
import com.syvitia.libs.statistics.IGGAgent;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.BasePresenter;
import com.pelrivik.android.base.RxBus;
import com.pelrivik.android.base.common.Constants;
import com.pelrivik.android.base.model.AppInfo;
import com.pelrivik.android.base.utils.ConvertUtils;
import com.pelrivik.android.base.utils.DeviceUtils;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.SPHelper;
import com.pelrivik.android.base.utils.StorageUtil;
import com.pelrivik.android.base.utils.model.StorageSize;
import com.pelrivik.android.keepfile.FileApplication;
import com.pelrivik.android.keepfile.ad.AdHelper;
import com.pelrivik.android.keepfile.receiver.ScreenOnReceiver;
import com.pelrivik.android.keepfile.uitls.permission.PermissionHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TrashPresenter extends BasePresenter<TrashContract.View> {


    /**
     * Values of state: STATE_INIT while storage permission is missing, STATE_SCANNING while a scan
     * runs or is replayed, STATE_FINISH once results are shown; onCleanClick branches on these
     * three.
     */
    public static final int STATE_INIT = 0;
    public static final int STATE_SCANNING = 1;
    public static final int STATE_FINISH = 2;
    /**
     * 是否强制清除 内存
     */
    boolean forceClean;
    /**
     * Bytes currently selected for cleaning: each scan stage adds its result's total, the ram
     * animation adds ramSize frame by frame, and the check handlers add or subtract as rows are
     * toggled.
     */
    long totalSize;
    private int state;
    /**
     * Set once by stop and never cleared; the waitForScanThen callback, the timed replay callbacks
     * and the animation end listener all return early once it is true.
     */
    private boolean stopped = false;
    /**
     * Copy of totalSize taken in finishScan. onCleanClick compares the two to tell whether the
     * user changed any selection after the scan.
     */
    long lastTotalSize;
    private int sourceType;

    /**
     * Paths to delete, kept free of repeats by addPath. Ad files do not go in here during
     * selection; onCleanClick appends them from typeFileMap.
     */
    List<String> pathList = new ArrayList<>();
    /**
     * Ad file lists keyed by child trash type; putting a type replaces its earlier list, and
     * removing a type drops all of its paths at once.
     */
    SparseArray<List<String>> typeFileMap = new SparseArray<>();

    /**
     * Groups in the order their builders ran, returned to the view by getGroups.
     */
    List<TrashGroup> groupList = new ArrayList<>();

    /**
     * Latest result of each stage, or the copies restored by loadGlobalTrash; finishScan packs
     * them into the shared snapshot.
     */
    UninstallResidual uninstallResidual;
    AppCache appCache;
    DCIMThumbnails dcimThumbnails;
    AdTotalTrash adTotalTrash;
    UselessApk uselessApk;

    public TrashPresenter(Context mContext, TrashContract.View view) {
        super(mContext, view);
    }

    /**
     * Installed apps, loaded once by initAppList and shared by the cache and residual stages.
     */
    List<AppInfo> appInfos;
    /**
     * elapsedRealtime at scan start; onScanCompleted measures the minimum display time from it.
     */
    long startTime = 0;

    /**
     * Amount the ram animation adds to totalSize in total.
     */
    private long ramSize;
    private ValueAnimator ramAnimator;
    /**
     * Part of ramSize already added to totalSize, so each animation frame adds only the
     * difference.
     */
    private long animatedRamSize;
    // 状态回调
    PublishProcessor<Boolean> stateProcessor = PublishProcessor.create();

    /**
     * The stage now running. Each stage overwrites it with its own subscription, so stop disposes
     * whichever one is in flight.
     */
    private Disposable scanDisposable;

    /**
     * 扫描内存
     */
    private void scanRam() {
        // Both are reset so a new animation counts from zero.
        ramSize = 0;
        animatedRamSize = 0;
        scanDisposable = Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            if (forceClean) {
                ramSize = 0;
            } else {
                ramSize = 0;
            }
            emitter.onNext(forceClean);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o1 -> {
                    // With forceClean off the chain goes straight to the thumbnail stage; with it
                    // on, the animation runs first and its end listener calls scanDcim.
                    if (!forceClean) {
                        scanDcim();
                    } else {
                        startRamAnimation();
                    }
                }, e -> {
                    // An error still moves on to the thumbnail stage so it does not stall the
                    // chain.
                    scanDcim();
                    L.logDebug("scanRam err : " + e.getMessage());
                });
    }



    /**
     * 扫描卸载后的残留
     */
    private void scanUninstall() {
        // Runs on the io thread: the app list is loaded if needed, residual files under external
        // storage are found, and their group and paths are added before the result is emitted.
        scanDisposable = Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            initAppList();
            uninstallResidual = CleanUtils.getInstance().scanUninstallResidual(Constants.externalStoragePath, appInfos, true);
            addResidualTrash();
            // The half-second sleep, repeated in each stage, delays the emission so the view's
            // finish callback for that step comes at least 500 ms after the work.
            SystemClock.sleep(500);
            emitter.onNext(uninstallResidual);

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(obj -> {
                    L.logDebug("scanUninstallCompleted");
                    // The converted size is used only for logging.
                    StorageSize uninstallSize = StorageUtil.convertStorageSize(uninstallResidual.getTotalSize());
                    L.logDebug("mTrashSize uninstallSize" + uninstallSize.value + uninstallSize.unit);
                    // mView.get() may return null here; the chain goes on to scanAdTrash either
                    // way.
                    TrashContract.View view = mView.get();
                    if (view != null) {
                        view.finishUninstallScan();
                    }
                    scanAdTrash();

                }, e -> {
                    // An error skips to the ad stage so one failed stage does not end the scan.
                    scanAdTrash();
                    L.logDebug("scanUninstallResidual err : " + e.getMessage());
                });
    }


    /**
     * 记录扫描广告垃圾的内容
     */
    private void scanAdTrash() {
        // addAdTrash catches its own exceptions, so a failure while building the ad group still
        // lets this stage emit and move on.
        scanDisposable = Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            adTotalTrash = CleanUtils.getInstance().scanAdTrash(true);
            L.logDebug("广告垃圾 onNext  size ： " + adTotalTrash.getTotalSize());
            addAdTrash();
            SystemClock.sleep(500);
            emitter.onNext(adTotalTrash);

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(obj -> {
                    L.logDebug("广告垃圾 scanAdTrashCompleted");
                    StorageSize adSize = StorageUtil.convertStorageSize(adTotalTrash.getTotalSize());
                    L.logDebug("mTrashSize adSize" + adSize.value + adSize.unit);
                    TrashContract.View view = mView.get();
                    if (view != null) {
                        view.finishAdScan();
                    }
                    scanApk();

                }, e -> {
                    scanApk();
                    L.logDebug("scanAdTrash err : " + e.getMessage());
                });
    }


    /**
     * 记录扫描dcim缩略图内容
     */
    private void scanDcim() {
        // Last stage of the chain. A thumbnail group is built only when there is something to
        // delete, and both outcomes lead to onScanCompleted.
        scanDisposable = Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            dcimThumbnails = (CleanUtils.getInstance().getThumbnails());
            if (dcimThumbnails.getTotalSize() > 0) {
                addDcimTrash();
            }
            SystemClock.sleep(500);
            emitter.onNext(dcimThumbnails);

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(obj -> {
                    onScanCompleted();
                }, e -> {
                    L.logDebug("scanDcimThumbnails err : " + e.getMessage());
                    onScanCompleted();
                });
    }

    /**
     * Builds one fully checked group (status 2, chosen size equal to total) with a child per app
     * that holds cached data. Each child keeps the app's cache path list and all of those paths go
     * into pathList, which is why the check handlers walk getFileList for type 1. Icons are
     * rendered to PNG bytes here, on the io thread.
     */
    private void addCacheTrash() {
        if (appCache.getTotalSize() > 0) {
            List<TrashChild> mTrashChildList = new ArrayList<>();
            TrashGroup mTrashGroup = new TrashGroup();
            mTrashGroup.setTotalSize(appCache.getTotalSize());
            mTrashGroup.setName(mContext.getString(R.string.JunkFiles_CacheJunk));
            mTrashGroup.setExpand(false);
            mTrashGroup.setChecked(true);
            mTrashGroup.setStatus(2);
            mTrashGroup.setChooseSize(mTrashGroup.getTotalSize());
            TrashChild mTrashChild;
            for (AppInfo a : appCache.getCacheApps()) {
                mTrashChild = new TrashChild();
                mTrashChild.setName(a.getName());
                mTrashChild.setFileList(a.getCachePathList());
                mTrashChild.setPath(a.getCachePath());
                mTrashChild.setSelect(true);
                mTrashChild.setIcon(ConvertUtils.drawableToBytes(a.getApplicationInfo().loadIcon(mContext.getPackageManager()), Bitmap.CompressFormat.PNG));
                mTrashChild.setSize(a.getCacheSize());
                mTrashChild.setTrashType(1);
                mTrashChildList.add(mTrashChild);
                for (String p : a.getCachePathList()) {
                    addPath(p);
                }
            }
            mTrashGroup.setChildList(mTrashChildList);
            mTrashGroup.setType(1);
            groupList.add(mTrashGroup);
        }
        totalSize += appCache.getTotalSize();
    }

    /**
     * Builds the residual group: one child per leftover file, each sized by File.length at this
     * moment and contributing its single path to pathList.
     */
    private void addResidualTrash() {
        if (uninstallResidual.getTotalSize() > 0) {
            List<TrashChild> mTrashChildList = new ArrayList<>();
            TrashGroup mTrashGroup = new TrashGroup();
            mTrashGroup.setTotalSize(uninstallResidual.getTotalSize());
            mTrashGroup.setName(mContext.getString(R.string.JunkFiles_ResidualJunkFiles));
            mTrashGroup.setExpand(false);
            mTrashGroup.setChecked(true);
            mTrashGroup.setStatus(2);
            mTrashGroup.setChooseSize(mTrashGroup.getTotalSize());
            TrashChild mTrashChild;
            for (TrashFile trashFile : uninstallResidual.getFileList()) {
                File file = new File(trashFile.path);
                mTrashChild = new TrashChild();
                mTrashChild.setName(file.getName());
                mTrashChild.setPath(trashFile.path);
                mTrashChild.setSelect(true);
                mTrashChild.setSize(file.length());
                mTrashChild.setTrashType(2);
                mTrashChildList.add(mTrashChild);
                addPath(trashFile.path);
            }
            mTrashGroup.setChildList(mTrashChildList);
            mTrashGroup.setType(2);
            groupList.add(mTrashGroup);
        }
        totalSize += uninstallResidual.getTotalSize();
    }

    /**
     * Builds the ad group from entries with a positive size. Their paths do not go into pathList;
     * each child's list is stored in typeFileMap under its trash type, so entries sharing a type
     * leave only the last one's list in the map.
     */
    private void addAdTrash() {
        try {
            if (adTotalTrash.getTotalSize() > 0) {

                List<TrashChild> mTrashChildList = new ArrayList<>();
                TrashGroup mTrashGroup = new TrashGroup();
                mTrashGroup.setTotalSize(adTotalTrash.getTotalSize());
                mTrashGroup.setName(mContext.getString(R.string.JunkFiles_ADJunk));
                mTrashGroup.setExpand(false);
                mTrashGroup.setChecked(true);
                mTrashGroup.setStatus(2);
                mTrashGroup.setChooseSize(mTrashGroup.getTotalSize());
                TrashChild mTrashChild;
                L.logDebug("广告垃圾 addAdTrash mAdTrash.getAdList().size : " + adTotalTrash.getAdList().size());
                for (BaseAdModel a : adTotalTrash.getAdList()) {
                    if (a.getTotalSize() > 0) {
                        mTrashChild = new TrashChild();
                        mTrashChild.setName(a.getName());
                        mTrashChild.setSelect(true);
                        mTrashChild.setSize(a.getTotalSize());
                        mTrashChild.setTrashType(a.getType());
                        List<String> paths = new ArrayList<>();
                        // An entry without a file list gets an empty path list instead of null, so
                        // later loops over getFileList do not fail on it.
                        if (a.getFileList() != null) {
                            for (TrashFile p : a.getFileList()) {
                                paths.add(p.path);
                            }
                        }
                        mTrashChild.setFileList(paths);
                        putTypePaths(mTrashChild.trashType, paths);
                        mTrashChildList.add(mTrashChild);
                    }
                }
                mTrashGroup.setChildList(mTrashChildList);
                mTrashGroup.setType(3);
                groupList.add(mTrashGroup);
            }
            totalSize += adTotalTrash.getTotalSize();
        } catch (Exception e) {
            L.logDebug("广告垃圾 addAdTrash err : " + e.getMessage());
        }
    }

    /**
     * Has no size check of its own; both callers call it only when the thumbnail total is
     * positive. It builds a one-child group whose single path is the thumbnail location, with a
     * bundled drawable as the icon.
     */
    private void addDcimTrash() {

        List<TrashChild> mTrashChildList = new ArrayList<>();
        TrashGroup mTrashGroup = new TrashGroup();
        mTrashGroup.setTotalSize(dcimThumbnails.getTotalSize());
        mTrashGroup.setName(mContext.getString(R.string.JunkFiles_ResultSaveMoreSpace));
        mTrashGroup.setExpand(false);
        mTrashGroup.setChecked(true);
        mTrashGroup.setStatus(2);
        mTrashGroup.setChooseSize(mTrashGroup.getTotalSize());
        TrashChild mTrashChild = new TrashChild();
        mTrashChild.setName(mContext.getString(R.string.JunkFiles_CleaningResult_Gallery));
        mTrashChild.setPath(dcimThumbnails.getFile().path);
        mTrashChild.setSelect(true);
        mTrashChild.setIcon(ConvertUtils.drawableToBytes(mContext.getResources().getDrawable(R.drawable.ic_advertisingtrash5), Bitmap.CompressFormat.PNG));
        mTrashChild.setSize(dcimThumbnails.getTotalSize());
        mTrashChild.setTrashType(7);
        mTrashChildList.add(mTrashChild);
        addPath(dcimThumbnails.getFile().path);
        mTrashGroup.setChildList(mTrashChildList);
        mTrashGroup.setType(7);
        groupList.add(mTrashGroup);
        totalSize += dcimThumbnails.getTotalSize();
    }

    /**
     * Here the total is added to totalSize only inside the check, so when the apk list is null its
     * size stays out of the total. Each child also carries its ApkInfo.
     */
    private void addApkTrash() {

        if (uselessApk.getApkList() != null && uselessApk.getTotalSize() > 0) {
            List<TrashChild> childList = new ArrayList<>();
            TrashGroup apkGroup = new TrashGroup();
            apkGroup.setTotalSize(uselessApk.getTotalSize());
            apkGroup.setName(mContext.getString(R.string.JunkFiles_ObsoleteApkFiles));
            apkGroup.setExpand(false);
            apkGroup.setChecked(true);
            apkGroup.setStatus(2);
            apkGroup.setChooseSize(apkGroup.getTotalSize());
            TrashChild apkChild;
            for (ApkInfo info : uselessApk.getApkList()) {
                apkChild = new TrashChild();
                apkChild.setName(info.getFileName());
                apkChild.setPath(info.getPath());
                apkChild.setSelect(true);
                apkChild.setSize(info.getSize());
                apkChild.setTrashType(4);
                apkChild.setApkInfo(info);
                childList.add(apkChild);
                addPath(info.getPath());
            }
            apkGroup.setChildList(childList);
            apkGroup.setType(4);
            groupList.add(apkGroup);
            totalSize += uselessApk.getTotalSize();
        }
    }
    /**
     * 扫描apk文件
     */
    private void scanApk() {
        // After the apk stage the chain moves to scanRam, on success and on error alike.
        scanDisposable = Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            uselessApk = CleanUtils.getInstance().getUselessApk(true);
            addApkTrash();
            SystemClock.sleep(500);
            emitter.onNext(uselessApk);

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(obj -> {
                    TrashContract.View view = mView.get();
                    if (view != null) {
                        view.finishApkScan();
                    }

                    scanRam();
                }, e -> {
                    scanRam();
                    L.logDebug("scanUninstallResidual err : " + e.getMessage());
                });
    }

    /**
     * Drops every ad path stored for that trash type.
     */
    private void removeTypeFiles(int type) {
        typeFileMap.remove(type);
    }

    /**
     * Loads only when nothing is cached, so the cache and residual stages share one lookup; the
     * map key selects the installed-app list.
     */
    private void initAppList() {
        if (appInfos == null) {
            appInfos = DeviceUtils.getInstalledAppMap(mContext).get("install_app_key");
        }
    }


    /**
     * 扫描应用缓存 ，并记录路径
     */
    private void scanCache() {
        // First stage of the chain, started from the waitForScanThen callback. The order is cache,
        // residual, ad, apk, ram, then thumbnails.
        scanDisposable = Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            initAppList();
            appCache = CleanUtils.getInstance().scanAppCache(appInfos, true);
            addCacheTrash();
            SystemClock.sleep(500);
            emitter.onNext(appCache);

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(obj -> {
                    L.logDebug("scanCacheCompleted");
                    StorageSize cacheSize = StorageUtil.convertStorageSize(appCache.getTotalSize());
                    L.logDebug("mTrashSize cacheSize " + cacheSize.value + cacheSize.unit);
                    TrashContract.View view = mView.get();
                    if (view != null) {
                        view.finishCacheScan();
                    }
                    scanUninstall();

                }, e -> {
                    scanUninstall();
                    L.logDebug("scanCacheTrash err : " + e.getMessage());
                });
    }

    private boolean checkPermission() {
        return PermissionHelper.hasStoragePermission();
    }


    /**
     * 清除记录的所有垃圾
     */
    public void onCleanClick() {
        // Without permission the click asks the view for it instead of cleaning.
        if (state == STATE_INIT) {
            mView.get().requestPermission();
        } else if (state == STATE_SCANNING) {
            startScan();
        } else if (state == STATE_FINISH) {
            // Nothing selected means nothing to clean.
            if (totalSize == 0) return;
            // Ad paths held per type are merged into pathList only now, after all toggling is
            // done.
            for (int i = 0; i < typeFileMap.size(); i++) {
                final int key = typeFileMap.keyAt(i);
                pathList.addAll(typeFileMap.get(key));
            }
            long now = System.currentTimeMillis();
            // A changed total means the selection was altered after the scan: only the selected
            // paths go to removeTrash and the last clean time is stored as zero. An unchanged
            // total means everything found is cleaned, so the whole shared snapshot is cleared and
            // the current time is stored.
            if (lastTotalSize != totalSize) {
                SPHelper.getInstance().put("last_clean_trash_time", 0L);
                TrashCleanGlobalManager.getInstance().removeTrash(pathList, forceClean);
            } else {
                SPHelper.getInstance().put("last_clean_trash_time", now);
                TrashCleanGlobalManager.getInstance().clearGlobalTrash();
            }

            SPHelper.getInstance().put("last_scanning_time", now);
            CleanUtils.getInstance().addCleanedSize(totalSize);
            mView.get().getActivity().finish();
            SPHelper.getInstance().put("has_complete_first_trash_clean", true);
            // The cast holds because pathList is created as an ArrayList; the activity has already
            // been told to finish before the animation screen opens.
            IntentUtil.openTrashCleanAnimation(mView.get().getActivity(),
                    (ArrayList<String>) pathList, totalSize, forceClean, sourceType);
        }
    }

    public int getState() {
        return state;
    }

    public List<TrashGroup> getGroups() {
        return groupList;
    }

    public long getTotalSize() {
        return totalSize;
    }


    /**
     * 开始扫描
     */
    public void startScan() {
        // First-run flags are flipped once and left set.
        if (!SPHelper.getInstance().getBoolean("is_scanned", false)) {
            SPHelper.getInstance().put("is_scanned", true);
        }
        if (SPHelper.getInstance().getBoolean("is_first_to_clean", true)) {
            SPHelper.getInstance().put("is_first_to_clean", false);
        }


        // allowScan lets the shared directory walk started in prepareScan run. stopScan in
        // onScanCompleted or stop() ends it.
        CleanUtils.getInstance().allowScan();
        // Without storage permission the view returns to STATE_INIT and no stage starts, though
        // allowScan has already run.
        if (!checkPermission()) {
            state = STATE_INIT;
            mView.get().setScanState(state);
            return;
        }
        SPHelper.getInstance().put("last_scanning_time", System.currentTimeMillis());
        // Each new scan starts with forceClean off and totalSize at zero.
        forceClean = false;
        state = STATE_SCANNING;
        mView.get().setScanState(state);
        totalSize = 0;
        // The directory walk runs alongside; the cache stage starts only from waitForScanThen's
        // callback, and not at all once stop has run.
        prepareScan();
        startTime = SystemClock.elapsedRealtime();
        TrashCleanGlobalManager.getInstance().waitForScanThen(new TrashCleanGlobalManager.TrashCleanStartCallback() {
            @Override
            public void onComplete() {

                if (stopped) {
                    return;
                }

                // 垃圾清理
                scanCache();
            }
        });
    }

    /**
     * 提前预加载目录
     */
    Disposable preloadDisposable;
    /**
     * Starts the shared directory walk of external storage on the io thread, bound to the view's
     * lifecycle; its value and any error are discarded. onScanCompleted disposes it.
     */
    private void prepareScan() {
        preloadDisposable = Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            CleanUtils.getInstance().scanDirectory(Constants.externalStoragePath);

            emitter.onNext(true);
        })
                .compose(mView.get().bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(f -> {
                }, e -> {
                });
    }

    /**
     * Calling this twice does nothing. stopScan undoes the allowScan from startScan. Each scan
     * stage starts the next from its own callback, so disposing the stage in flight ends the
     * chain. Nothing here clears stopped, so every later callback that checks it returns early.
     */
    public void stop() {
        if (stopped) {
            return;
        }

        stopped = true;

        //继续
        CleanUtils.getInstance().stopScan();

        if (scanDisposable != null) {
            scanDisposable.dispose();
            scanDisposable = null;
        }
        // cancel also fires onAnimationEnd; stopped is already true, so that listener does not
        // start scanDcim.
        if (ramAnimator != null) {
            ramAnimator.cancel();
            ramAnimator = null;
        }
    }

    /**
     * 来源类型
     */
    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * PublishProcessor hands the value only to subscribers present at that moment; with none, it
     * is dropped.
     */
    public void emitState(boolean hasPermission) {
        stateProcessor.onNext(hasPermission);
    }

    /**
     * 是否有内存卡读取权限
     */
    public boolean hasStoragePermission() {
        return PermissionHelper.hasStoragePermission();
    }

    /**
     * 上报存储读取权限
     */
    public void reportStoragePermission() {
        boolean hasPermission = hasStoragePermission();
        // Reports the permission as a property event valued Y or N.
        IGGAgent.getInstance().onEventDefault(new PropertyEvent("permission_storage_read", hasPermission ? "Y" : "N"));
    }

    /**
     * Keeps pathList free of repeats; the contains check makes each call linear in the list size.
     */
    private void addPath(String path) {
        if (!pathList.contains(path)) {
            pathList.add(path);
        }
    }

    /**
     * List.remove(Object) drops the first match, which is the only one while addPath keeps the
     * list unique.
     */
    private void removePath(String path) {
        if (pathList.contains(path)) {
            pathList.remove(path);
        }
    }

    private void putTypePaths(int type, List<String> paths) {
        typeFileMap.put(type, paths);
    }


    public void setForceClean(boolean forceClean) {
        this.forceClean = forceClean;
    }

    /**
     * Returns the group status from the children's select flags: 0 when none is selected, 2 when
     * all are, 1 otherwise. Example: three children with one selected gives 1. An empty list gives
     * 0 because the first check wins.
     */
    private int getSelectState(List<TrashChild> infos) {

        List<TrashChild> selectedChildren = new ArrayList<>();
        for (TrashChild u : infos) {
            if (u.isSelect) {
                selectedChildren.add(u);
            }
        }
        if (selectedChildren.size() == 0) {
            return 0;
        }
        if (selectedChildren.size() == infos.size()) {
            return 2;
        }
        return 1;
    }

    /**
     * 扫描结束
     */
    public void onScanFinished(boolean useGlobalTrash) {
        MLog.debug("ScanFinishStart:" + System.currentTimeMillis());
        // Replays the four stage finishes without scanning, at quarter steps of three seconds:
        // 3000 / 4 = 750 ms, so the view hears cache at 750, residual at 1500, ad at 2250 and apk
        // at 3000 ms.
        long delay = TimeUnit.MILLISECONDS.toMillis(3000) / 4;
        state = TrashPresenter.STATE_SCANNING;
        mView.get().setScanState(state);

        BaseApp.postDelayed(() -> {
            if (stopped) {
                return;
            }
            mView.get().finishCacheScan();
        }, delay);

        BaseApp.postDelayed(() -> {
            if (stopped) {
                return;
            }
            mView.get().finishUninstallScan();
        }, delay * 2);

        BaseApp.postDelayed(() -> {
            if (stopped) {
                return;
            }
            mView.get().finishAdScan();

        }, delay * 3);

        BaseApp.postDelayed(() -> {
            if (stopped) {
                return;
            }
            mView.get().finishApkScan();
            L.logDebug("扫描时长:硬等2秒start");
            // If the interstitial is not ready, completion waits another 2000 ms; otherwise it
            // follows at once. When useGlobalTrash is set, the groups are rebuilt from the
            // snapshot just before.
            if (!AdHelper.INSTANCE.isInsertReady()) {
                L.logDebug("扫描时长:非vip且isready false 硬等");
                BaseApp.postDelayed(() -> {
                    if (stopped) {
                        return;
                    }
                    if (useGlobalTrash) {
                        loadGlobalTrash();
                    }
                    onScanCompleted();
                }, 2000);
            } else {
                L.logDebug("扫描时长:vip或者isready true 不硬等");
                if (useGlobalTrash) {
                    loadGlobalTrash();
                }
                onScanCompleted();
            }
            L.logDebug("扫描时长:硬等2秒end");
        }, delay * 4);
    }

    /**
     * Ends the shared walk and its subscription, then enforces three seconds since startTime.
     * Example: finishing 1200 ms after the start waits 3000 - 1200 = 1800 ms, then runs finishScan
     * at once if the interstitial is ready or 2000 ms later if not. Past three seconds, finishScan
     * runs right away with no ad check.
     */
    private void onScanCompleted() {
        L.logInfo("AdHelper-kf scanCompleted");
        CleanUtils.getInstance().stopScan();

        if (preloadDisposable != null) {
            preloadDisposable.dispose();
        }

        long MIN_TIME = TimeUnit.SECONDS.toMillis(3);
        long mCurrentTime = SystemClock.elapsedRealtime();
        long delayTime = 0;
        if (mCurrentTime - startTime < MIN_TIME) {
            delayTime = MIN_TIME - (mCurrentTime - startTime);
        }
        if (delayTime > 0) {
            L.logInfo("AdHelper-kf scanCompleted - delayTime > 0 " + delayTime);
            BaseApp.postDelayed(() -> {
                if (AdHelper.INSTANCE.isInsertReady()) {
                    L.logInfo("AdHelper-kf scanCompleted - delayTime > 0 , isLoadInsertAd= true");
                    finishScan();
                } else {
                    L.logInfo("AdHelper-kf scanCompleted - delayTime > 0 , isLoadInsertAd= false");
                    BaseApp.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finishScan();
                        }
                    }, 2000);
                }

            }, delayTime);
        } else {
            finishScan();
        }
    }

    public void finishScan() {
        L.logInfo("AdHelper-kf endDo");
        // Leaves when the view or its activity is gone or finishing, since every branch below
        // calls into the view.
        if (isViewInvalid()) {
            return;
        }
        TrashContract.View view = mView != null ? mView.get() : null;
        if (view == null) {
            return;
        }
        // An empty result records now as the last clean time and reports zero; no snapshot is
        // stored and state stays at STATE_SCANNING.
        if (totalSize == 0) {
            SPHelper.getInstance().put("last_clean_trash_time", System.currentTimeMillis());
            mView.get().onCleanSizeChecked(0L);
        } else {
            mView.get().showScanInterstitial();
            // The snapshot holds references to this presenter's result objects and lets a later
            // onScanFinished(true) rebuild the groups through loadGlobalTrash.
            GlobalTrash trash = new GlobalTrash();
            trash.isTrashClean = true;
            trash.appCache = appCache;
            trash.uninstallResidual = uninstallResidual;
            trash.adTotalTrash = adTotalTrash;
            trash.uselessApk = uselessApk;
            trash.dcimThumbnails = dcimThumbnails;
            trash.ramSize = ramSize;

            TrashCleanGlobalManager.getInstance().setGlobalTrash(trash);
            // lastTotalSize is set inside the call; size and selectedSize start equal because
            // every builder leaves all its rows checked.
            StorageSize size = StorageUtil.convertStorageSize(lastTotalSize = totalSize);
            StorageSize selectedSize = StorageUtil.convertStorageSize(totalSize);
            // The list itself is built when the view switches to the result state below.
            view.onScanFinish(0L, 1, size, selectedSize);
            state = TrashPresenter.STATE_FINISH;
            view.setScanState(state);

            // When notifications are enabled, a notice carrying the selected size is handed to
            // ScreenOnReceiver.runOnScreenOn under the key JunkFile_Scaned.
            if (!FileApplication.notifyDisabled && NotifyPreferences.isCleanSwitch(mContext)) {
                ScreenOnReceiver.runOnScreenOn("JunkFile_Scaned", () -> {
                    NotificationShowManager.INSTANCE.showOverActivity(BaseApp.getInstance().getApplication(), 10,
                            CleanUnitUtil.formatStorageSize(selectedSize) + selectedSize.unit);
                    return null;
                });
            }
        }

    }

    /**
     * True when the view reference, its activity, or the activity's finishing state rules out
     * updating the UI.
     */
    private boolean isViewInvalid() {
        return mView == null || mView.get() == null || mView.get().getActivity() == null
                || mView.get().getActivity().isFinishing();
    }

    /**
     * Restores the five results from the stored snapshot and rebuilds their groups, each builder
     * adding its size to totalSize; nothing happens when no snapshot exists. The build order here
     * (cache, ad, apk, thumbnails, residual) sets the group order in groupList.
     */
    private void loadGlobalTrash() {
        GlobalTrash trash = TrashCleanGlobalManager.getInstance().getGlobalTrash();
        if (trash == null) {
            return;
        }
        dcimThumbnails = trash.dcimThumbnails;
        uselessApk = trash.uselessApk;
        appCache = trash.appCache;
        uninstallResidual = trash.uninstallResidual;
        adTotalTrash = trash.adTotalTrash;

        addCacheTrash();

        addAdTrash();

        addApkTrash();

        // Same size check as in scanDcim, since addDcimTrash has none of its own.
        if (dcimThumbnails.getTotalSize() > 0) {
            addDcimTrash();
        }

        addResidualTrash();
    }

    /**
     * Builds an animator over the given float values with ease-in-out timing and the given length.
     */
    private ValueAnimator createAnimator(long duration, float... values) {
        ValueAnimator animator = new ValueAnimator();
        animator.setFloatValues(values);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(duration);
        return animator;
    }



    /**
     * Grows totalSize by ramSize over two seconds. getAnimatedFraction runs from 0 to 1 whatever
     * float values are set, and only the change since the last frame is added. Example: with
     * ramSize 1000, frames at fraction 0.25 and 0.6 give targets 250 and 600, adding 250 then 350.
     */
    private void startRamAnimation() {
        ramAnimator = createAnimator(2000, 1, 0);
        ramAnimator.addUpdateListener(animation -> {
            long targetBoost = (long) (ramSize * animation.getAnimatedFraction());
            long delta = targetBoost - animatedRamSize;
            animatedRamSize = targetBoost;
            totalSize += delta;

            // Every frame posts a TrashSizeCommand on RxBus.
            RxBus.getInstance().post(new TrashSizeCommand(0L, true));
        });
        ramAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancel from stop also lands here; the check keeps the chain from going on to
                // scanDcim.
                if (stopped) {
                    return;
                }

                ramAnimator = null;
                scanDcim();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        ramAnimator.start();
    }


    /**
     * Cycles the group's status and overwrites the incoming checked flag: a fully checked group
     * (2) becomes unchecked (0), and an unchecked or partly checked group becomes fully checked.
     * Example: total 500 with 200 chosen (status 1) adds 500 - 200 = 300 to totalSize and sets the
     * chosen size to 500.
     */
    public void onGroupChecked(int parent, boolean checked, TrashGroup info) {
        switch (info.getStatus()) {
            case 2:
                totalSize -= info.getTotalSize();
                info.chooseSize = 0L;
                info.setStatus(0);
                checked = false;
                break;
            case 0:
                totalSize += (info.getTotalSize());
                info.chooseSize = info.getTotalSize();
                info.setStatus(2);
                checked = true;
                break;
            case 1:
                totalSize += (info.getTotalSize() - info.getChooseSize());
                info.chooseSize = info.getTotalSize();
                info.setStatus(2);
                checked = true;

        }
        // Ad groups (type 3) move whole per-type path lists: checking stores the list of each
        // child not yet selected, unchecking drops the type of each child that was selected. The
        // children's select flags still hold the old state here, which is why setChildrenSelected
        // runs only afterwards.
        if (info.type == 3) {
            // 选择/去选择广告文件
            for (TrashChild c : info.getChildList()) {
                if (checked) {
                    if (!c.isSelect()) {
                        putTypePaths(c.trashType, c.getFileList());
                    }
                } else {
                    if (c.isSelect()) {
                        removeTypeFiles(c.trashType);
                    }
                }
            }
        } else if (info.type == 1) {
            // 应用缓存垃圾文件夹
            for (TrashChild c : info.childList) {
                // 添加路径
                for (String path : c.getFileList()) {
                    // Cache groups (type 1) toggle every path of every child, since each child
                    // holds a list of them.
                    if (checked) {
                        addPath(path);
                    } else {
                        removePath(path);
                    }
                }
            }
        } else if (info.type != 5) {
            // Remaining groups other than type 5 toggle one path per child.
            for (TrashChild c : info.childList) {
                // 子项添加路径
                if (checked) {
                    addPath(c.path);
                } else {
                    removePath(c.path);
                }
            }
        }

        // A type 5 group carries no paths; its new status alone sets forceClean.
        if (info.type == 5) {
            setForceClean(info.getStatus() != 0);
        }

        // Children follow the group so later child clicks start from the new state.
        setChildrenSelected(checked, info.childList);
        StorageSize selectedSize = StorageUtil.convertStorageSize(totalSize);
        // The view gets the new total already formatted with its unit.
        mView.get().updateSelectedSize(parent, -1, CleanUnitUtil.formatStorageSize(selectedSize) + selectedSize.unit);
    }

    /**
     * Moves totalSize and the group's chosen size by the child's size, then updates the matching
     * delete set: ad types 3, 31 and 32 swap their whole list in typeFileMap, type 1 toggles each
     * cached path, other types toggle the child's single path, and type 5 touches no paths but
     * sets forceClean.
     */
    public void onChildChecked(int parent, int pos, boolean checked, TrashGroup group, TrashChild info) {
        if (checked) {
            totalSize += info.getSize();
            group.addChooseSize(info.getSize());
            if (info.trashType == 3 || info.trashType == 31 || info.trashType == 32) {
                // 选择/取消选择广告
                typeFileMap.put(info.trashType, info.getFileList());
            } else if (info.trashType != 5) {
                // 添加/去除 子项路径
                if (info.trashType == 1) {
                    for (String path : info.getFileList()) {
                        addPath(path);
                    }
                } else {
                    addPath(info.path);
                }
            }
        } else {
            totalSize -= info.getSize();
            group.remChooseSize(info.getSize());
            if (info.trashType == 3 || info.trashType == 31 || info.trashType == 32) {
                // 选择/取消选择广告
                removeTypeFiles(info.trashType);
            } else if (info.trashType != 5) {
                // 添加/去除 子项路径
                if (info.trashType == 1) {
                    for (String path : info.getFileList()) {
                        removePath(path);
                    }
                } else {
                    removePath(info.path);
                }
                removePath(info.path);
            }
        }

        if (info.getTrashType() == 5) {

            setForceClean(checked);
        }

        // The group status is recomputed from the children's select flags after the sizes change.
        group.setStatus(getSelectState(group.childList));
        StorageSize selectedSize = StorageUtil.convertStorageSize(totalSize);
        mView.get().updateSelectedSize(parent, pos, CleanUnitUtil.formatStorageSize(selectedSize) + selectedSize.unit);
    }


    /**
     * Sets every child's select flag to match the group.
     */
    private void setChildrenSelected(boolean selected, List<TrashChild> childList) {
        for (TrashChild c : childList) {
            c.setSelect(selected);
        }

    }
}
