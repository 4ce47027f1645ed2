/*
 * A serializable record that pairs a media file's original path with its current path, its time
 * and its display name. convertMedia builds it from a Media, and identity rests on currPath alone.
 */
package com.cylerix.android.keepclean.special.model;

import com.cylerix.android.keepclean.bean.Media;

import java.io.Serializable;

public class MediaSaveInfo implements Serializable {

    private static final long serialVersionUID = 3252908577276258910L;

    public String originPath; // 原始文路径

    public String currPath;	 // 现在文件路径

    public long time;

    public String name;

    public static MediaSaveInfo convertMedia(Media m, String newPath) {
        MediaSaveInfo info = new MediaSaveInfo();

        info.originPath = m.path;
        info.currPath = newPath;
        // The time comes from the media's dateAdded value.
        info.time = m.dateAdded;
        info.name = m.displayName;
        return info;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof MediaSaveInfo) {
            MediaSaveInfo other = (MediaSaveInfo) o;

            // Only currPath decides equality; originPath, time and name are ignored.
            return currPath.equals(other.currPath);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return currPath == null ? 0 : currPath.hashCode();
    }
}
