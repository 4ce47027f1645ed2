/*
 * Tracks which groups are expanded in a SparseBooleanArray keyed by group index, and derives every
 * row position from it: a group takes one header row plus its children only while expanded.
 * expandGroup and collapseGroup flip one flag and then announce just the child rows that appear or
 * vanish, at the position getGroupPosition computes. expandAllGroups and setData redraw the whole
 * list instead. Subclasses supply getChildCount and bind the rows.
 */
package com.cylerix.android.keepclean.adapter;

import android.util.SparseBooleanArray;
import android.view.View;

import com.pelrivik.android.base.coustom.view.adapter.expandable.NestedAdapter;
import com.pelrivik.android.base.coustom.view.adapter.holder.ChildVH;
import com.pelrivik.android.base.coustom.view.adapter.holder.GroupVH;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-level list whose groups can be expanded and collapsed: a collapsed group shows only its
 * header row. Groups start collapsed. G is the group data type, C the child data type.
 */
public abstract class BaseExpandableAdapter<G, C> extends NestedAdapter<GroupVH, ChildVH> {
    protected List<G> dataList = new ArrayList<>();
    protected OnGroupItemClickListener<G> groupItemClickListener;
    /**
     * A missing key reads as false, so a new or cleared adapter has every group collapsed, and
     * collapsing only needs to delete the key.
     */
    private final SparseBooleanArray expandedGroups = new SparseBooleanArray();

    public interface OnGroupItemClickListener<G> {
        void onGroupItemClick(View view, int groupPosition, G group);
    }

    public void setData(List<G> dataList) {
        this.dataList = dataList != null ? dataList : new ArrayList<>();
        // Flags are keyed by index into the old list, so they are dropped with it rather than
        // applied to whatever group now sits at that index.
        expandedGroups.clear();
        notifyDataSetChanged();
    }

    public List<G> getData() {
        return dataList;
    }

    public void setOnGroupItemClickListener(OnGroupItemClickListener<G> listener) {
        this.groupItemClickListener = listener;
    }

    @Override
    protected int getGroupCount() {
        return dataList.size();
    }

    public boolean isExpanded(int groupIndex) {
        return expandedGroups.get(groupIndex);
    }

    public void expandGroup(int groupIndex) {
        if (isExpanded(groupIndex)) {
            return;
        }
        expandedGroups.put(groupIndex, true);
        int childCount = getChildCount(groupIndex);
        if (childCount > 0) {
            // Children go right after the header. Example: group 0 expanded with 3 children;
            // expanding group 1 inserts its rows from 1 + 3 + 1 = 5.
            notifyItemRangeInserted(getGroupPosition(groupIndex) + 1, childCount);
        }
    }

    public void collapseGroup(int groupIndex) {
        if (!isExpanded(groupIndex)) {
            return;
        }
        int childCount = getChildCount(groupIndex);
        // getGroupPosition counts only earlier groups, so deleting this group's flag first does
        // not move the header position used below.
        expandedGroups.delete(groupIndex);
        if (childCount > 0) {
            notifyItemRangeRemoved(getGroupPosition(groupIndex) + 1, childCount);
        }
    }

    public void expandAllGroups() {
        for (int i = 0, count = getGroupCount(); i < count; i++) {
            expandedGroups.put(i, true);
        }
        // Many ranges may change at once, so the whole list is redrawn rather than announced group
        // by group.
        notifyDataSetChanged();
    }

    /**
     * Redraws the group header and its visible children.
     */
    public void notifyGroupChanged(int groupIndex) {
        if (groupIndex < 0 || groupIndex >= getGroupCount()) {
            return;
        }
        // The range covers the header plus only the children now shown, so a collapsed group
        // redraws one row.
        notifyItemRangeChanged(getGroupPosition(groupIndex), 1 + getVisibleChildCount(groupIndex));
    }

    @Override
    protected int getVisibleChildCount(int groupIndex) {
        return isExpanded(groupIndex) ? getChildCount(groupIndex) : 0;
    }

    /**
     * List position of a group's header row.
     */
    private int getGroupPosition(int groupIndex) {
        int position = 0;
        for (int i = 0; i < groupIndex; i++) {
            // Example: group 0 expanded with 2 children, group 1 collapsed: group 2's header is at
            // (1 + 2) + (1 + 0) = 4. Each call walks every earlier group.
            position += 1 + getVisibleChildCount(i);
        }
        return position;
    }
}
