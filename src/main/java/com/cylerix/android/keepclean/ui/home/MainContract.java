package com.cylerix.android.keepclean.ui.home;

import android.app.Activity;

import com.blankj.utilcode.util.PermissionUtils;
import com.pelrivik.android.base.IBaseView;
import com.pelrivik.android.base.utils.model.StorageSize;

/**
 * Contract between the host's tool-box page and MainPresenter (storage summary, junk-scan prompt,
 * auto-start reminder).
 */
public interface MainContract {

    interface View extends IBaseView<Presenter> {

        Activity currentActivity();

        /**
         * Request code of the last clicked entry, kept while a permission is requested for it.
         */
        int getLastClickId();

        void onExit();

        /**
         * Whether the auto-start reminder may be shown.
         */
        void markReady(boolean show);

        void onLoadingStateChanged(boolean loading);

        void onUpdateUi();

        void onLoadingStart();

        void onDataReset();

        void onShowChanged();

        void onScrollStop();

        /**
         * Junk found by the scan: its size, the size in bytes and the number of files.
         */
        void onStorageSizeLoaded(StorageSize size, long freeCache, int cacheCount);

        /**
         * Days since the last junk scan.
         */
        void onStorageCountChanged(int count);

        /**
         * No junk was found.
         */
        void onCleanEvent();

        /**
         * Storage permission is missing, so no scan result can be shown.
         */
        void onAccelerateEvent();
    }

    interface Presenter {

        void onViewShown();

        void checkPermissions();

        void release();

        boolean hasStoragePermission();

        void requestStoragePermission(PermissionUtils.SimpleCallback callback);

        void reportStoragePermission();

        void reportLocationPermission();

        int getRequestCode();

        void setRequestCode(int requestCode);

        void openAppSettings(int requestCode);

        boolean startTrashScan(boolean needScan);

        void checkAutoStartAfterClean();

        boolean shouldShowAutoStartRemind();

        boolean isRemindEnabled();

        void enableRemind();

        void resetWhatsappFlags();
    }
}
