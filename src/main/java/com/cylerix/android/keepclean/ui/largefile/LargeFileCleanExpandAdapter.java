/*
 * Renders TrashGroup rows and their TrashChild rows for the large-file list, using this package's
 * group and child holders. The activity supplies the data and both check listeners. Holders
 * receive those listeners on each bind, so a listener set after a row is bound takes effect at
 * that row's next bind. Expansion state lives in the base adapter and is copied into each group
 * before it is drawn.
 */
package com.cylerix.android.keepclean.ui.largefile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylerix.android.keepclean.adapter.BaseExpandableAdapter;
import com.cylerix.android.keepclean.data.model.TrashChild;
import com.cylerix.android.keepclean.data.model.TrashGroup;
import com.cylerix.android.keepfile.R;
import com.pelrivik.android.base.coustom.view.adapter.holder.ChildVH;
import com.pelrivik.android.base.coustom.view.adapter.holder.GroupVH;

/**
 * 大文件清理Adapter
 * 
 */
public class LargeFileCleanExpandAdapter extends BaseExpandableAdapter<TrashGroup, TrashChild> {


    LargeFileGroupItemViewHolder.OnGroupCheckListener groupCheckListener;
    LargeFileChildItemViewHolder.OnChildCheckListener childCheckListener;
    
    /**
     * The count comes straight from the group's childList, so every group needs a non-null list.
     */
    @Override
    protected int getChildCount(int groupPosition) {
        return dataList.get(groupPosition).childList.size();
    }


    @Override
    protected GroupVH onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_large_file_list_group_layout, parent, false);
        return new LargeFileGroupItemViewHolder(view);
    }

    @Override
    protected void onBindGroupViewHolder(GroupVH holder, final int position) {
        final TrashGroup dataGroup = dataList.get(position);
        // Copies the base adapter's expanded state into the model so the holder can draw the
        // group's expanded look.
        dataGroup.isExpand = isExpanded(position);
        final LargeFileGroupItemViewHolder groupVH = ((LargeFileGroupItemViewHolder) holder);
        groupVH.bind(position, dataGroup, groupCheckListener);
        // A tap first notifies any outer group click listener. It then toggles expansion and marks
        // the row selected when the group is now expanded.
        groupVH.setOnItemClickListener((view) -> {
            if (groupItemClickListener != null) {
                groupItemClickListener.onGroupItemClick(view, position, dataGroup);
            }
            if (isExpanded(position)) {
                collapseGroup(position);
            } else {
                expandGroup(position);
            }
            groupVH.setSelected(isExpanded(position));
        });
    }

    
    @Override
    protected ChildVH onCreateChildViewHolder(ViewGroup parent, int viewType) {
        return new LargeFileChildItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_large_file_list_child_layout, parent, false));
    }

    @Override
    protected void onBindChildViewHolder(ChildVH holder, int groupPosition, int childPosition) {
        LargeFileChildItemViewHolder childVH = ((LargeFileChildItemViewHolder) holder);
        TrashGroup dataGroup = dataList.get(groupPosition);
        TrashChild dataChild = dataGroup.childList.get(childPosition);
        // Both positions and both models are passed, so the check listener can identify the child
        // and update its group's totals.
        childVH.bind(groupPosition, childPosition, dataGroup, dataChild, childCheckListener);
    }


    public void setGroupCheckListener(LargeFileGroupItemViewHolder.OnGroupCheckListener groupCheckListener) {
        this.groupCheckListener = groupCheckListener;
    }

    public void setChildCheckListener(LargeFileChildItemViewHolder.OnChildCheckListener childCheckListener) {
        this.childCheckListener = childCheckListener;
    }

}
