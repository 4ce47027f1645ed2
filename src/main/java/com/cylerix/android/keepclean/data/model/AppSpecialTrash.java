package com.cylerix.android.keepclean.data.model;

import com.cylerix.android.keepclean.bean.Media;

import java.io.Serializable;
import java.util.List;

/**
 * Cache files of one app found by the special-app clean, and whether the app is chosen for
 * cleaning. The size is the sum of the files' sizes.
 */
public class AppSpecialTrash implements Serializable {
    private String pkgName;
    private String appName;
    private boolean selected;
    private List<Media> trashList;

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public List<Media> getTrashList() {
        return trashList;
    }

    public void setTrashList(List<Media> trashList) {
        this.trashList = trashList;
    }

    public long getSize() {
        long size = 0;
        if (trashList != null) {
            for (Media media : trashList) {
                size += media.size;
            }
        }
        return size;
    }
}
