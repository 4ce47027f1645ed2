package com.cylerix.android.keepclean.ui.clean;

import android.app.Activity;

import com.pelrivik.android.base.IBaseView;
import com.pelrivik.android.base.utils.model.StorageSize;

/**
 * Contract between the junk list screen and TrashPresenter.
 */
public interface TrashContract {

    interface View extends IBaseView<TrashPresenter> {

        Activity getActivity();

        void requestPermission();

        /**
         * 0: waiting for permission, 1: scanning, 2: result.
         */
        void setScanState(int state);

        void finishCacheScan();

        void finishUninstallScan();

        void finishAdScan();

        void finishApkScan();

        void finishRamScan();

        /**
         * Scan result: the found size and the size chosen for cleaning.
         */
        void onScanFinish(long scanTime, int currentState, StorageSize trashSize, StorageSize selectedSize);

        /**
         * Called with the size left to clean; 0 means there is nothing to clean.
         */
        void onCleanSizeChecked(long size);

        void showScanInterstitial();

        /**
         * childPos is -1 when a whole group was (un)checked.
         */
        void updateSelectedSize(int groupPos, int childPos, String toastSize);
    }
}
