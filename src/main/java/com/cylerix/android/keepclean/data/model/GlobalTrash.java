/*
 * Aggregates a scan result: five BaseTrash categories plus a memory size. The totals and counts
 * sum whichever categories are non-null, getTrashList gathers every file path, and remove forwards
 * the paths to each category. cleanAll frees memory when a size is pending, then cleans each
 * category and sets it to null. It returns the bytes it accounted for, and keeps the APK category
 * when the keep config is enabled.
 */
package com.cylerix.android.keepclean.data.model;

import com.cylerix.android.keepclean.ui.clean.TrashCleanKeepConfig;
import com.cylerix.android.keepclean.util.CleanUtils;
import com.pelrivik.android.base.BaseApp;

import java.util.ArrayList;
import java.util.List;

public class GlobalTrash {
    public AdTotalTrash adTotalTrash;
    public UninstallResidual uninstallResidual;
    public AppCache appCache;
    public UselessApk uselessApk;
    public DCIMThumbnails dcimThumbnails;
    /**
     * Counted in getTotalSize but not in getFileCount. It is zeroed by cleanAll after memory is
     * freed, or by remove when isStorage is true.
     */
    public long ramSize;

    public boolean isTrashClean;

    /**
     * Each category's size is read before its cleanAll, because cleanAll drops the lists that some
     * totals are summed from. For example, ads of 300 plus cache of 200 plus memory of 500 returns
     * 1000.
     */
    public long cleanAll(TrashCleanKeepConfig config) {
        long cleanedSize = 0;

        if (ramSize > 0) {
            CleanUtils.getInstance().cleanMemory(BaseApp.getInstance().getApplication());
            cleanedSize += ramSize;
            ramSize = 0;
        }

        if (adTotalTrash != null) {
            cleanedSize += adTotalTrash.getTotalSize();
            adTotalTrash.cleanAll();
            adTotalTrash = null;
        }

        if (uninstallResidual != null) {
            cleanedSize += uninstallResidual.getTotalSize();
            uninstallResidual.cleanAll();
            uninstallResidual = null;
        }

        if (appCache != null) {
            cleanedSize += appCache.getTotalSize();
            appCache.cleanAll();
            appCache = null;
        }

        // A null config cleans everything. When config.enabled is set, the APK trash stays in
        // place and its size is not counted.
        if (uselessApk != null && (config == null || !config.enabled)) {
            cleanedSize += uselessApk.getTotalSize();
            uselessApk.cleanAll();
            uselessApk = null;
        }

        if (dcimThumbnails != null) {
            cleanedSize += dcimThumbnails.getTotalSize();
            dcimThumbnails.cleanAll();
            dcimThumbnails = null;
        }
        return cleanedSize;
    }

    public int getFileCount() {
        int fileCount = 0;
        if (adTotalTrash != null) {
            fileCount += adTotalTrash.getFileCount();
        }
        if (appCache != null) {
            fileCount += appCache.getFileCount();
        }
        if (uninstallResidual != null) {
            fileCount += uninstallResidual.getFileCount();
        }
        if (uselessApk != null) {
            fileCount += uselessApk.getFileCount();
        }
        if (dcimThumbnails != null) {
            fileCount += dcimThumbnails.getFileCount();
        }
        return fileCount;
    }

    public long getTotalSize() {
        long totalSize = 0;
        if (adTotalTrash != null) {
            totalSize += adTotalTrash.getTotalSize();
        }
        if (appCache != null) {
            totalSize += appCache.getTotalSize();
        }
        if (uninstallResidual != null) {
            totalSize += uninstallResidual.getTotalSize();
        }
        if (uselessApk != null) {
            totalSize += uselessApk.getTotalSize();
        }
        totalSize += ramSize;
        if (dcimThumbnails != null) {
            totalSize += dcimThumbnails.getTotalSize();
        }
        return totalSize;
    }

    /**
     * Collects paths in category order: ads, residuals, caches, APKs, thumbnails. Null categories
     * and null file lists add nothing, and duplicate paths are kept.
     */
    public ArrayList<String> getTrashList() {
        ArrayList<String> trashList = new ArrayList<>();
        getTrashList(adTotalTrash, trashList);
        getTrashList(uninstallResidual, trashList);
        getTrashList(appCache, trashList);
        getTrashList(uselessApk, trashList);
        getTrashList(dcimThumbnails, trashList);
        return trashList;
    }

    private void getTrashList(BaseTrash trash, List<String> trashList) {
        if (trash == null) {
            return;
        }
        List<TrashFile> fileList = trash.getFileList();
        if (fileList == null || fileList.isEmpty()) {
            return;
        }
        for (TrashFile file : fileList) {
            trashList.add(file.path);
        }
    }

    /**
     * Each category removes the paths by its own rules, and null categories are skipped. When
     * isStorage is true, the pending memory size is also cleared.
     */
    public void remove(List<String> paths, boolean isStorage) {
        remove(adTotalTrash, paths);
        remove(uninstallResidual, paths);
        remove(appCache, paths);
        remove(uselessApk, paths);
        remove(dcimThumbnails, paths);
        if (isStorage) {
            ramSize = 0;
        }
    }

    private void remove(BaseTrash trash, List<String> paths) {
        if (trash == null) {
            return;
        }
        trash.remove(paths);
    }
}
