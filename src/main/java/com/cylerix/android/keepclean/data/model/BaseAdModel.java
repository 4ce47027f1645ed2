/*
 * Holds one named, typed group of ad trash files with a running total size, which add and remove
 * adjust as files come and go.
 */
package com.cylerix.android.keepclean.data.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BaseAdModel {
    protected String name;
    protected int type;
    /**
     * Kept in step with fileList: files of 40 and 60 give 100, and removing the 40 leaves 60.
     */
    private long totalSize;
    private List<TrashFile> fileList;

    public void add(TrashFile file) {
        if (file == null) {
            return;
        }
        if (fileList == null) {
            fileList = new ArrayList<>();
        }
        fileList.add(file);
        totalSize += file.size;
    }

    public List<TrashFile> getFileList() {
        return fileList;
    }

    public String getName() {
        return name;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public int getType() {
        return type;
    }

    /**
     * Removes only the first file whose path equals the given one; a path that is not present
     * changes nothing.
     */
    public void remove(String path) {
        if (fileList == null) {
            return;
        }
        for (Iterator<TrashFile> iterator = fileList.iterator(); iterator.hasNext(); ) {
            TrashFile file = iterator.next();
            if (TextUtils.equals(path, file.path)) {
                totalSize -= file.size;
                iterator.remove();
                return;
            }
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }
}
