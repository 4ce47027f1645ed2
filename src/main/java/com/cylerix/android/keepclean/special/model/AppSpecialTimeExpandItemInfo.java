/*
 * Holds one expandable group row with a title, summary, time, type, path, checked and expanded
 * flags, and a list of Media items that serves as its children through ExpandableListItem.
 * Equality and hashing both depend on type, so items can act as keys in hash-based collections.
 * For type -1 items the path is also compared; every other type compares by type alone.
 */
package com.cylerix.android.keepclean.special.model;

import android.text.TextUtils;

import com.cylerix.android.keepclean.adapter.expand.ExpandableListItem;
import com.cylerix.android.keepclean.bean.Media;

import java.util.List;

public class AppSpecialTimeExpandItemInfo implements ExpandableListItem{
    private String title;

    private String summary;

    private long time;

    private boolean checked = false;

    private boolean expanded = false;

    private int type;

    private String path;

    /**
     * Stays null until setMediaList is called, and getChildList returns it exactly as given.
     */
    private List<Media> mediaList ;

    public void setMediaList(List<Media> mediaList) {
        this.mediaList = mediaList;
    }

    @Override
    public List<Media> getChildList() {
        return mediaList;
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof AppSpecialTimeExpandItemInfo) {
            AppSpecialTimeExpandItemInfo other = (AppSpecialTimeExpandItemInfo) o;
            // items of type -1 are matched by path, all others by type
            if(other.type == -1 && this.type == -1) {
                // A null or empty path on the other item makes the two unequal, even when this
                // item's path is also empty; only the identity check above can match such an item.
                if (TextUtils.isEmpty(other.getPath())) {
                    return false;
                } else {
                    return other.getPath().equals(this.path);
                }
            } else {
                // Example: two items of type 3 with paths "a" and "b" are equal, while a type -1
                // item never equals a type 3 item.
                return other.type == this.type;
            }
        } else {
            return false;
        }
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    @Override
    public int hashCode() {
        // The hash uses type alone, so equal items always share a hash. Example: every type -1
        // item hashes to -37, whatever its path.
        return type * 37;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
