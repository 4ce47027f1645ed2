/*
 * Collects APK entries that can be listed, deleted from storage or dropped, and keeps a running
 * byte total beside the list. add and setApkList fill the list and build totalSize. clean deletes
 * one file on disk and removes its entry, remove drops entries without touching disk, and cleanAll
 * empties the list after the base class's own cleanAll. totalSize is adjusted by hand in each of
 * these paths rather than recomputed, so any new mutation must adjust it too.
 */
package com.cylerix.android.keepclean.data.model;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UselessApk extends BaseTrash {
    private List<ApkInfo> apkList;
    private long totalSize;

    public void add(ApkInfo info) {
        // Zero-size entries are dropped, so adding sizes 100 and 0 leaves one entry and a
        // totalSize of 100.
        if (info.getSize() == 0) {
            return;
        }
        if (apkList == null) {
            apkList = new ArrayList<>();
        }
        apkList.add(info);
        totalSize += info.getSize();
    }

    public List<ApkInfo> getApkList() {
        if (apkList == null) {
            apkList = new ArrayList<>();
        }
        return apkList;
    }

    @Override
    public List<TrashFile> getFileList() {
        // Returns null, not an empty list, when nothing is held, so callers must check for null.
        if (apkList == null || apkList.isEmpty()) {
            return null;
        }
        List<TrashFile> list = new ArrayList<>();
        TrashFile trashFile;
        for (ApkInfo info : apkList) {
            trashFile = new TrashFile();
            trashFile.path = info.getPath();
            trashFile.size = info.getSize();
            list.add(trashFile);
        }
        return list;
    }

    @Override
    public int getFileCount() {
        return apkList != null && !apkList.isEmpty() ? apkList.size() : 0;
    }

    @Override
    public long getTotalSize() {
        return totalSize;
    }

    public void clean(String subPath) {
        if (TextUtils.isEmpty(subPath) || apkList == null) {
            return;
        }
        // Only the first entry whose path equals subPath exactly is deleted from disk and removed;
        // the loop stops there.
        for (Iterator<ApkInfo> iterator = apkList.iterator(); iterator.hasNext();) {
            ApkInfo info = iterator.next();
            if (TextUtils.equals(subPath, info.getPath())) {
                cleanApk(info);
                iterator.remove();
                break;
            }
        }
    }

    @Override
    public void cleanAll() {
        super.cleanAll();
        if (apkList != null) {
            apkList.clear();
            apkList = null;
        }
    }

    @Override
    public void remove(List<String> delList) {
        if (apkList == null || apkList.isEmpty() || delList == null || delList.isEmpty()) {
            return;
        }
        for (String s : delList) {
            // Each path in delList removes at most one matching entry and lowers the total, but no
            // file is deleted.
            for (Iterator<ApkInfo> iterator = apkList.iterator(); iterator.hasNext();) {
                ApkInfo info = iterator.next();
                if (TextUtils.equals(s, info.getPath())) {
                    totalSize -= info.getSize();
                    iterator.remove();
                    break;
                }
            }
        }
    }

    private void cleanApk(ApkInfo info) {
        totalSize -= info.getSize();
        File file = new File(info.getPath());
        file.delete();
    }

    /**
     * Keeps the given list itself and rebuilds totalSize from all of it; unlike add, zero-size
     * entries are kept.
     */
    public void setApkList(List<ApkInfo> apkList) {
        this.apkList = apkList;
        totalSize = 0;
        if (apkList != null) {
            for (ApkInfo info : apkList) {
                totalSize += info.getSize();
            }
        }
    }
}
