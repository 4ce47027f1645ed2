/*
 * Carries two string path lists and a total size between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the fields in the same order: apkFileList,
 * fileList, totalSize. CREATOR rebuilds instances through that constructor.
 */
package com.cylerix.android.keepclean.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrivik.android.base.BaseModel;

import java.util.List;

public class SystemTrashModel extends BaseModel implements Parcelable {
    List<String> apkFileList;

    List<String> fileList;

    long totalSize;

    public SystemTrashModel() {

    }

    public List<String> getApkFileList() {
        return apkFileList;
    }

    public List<String> getFileList() {
        return fileList;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setApkFileList(List<String> apkFileList) {
        this.apkFileList = apkFileList;
    }

    public void setFileList(List<String> fileList) {
        this.fileList = fileList;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adding or reordering a field here needs the same change in the Parcel constructor, or
        // reads will pick up the wrong values.
        dest.writeStringList(this.apkFileList);
        dest.writeStringList(this.fileList);
        dest.writeLong(this.totalSize);
    }

    protected SystemTrashModel(Parcel in) {
        // createStringArrayList returns a new list, or null when a null list was written.
        this.apkFileList = in.createStringArrayList();
        this.fileList = in.createStringArrayList();
        this.totalSize = in.readLong();
    }

    public static final Creator<SystemTrashModel> CREATOR = new Creator<SystemTrashModel>() {
        @Override
        public SystemTrashModel createFromParcel(Parcel source) {
            return new SystemTrashModel(source);
        }

        @Override
        public SystemTrashModel[] newArray(int size) {
            return new SystemTrashModel[size];
        }
    };
}
