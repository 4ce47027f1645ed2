/*
 * Binds TrashGroup headers and TrashChild rows for an expandable list whose expanded state is
 * owned by BaseExpandableAdapter. A header tap first tells the group click listener, then toggles
 * the group, then copies the new state into the TrashGroup and into the header holder. The two
 * check listeners are passed to each holder when it is bound, so one set later only reaches rows
 * bound after that.
 */
package com.cylerix.android.keepclean.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylerix.android.keepclean.adapter.holder.TrashChildItemViewHolder;
import com.cylerix.android.keepclean.adapter.holder.TrashGroupItemViewHolder;
import com.cylerix.android.keepclean.data.model.TrashChild;
import com.cylerix.android.keepclean.data.model.TrashGroup;
import com.cylerix.android.keepfile.R;
import com.pelrivik.android.base.coustom.view.adapter.holder.ChildVH;
import com.pelrivik.android.base.coustom.view.adapter.holder.GroupVH;

/**
 * Junk list: one header row per trash category (cache, residual, ad, APK, thumbnails) over its
 * TrashChild rows. A header tap expands or collapses the category.
 */
public class TrashCleanExpandAdapter extends BaseExpandableAdapter<TrashGroup, TrashChild> {

    private TrashGroupItemViewHolder.OnGroupCheckListener groupCheckedListener;
    private TrashChildItemViewHolder.OnChildCheckListener childCheckedListener;

    public void setOnGroupCheckedListener(TrashGroupItemViewHolder.OnGroupCheckListener listener) {
        this.groupCheckedListener = listener;
    }

    public void setOnChildCheckedListener(TrashChildItemViewHolder.OnChildCheckListener listener) {
        this.childCheckedListener = listener;
    }

    @Override
    protected int getChildCount(int groupIndex) {
        TrashGroup group = dataList.get(groupIndex);
        // A group with a null child list counts as having no children, so it never shows child
        // rows.
        return group.childList == null ? 0 : group.childList.size();
    }

    @Override
    protected GroupVH onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trash_list_group_layout, parent, false);
        return new TrashGroupItemViewHolder(view);
    }

    @Override
    protected void onBindGroupViewHolder(GroupVH holder, int groupIndex) {
        TrashGroup group = dataList.get(groupIndex);
        // The adapter's flag is the source of truth; TrashGroup.isExpand is refreshed from it on
        // each bind so the holder draws the current state.
        group.isExpand = isExpanded(groupIndex);
        TrashGroupItemViewHolder groupHolder = (TrashGroupItemViewHolder) holder;
        groupHolder.bindData(groupIndex, group, groupCheckedListener);
        groupHolder.setItemClickListener(view -> {
            // The listener runs before the toggle, so at this point isExpanded(groupIndex) and
            // group.isExpand still give the state from before the tap.
            if (groupItemClickListener != null) {
                groupItemClickListener.onGroupItemClick(view, groupIndex, group);
            }
            if (isExpanded(groupIndex)) {
                collapseGroup(groupIndex);
            } else {
                expandGroup(groupIndex);
            }
            // expandGroup and collapseGroup announce only the child rows, not the header, so the
            // header is not rebound and its expanded look is set here directly.
            group.isExpand = isExpanded(groupIndex);
            groupHolder.setExpanded(group.isExpand);
        });
    }

    @Override
    protected ChildVH onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trash_list_child_layout, parent, false);
        return new TrashChildItemViewHolder(view);
    }

    @Override
    protected void onBindChildViewHolder(ChildVH holder, int groupIndex, int childIndex) {
        // Both indices come from the base adapter; the child is looked up in this group's
        // childList and handed over together with its group.
        TrashGroup group = dataList.get(groupIndex);
        ((TrashChildItemViewHolder) holder).bindData(groupIndex, childIndex, group, group.childList.get(childIndex), childCheckedListener);
    }
}
