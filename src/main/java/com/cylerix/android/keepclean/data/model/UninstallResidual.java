/*
 * Holds one list of trash files with a cached total size. setFileList recomputes the total from
 * the list, and remove subtracts the size of each file it drops. cleanAll has BaseTrash clean the
 * files before the list is cleared.
 */
package com.cylerix.android.keepclean.data.model;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;

public class UninstallResidual extends BaseTrash {
    private List<TrashFile> fileList;
    private long totalSize;

    @Override
    public void cleanAll() {
        super.cleanAll();
        // Clearing changes the list that was passed to setFileList, because it is stored by
        // reference.
        if (fileList != null) {
            fileList.clear();
            fileList = null;
        }
    }

    @Override
    public int getFileCount() {
        return fileList != null ? fileList.size() : 0;
    }

    @Override
    public List<TrashFile> getFileList() {
        return fileList;
    }

    @Override
    public long getTotalSize() {
        return totalSize;
    }

    @Override
    public void remove(List<String> paths) {
        if (fileList == null || fileList.isEmpty() || paths == null || paths.isEmpty()) {
            return;
        }
        // At most one file goes per path, because the inner loop stops on the first match.
        for (String path : paths) {
            for (Iterator<TrashFile> iterator = fileList.iterator(); iterator.hasNext(); ) {
                TrashFile file = iterator.next();
                if (TextUtils.equals(path, file.path)) {
                    totalSize -= file.size;
                    iterator.remove();
                    break;
                }
            }
        }
    }

    /**
     * Stores the given list itself, not a copy, and sums it: files of 10 and 20 give 30, and
     * removing the 20 later leaves 10. A null list gives 0.
     */
    public void setFileList(List<TrashFile> list) {
        fileList = list;
        totalSize = 0;
        if (list != null) {
            for (TrashFile file : list) {
                totalSize += file.size;
            }
        }
    }
}
