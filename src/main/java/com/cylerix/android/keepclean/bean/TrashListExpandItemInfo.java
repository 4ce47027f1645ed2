/*
 * Group row of an expandable trash list: it tracks whether the row is open and exposes its
 * TrashListChildInfo children. Two groups are equal when their groupType matches, whatever their
 * children or expanded state.
 */
package com.cylerix.android.keepclean.bean;

import com.cylerix.android.keepclean.adapter.expand.ExpandableListItem;

import java.util.List;

public class TrashListExpandItemInfo implements ExpandableListItem {
    private boolean expanded = false;
    private List<TrashListChildInfo> children;
    private int groupType;

    @Override
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public boolean isExpanded() {
        return this.expanded;
    }

    @Override
    public List<TrashListChildInfo> getChildList() {
        return children;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof TrashListExpandItemInfo) {
            TrashListExpandItemInfo val = (TrashListExpandItemInfo) o;
            return val.groupType == this.groupType;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: groupType 2 hashes to 34, and equal types always give equal
        // hashes.
        return this.groupType * 17;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }
}
