/*
 * An expandable list adapter for TrashGroup headers and their TrashChild rows on the APK screen.
 * It inflates the two row layouts and hands binding to ApkGroupItemViewHolder and
 * ApkChildItemViewHolder, passing the listeners given through the setters. Each bind captures the
 * current listener references, so a listener set later reaches only rows bound after that point.
 * Tapping a group notifies groupItemClickListener, then toggles expansion in the base class.
 */
package com.cylerix.android.keepclean.ui.appmanage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylerix.android.keepclean.adapter.BaseExpandableAdapter;
import com.cylerix.android.keepclean.data.model.TrashChild;
import com.cylerix.android.keepclean.data.model.TrashGroup;
import com.cylerix.android.keepfile.R;
import com.pelrivik.android.base.coustom.view.adapter.holder.ChildVH;
import com.pelrivik.android.base.coustom.view.adapter.holder.GroupVH;

public class ApkExpandAdapter extends BaseExpandableAdapter<TrashGroup, TrashChild> {

    ApkGroupItemViewHolder.OnGroupCheckListener groupCheckListener;

    ApkChildItemViewHolder.OnChildCheckListener childCheckListener;

    ApkChildItemViewHolder.OnChildClickListener childClickListener;

    @Override
    protected int getChildCount(int groupIndex) {
        // childList must not be null; its size is taken directly as the count.
        return dataList.get(groupIndex).childList.size();
    }

    @Override
    protected GroupVH onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .item_apk_list_group_layout, parent, false);
        return new ApkGroupItemViewHolder(convertView);
    }

    @Override
    protected void onBindGroupViewHolder(GroupVH holder, final int groupPosition) {
        final TrashGroup groupItem = dataList.get(groupPosition);
        // The base class's expansion state is copied into the model before bind, because bind
        // reads isExpand to set the title's selected state.
        groupItem.isExpand = isExpanded(groupPosition);
        final ApkGroupItemViewHolder h = (ApkGroupItemViewHolder) holder;
        h.bind(groupPosition, groupItem, groupCheckListener);
        // The listener is replaced on each bind, so the captured groupPosition and groupItem match
        // the row shown.
        h.setItemClickListener((v) -> {
            if (this.groupItemClickListener != null) {
                this.groupItemClickListener.onGroupItemClick(v, groupPosition, groupItem);
            }
            // Example: tapping an expanded group collapses it, then setExpanded deselects its
            // title without a full rebind.
            if (isExpanded(groupPosition)) {
                collapseGroup(groupPosition);
            } else {
                expandGroup(groupPosition);
            }
            h.setExpanded(isExpanded(groupPosition));
        });
    }

    @Override
    protected ChildVH onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.
                item_apk_list, parent, false);
        return new ApkChildItemViewHolder(convertView);
    }

    @Override
    protected void onBindChildViewHolder(ChildVH holder, final int groupPosition, final int childPosition) {
        final ApkChildItemViewHolder h = (ApkChildItemViewHolder) holder;
        // Both positions index directly into dataList and childList.
        TrashGroup group = dataList.get(groupPosition);
        TrashChild child = group.childList.get(childPosition);
        h.bind(groupPosition, childPosition, group, child, childCheckListener, childClickListener);
    }


    /**
     * The listener is stored and passed to group holders on their next bind.
     */
    public void setGroupCheckListener(ApkGroupItemViewHolder.OnGroupCheckListener groupCheckListener) {
        this.groupCheckListener = groupCheckListener;
    }

    public void setChildCheckListener(ApkChildItemViewHolder.OnChildCheckListener childCheckListener) {
        this.childCheckListener = childCheckListener;
    }

    public void setChildClickListener(ApkChildItemViewHolder.OnChildClickListener childClickListener) {
        this.childClickListener = childClickListener;
    }
}
