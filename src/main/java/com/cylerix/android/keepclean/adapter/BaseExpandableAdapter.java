package com.cylerix.android.keepclean.adapter;

import android.util.SparseBooleanArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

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
    // Same row types as NestedAdapter, whose onCreateViewHolder tells group and child rows apart.
    private static final int TYPE_GROUP = 1;
    private static final int TYPE_CHILD = 2;

    protected List<G> dataList = new ArrayList<>();
    protected OnGroupItemClickListener<G> groupItemClickListener;
    private final SparseBooleanArray expandedGroups = new SparseBooleanArray();

    public interface OnGroupItemClickListener<G> {
        void onGroupItemClick(View view, int groupPosition, G group);
    }

    public void setData(List<G> dataList) {
        this.dataList = dataList != null ? dataList : new ArrayList<>();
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
            notifyItemRangeInserted(getGroupPosition(groupIndex) + 1, childCount);
        }
    }

    public void collapseGroup(int groupIndex) {
        if (!isExpanded(groupIndex)) {
            return;
        }
        int childCount = getChildCount(groupIndex);
        expandedGroups.delete(groupIndex);
        if (childCount > 0) {
            notifyItemRangeRemoved(getGroupPosition(groupIndex) + 1, childCount);
        }
    }

    public void expandAllGroups() {
        for (int i = 0, count = getGroupCount(); i < count; i++) {
            expandedGroups.put(i, true);
        }
        notifyDataSetChanged();
    }

    /**
     * Redraws the group header and its visible children.
     */
    public void notifyGroupChanged(int groupIndex) {
        if (groupIndex < 0 || groupIndex >= getGroupCount()) {
            return;
        }
        notifyItemRangeChanged(getGroupPosition(groupIndex), 1 + getVisibleChildCount(groupIndex));
    }

    private int getVisibleChildCount(int groupIndex) {
        return isExpanded(groupIndex) ? getChildCount(groupIndex) : 0;
    }

    /**
     * List position of a group's header row.
     */
    private int getGroupPosition(int groupIndex) {
        int position = 0;
        for (int i = 0; i < groupIndex; i++) {
            position += 1 + getVisibleChildCount(i);
        }
        return position;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int i = 0, groupCount = getGroupCount(); i < groupCount; i++) {
            count += 1 + getVisibleChildCount(i);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int[] location = locate(position);
        if (location[1] < 0) {
            onBindGroupViewHolder((GroupVH) holder, location[0]);
        } else {
            onBindChildViewHolder((ChildVH) holder, location[0], location[1]);
        }
    }

    /**
     * Group index and child index of a list position; the child index is -1 for a header row.
     */
    private int[] locate(int position) {
        int listPosition = 0;
        for (int i = 0, groupCount = getGroupCount(); i < groupCount; i++) {
            if (listPosition == position) {
                return new int[]{i, -1};
            }
            listPosition++;
            int childCount = getVisibleChildCount(i);
            if (position < listPosition + childCount) {
                return new int[]{i, position - listPosition};
            }
            listPosition += childCount;
        }
        throw new IndexOutOfBoundsException("Position " + position + " is past the last row " + (listPosition - 1));
    }
}
