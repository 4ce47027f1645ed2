/*
 * Holds at most one thumbnail trash file. The count is 1 or 0 and the size is that file's size or
 * 0. A matching path in remove, or a call to cleanAll, clears it.
 */
package com.cylerix.android.keepclean.data.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class DCIMThumbnails extends BaseTrash {

    private TrashFile trashFile;

    @Override
    public void cleanAll() {
        // Must run before the field is cleared, because BaseTrash.cleanAll reads the file through
        // getFileList.
        super.cleanAll();
        trashFile = null;
    }

    public TrashFile getFile() {
        return trashFile;
    }

    @Override
    public int getFileCount() {
        return trashFile != null ? 1 : 0;
    }

    /**
     * Wraps the single file in a new one-element list, or returns null when there is none.
     */
    @Override
    public List<TrashFile> getFileList() {
        if (trashFile == null) {
            return null;
        }
        List<TrashFile> fileList = new ArrayList<>();
        fileList.add(trashFile);
        return fileList;
    }

    @Override
    public long getTotalSize() {
        return trashFile != null ? trashFile.size : 0L;
    }

    @Override
    public void remove(List<String> paths) {
        if (trashFile == null || paths == null || paths.isEmpty()) {
            return;
        }
        for (String path : paths) {
            if (TextUtils.equals(path, trashFile.path)) {
                trashFile = null;
                return;
            }
        }
    }

    public void setFile(TrashFile trashFile) {
        this.trashFile = trashFile;
    }
}
