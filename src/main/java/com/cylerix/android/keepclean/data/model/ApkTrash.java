/*
 * Pairs a list of ApkInfo entries with a size. The two are set separately, so nothing keeps the
 * size in step with the list.
 */
package com.cylerix.android.keepclean.data.model;

import java.util.List;

public class ApkTrash {
    private long size;
    private List<ApkInfo> fileList;

    public List<ApkInfo> getFileList() {
        return fileList;
    }

    public long getSize() {
        return size;
    }

    public void setFileList(List<ApkInfo> fileList) {
        this.fileList = fileList;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
