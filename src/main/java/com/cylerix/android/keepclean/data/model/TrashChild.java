package com.cylerix.android.keepclean.data.model;

import java.util.List;

/**
 * A child row of a TrashGroup: one file, folder or app entry with its size and whether it is
 * chosen for cleaning. App cache rows carry several paths in fileList; APK rows carry apkInfo.
 */
public class TrashChild {
    public String name;
    public String path;
    public long size;
    public int trashType;
    public boolean isSelect;
    public ApkInfo apkInfo;
    public List<String> fileList;
    /** Icon as PNG bytes. */
    public byte[] icon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getTrashType() {
        return trashType;
    }

    public void setTrashType(int trashType) {
        this.trashType = trashType;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public ApkInfo getApkInfo() {
        return apkInfo;
    }

    public void setApkInfo(ApkInfo apkInfo) {
        this.apkInfo = apkInfo;
    }

    public List<String> getFileList() {
        return fileList;
    }

    public void setFileList(List<String> fileList) {
        this.fileList = fileList;
    }

    public byte[] getIcon() {
        return icon;
    }

    public void setIcon(byte[] icon) {
        this.icon = icon;
    }
}
