/*
 * Groups a list of Media entries under one name, with a timestamp, thumbnail, file count and
 * selection flag, for a child row in the trash list. Equality and hashing rest on name only, and
 * the whole group, media list included, is parcelled field by field.
 */
package com.cylerix.android.keepclean.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TrashListChildInfo implements Parcelable {

    public TrashListChildInfo() {
    }

    public long timestamp; // 时间戳
    public byte[] thumbnail; // 缩略图
    public int count; // 文件数
    /**
     * 选中
     */
    public boolean selected = false;
    /**
     * 唯一标识
     */
    public String name;

    /**
     * Written with writeTypedList and read back with Media.CREATOR, so each element uses Media's
     * own parcel format.
     */
    public List<Media> medias;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof TrashListChildInfo) {
            TrashListChildInfo chile = (TrashListChildInfo) o;
            // Compares names only, which keeps equals consistent with hashCode.
            return name.equals(chile.name);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.timestamp);
        dest.writeByteArray(this.thumbnail);
        dest.writeInt(this.count);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeString(this.name);
        dest.writeTypedList(this.medias);
    }

    /**
     * Field order mirrors writeToParcel and must stay in step with it.
     */
    protected TrashListChildInfo(Parcel in) {
        this.timestamp = in.readLong();
        this.thumbnail = in.createByteArray();
        this.count = in.readInt();
        this.selected = in.readByte() != 0;
        this.name = in.readString();
        this.medias = in.createTypedArrayList(Media.CREATOR);
    }

    public static final Creator<TrashListChildInfo> CREATOR = new Creator<TrashListChildInfo>() {
        @Override
        public TrashListChildInfo createFromParcel(Parcel source) {
            return new TrashListChildInfo(source);
        }

        @Override
        public TrashListChildInfo[] newArray(int size) {
            return new TrashListChildInfo[size];
        }
    };
}
