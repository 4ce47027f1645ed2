/*
 * Binds a group header: its name, its total size, its expanded state through the title's selected
 * state, and a select-all icon chosen from the group status. A tap on the select-all icon works
 * out the new checked state from the status, writes it to the group and notifies the listener. The
 * icon itself changes only when the header is bound again.
 */
package com.cylerix.android.keepclean.ui.appmanage;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cylerix.android.keepclean.data.model.TrashGroup;
import com.cylerix.android.keepclean.util.CleanUnitUtil;
import com.cylerix.android.keepfile.R;
import com.pelrivik.android.base.coustom.view.adapter.holder.GroupVH;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.StorageUtil;
import com.pelrivik.android.base.utils.model.StorageSize;

public class ApkGroupItemViewHolder extends GroupVH {
    @BindView(R.id.trash_type)
    TextView tvTypeName;
    @BindView(R.id.total_size)
    TextView tvTotalSize;
    @BindView(R.id.choose_all)
    ImageView mChooseAll;


    public ApkGroupItemViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    public void bind(int groupPosition, TrashGroup groupItem, final OnGroupCheckListener listener) {
        tvTypeName.setText(groupItem.name);
        StorageSize sp = StorageUtil.convertStorageSize(groupItem.totalSize);
        tvTotalSize.setText(CleanUnitUtil.formatStorageSize(sp) + sp.unit);
        // The expanded state is shown through the title's selected state.
        tvTypeName.setSelected(groupItem.isExpand);

        // Statuses 0, 1 and 2 each get their own icon; any other value leaves whatever image the
        // recycled view held.
        switch (groupItem.getStatus()) {
            case 1:
                mChooseAll.setImageResource(R.drawable.ic_2_choose);
                break;
            case 0:
                mChooseAll.setImageResource(R.drawable.ic_un_choose);
                break;
            case 2:
                mChooseAll.setImageResource(R.drawable.ic_choose);
                break;
        }

        mChooseAll.setOnClickListener((view) -> {
            // Status 2 gives false and any other status gives true. Example: status 1 becomes
            // checked.
            mChooseAll.setSelected(groupItem.getStatus() != 2);
            groupItem.setChecked(mChooseAll.isSelected());
            L.logDebug("mChooseAll.setOnClickListener  data.getStatus() : " + groupItem.getStatus());
            if (listener != null) {
                // The negation of the new state is passed as originIsCheck. Example: from status 1
                // the new state is true, so false is passed.
                listener.onGroupCheck(groupPosition, !mChooseAll.isSelected(), groupItem);
            }
        });

    }

    public void setItemClickListener(View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
    }


    /**
     * The title's selected state is updated without rebinding the whole header.
     */
    public void setExpanded(boolean expanded) {
        tvTypeName.setSelected(expanded);
    }

    public interface OnGroupCheckListener {

        /**
         * originIsCheck holds the opposite of the state just written to the group.
         */
        void onGroupCheck(int groupPosition, boolean originIsCheck, TrashGroup group);
    }
}
