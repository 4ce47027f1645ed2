/*
 * Base for trash categories. Each subclass supplies its file list, count, total size and path
 * removal, and cleanAll passes every non-empty path from getFileList to CleanUtils.cleanPath.
 */
package com.cylerix.android.keepclean.data.model;

import android.text.TextUtils;

import com.cylerix.android.keepclean.util.CleanUtils;
import com.pelrivik.android.base.BaseModel;

import java.util.List;

public abstract class BaseTrash extends BaseModel {
    /**
     * The subclasses here call this before clearing their own state, because it reads the files
     * through getFileList.
     */
    public void cleanAll() {
        List<TrashFile> fileList = getFileList();
        if (fileList == null || fileList.isEmpty()) {
            return;
        }
        for (TrashFile file : fileList) {
            if (TextUtils.isEmpty(file.path)) {
                continue;
            }
            CleanUtils.getInstance().cleanPath(file.path);
        }
    }

    public abstract int getFileCount();

    public abstract List<TrashFile> getFileList();

    public abstract long getTotalSize();

    public abstract void remove(List<String> paths);
}
