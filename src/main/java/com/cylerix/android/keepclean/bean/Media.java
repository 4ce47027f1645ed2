/*
 * Holds one scanned media or document file for the cleaning screens: where it lives, its size and
 * dates, a kind code and the user's selection flags. Identity rests on path alone, so sets and
 * maps treat two instances with the same path as one entry. Instances travel between components
 * through Parcel, so writeToParcel and the Parcel constructor must handle the same fields in the
 * same order.
 */
package com.cylerix.android.keepclean.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Media implements Parcelable, Cloneable {
    /**
     * 时长
     */
    public long duration;
    /**
     * 路径
     */
    public String path;
    /**
     * 标题
     */
    public String title;
    /**
     * 名称
     */
    public String displayName;
    /**
     * Raw thumbnail bytes, possibly null; clone shares this array with the copy, while parcelling
     * writes the bytes out and reads them into a new array.
     */
    public byte[] thumbnail;

    /**
     * 大小
     */
    public long size;
    /**
     * 创建时间
     */
    public long dateAdded;
    /**
     * 类型
     */
    public int type;
    /**
     * 修改时间
     */
    public long dateModified;
    /**
     * 类型
     */
    public String mimeType;
    /**
     * 是否隐藏
     */
    public boolean hidden;
    /**
     * 是否选中
     */
    public boolean checked;
    /**
     * Whether the item has been collected (AppSpecialCollectManager)
     */
    public boolean collected;
    /**
     * Neither this field nor collected is part of the parcel format, so an instance rebuilt from a
     * Parcel starts with state 0 and collected false.
     */
    public int state = 0;

    public int width;
    public int rank;
    /**
     * 专辑
     */
    public String album;
    /**
     * 作者
     */
    public String artist;

    /**
     * Kind codes used by these checks are 1 image, 2 video, 3 audio and 4 document; any other type
     * value makes all four return false.
     */
    public boolean isAudio() {
        return type == 3;
    }

    public boolean isImage() {
        return type == 1;
    }

    public boolean isVideo() {
        return type == 2;
    }

    public boolean isDocument() {
        return type == 4;
    }

    public Media() {
    }

    /**
     * mediaTag becomes type, so it should be one of the kind codes the is* checks test; title,
     * mimeType and the rest keep their defaults.
     */
    public Media(String path, String name, long time, long size, int mediaTag) {
        this.path = path;
        this.dateAdded = time;
        this.size = size;
        this.displayName = name;
        this.type = mediaTag;
    }

    @Override
    public boolean equals(Object o) {
        // Only path decides equality, so entries with equal paths but different size or checked
        // state are equal, and two null paths are equal.
        if (this == o) return true;
        if (o instanceof Media) {
            Media media = (Media) o;
            return path == null ? media.path == null : path.equals(media.path);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Mirrors equals: a null path hashes to 17, otherwise the result is 17 * 31 +
        // path.hashCode(), i.e. 527 plus the string's hash.
        int hash = 17;
        hash = path != null ? hash * 31 + path.hashCode() : hash;
        return hash;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone already copies every field, collected included; the assignments below repeat
        // that, and the copy is shallow, so thumbnail is the same array.
        Media copy = (Media) super.clone();
        copy.duration = duration;
        copy.path = path;
        copy.title = title;
        copy.displayName = displayName;
        copy.thumbnail = thumbnail;
        copy.size = size;
        copy.dateAdded = dateAdded;
        copy.type = type;
        copy.dateModified = dateModified;
        copy.mimeType = mimeType;
        copy.hidden = hidden;
        copy.checked = checked;
        copy.state = state;
        copy.width = width;
        copy.rank = rank;
        copy.album = album;
        copy.artist = artist;
        return copy;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field in
     * only one of the two places makes every later value misread.
     */
    protected Media(Parcel in) {
        duration = in.readLong();
        path = in.readString();
        title = in.readString();
        displayName = in.readString();
        thumbnail = in.createByteArray();
        size = in.readLong();
        dateAdded = in.readLong();
        type = in.readInt();
        dateModified = in.readLong();
        mimeType = in.readString();
        hidden = in.readByte() != 0;
        checked = in.readByte() != 0;
        width = in.readInt();
        rank = in.readInt();
        album = in.readString();
        artist = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(duration);
        dest.writeString(path);
        dest.writeString(title);
        dest.writeString(displayName);
        dest.writeByteArray(thumbnail);
        dest.writeLong(size);
        dest.writeLong(dateAdded);
        dest.writeInt(type);
        dest.writeLong(dateModified);
        dest.writeString(mimeType);
        dest.writeByte((byte) (hidden ? 1 : 0));
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeInt(width);
        dest.writeInt(rank);
        dest.writeString(album);
        dest.writeString(artist);
    }

    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };
}
