/*
 * Tracks per-app cache trash as TmpAppInfo records, each pairing an AppInfo with its cache files
 * and their summed size. The counts, the flat file list and the total are recomputed from the
 * records on every call. remove deletes a matching path from both a record's file list and the
 * AppInfo's cache path list, and keeps the record's size and the AppInfo's cache size in step. It
 * then drops records whose file list has become empty.
 */
package com.cylerix.android.keepclean.data.model;

import android.text.TextUtils;

import com.pelrivik.android.base.model.AppInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppCache extends BaseTrash {
    private List<TmpAppInfo> appList = new ArrayList<>();

    /**
     * Skips a null app and a null or empty file list. The size is summed once here, so files of
     * 100 and 250 give 350, and the list is kept by reference.
     */
    public void add(AppInfo appInfo, List<TrashFile> files) {
        if (appInfo == null || files == null || files.isEmpty()) {
            return;
        }
        long size = 0;
        for (TrashFile file : files) {
            size += file.size;
        }
        TmpAppInfo tmpAppInfo = new TmpAppInfo();
        tmpAppInfo.appInfo = appInfo;
        tmpAppInfo.size = size;
        tmpAppInfo.fileList = files;
        appList.add(tmpAppInfo);
    }

    @Override
    public void cleanAll() {
        super.cleanAll();
        if (appList != null) {
            appList.clear();
            appList = null;
        }
    }

    /**
     * Never returns null: an empty or cleared state yields a fresh empty list, while otherwise the
     * live list is returned, so edits to it change this object.
     */
    public List<TmpAppInfo> getAppList() {
        if (appList == null || appList.isEmpty()) {
            return new ArrayList<>();
        }
        return appList;
    }

    public List<AppInfo> getCacheApps() {
        if (appList == null || appList.isEmpty()) {
            return new ArrayList<>();
        }
        List<AppInfo> cacheApps = new ArrayList<>();
        for (TmpAppInfo tmpAppInfo : appList) {
            cacheApps.add(tmpAppInfo.appInfo);
        }
        return cacheApps;
    }

    @Override
    public int getFileCount() {
        int count = 0;
        if (appList != null) {
            for (TmpAppInfo tmpAppInfo : appList) {
                if (tmpAppInfo.fileList != null) {
                    count += tmpAppInfo.fileList.size();
                }
            }
        }
        return count;
    }

    @Override
    public List<TrashFile> getFileList() {
        if (appList == null || appList.isEmpty()) {
            return null;
        }
        List<TrashFile> fileList = new ArrayList<>();
        for (TmpAppInfo tmpAppInfo : appList) {
            if (tmpAppInfo.fileList == null) {
                continue;
            }
            fileList.addAll(tmpAppInfo.fileList);
        }

        return fileList;
    }

    @Override
    public long getTotalSize() {
        long size = 0;
        if (appList != null) {
            for (TmpAppInfo tmpAppInfo : appList) {
                size += tmpAppInfo.size;
            }
        }
        return size;
    }

    @Override
    public void remove(List<String> paths) {
        if (appList == null || appList.isEmpty() || paths == null || paths.isEmpty()) {
            return;
        }
        for (String path : paths) {
            for (TmpAppInfo tmpAppInfo : appList) {
                // Also removes the first equal entry from this app's cache path list, whether or
                // not the record's own files contain the path.
                remove(path, tmpAppInfo.appInfo.getCachePathList());
                if (tmpAppInfo.fileList == null) {
                    continue;
                }
                boolean isBreak = false;
                for (Iterator<TrashFile> iterator = tmpAppInfo.fileList.iterator(); iterator.hasNext(); ) {
                    TrashFile file = iterator.next();
                    if (TextUtils.equals(path, file.path)) {
                        // Subtracting keeps the running size exact: 350 minus a 100-byte file
                        // leaves 250, which is also written back to the AppInfo.
                        tmpAppInfo.size -= file.size;
                        tmpAppInfo.appInfo.setCacheSize(tmpAppInfo.size);
                        iterator.remove();
                        isBreak = true;
                        break;
                    }
                }
                // Once one record has dropped the path, later records are not searched for it.
                if (isBreak) {
                    break;
                }
            }
            // Drop apps whose files have all been removed
            for (Iterator<TmpAppInfo> iterator = appList.iterator(); iterator.hasNext(); ) {
                TmpAppInfo tmpAppInfo = iterator.next();
                // Records with a null list, as created by add(AppInfo), are kept; only lists
                // emptied down to zero entries are dropped.
                if (tmpAppInfo.fileList != null && tmpAppInfo.fileList.size() == 0) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Adds a record with no files and zero size, so it adds nothing to counts or totals.
     */
    public void add(AppInfo appInfo) {
        if (appInfo == null) {
            return;
        }
        TmpAppInfo tmpAppInfo = new TmpAppInfo();
        tmpAppInfo.appInfo = appInfo;
        appList.add(tmpAppInfo);
    }

    public class TmpAppInfo implements Serializable {
        public AppInfo appInfo;
        public long size;
        public List<TrashFile> fileList;
    }

    /**
     * Removes only the first entry equal to path; TextUtils.equals also treats two nulls as equal.
     */
    private void remove(String path, List<String> pathList) {
        if (pathList == null || pathList.isEmpty()) {
            return;
        }
        for (Iterator<String> iterator = pathList.iterator(); iterator.hasNext(); ) {
            String filePath = iterator.next();
            if (TextUtils.equals(path, filePath)) {
                iterator.remove();
                return;
            }
        }
    }
}
