/*
 * Binds a group row of the large-file list: its name, formatted total size, icon, expand state and
 * a three-state select-all icon. bind must run on each display, because it resets the select-all
 * view's selected flag from the group's status. It also installs a new click listener that
 * captures that position and group. A click flips the flag, pushes it into the group through
 * setChecked, and notifies the listener.
 */
package com.cylerix.android.keepclean.ui.largefile;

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

public class LargeFileGroupItemViewHolder extends GroupVH {

    @BindView(R.id.iv_icon)
    ImageView mIvIcon;
    @BindView(R.id.trash_type)
    TextView tvTypeName;
    @BindView(R.id.total_size)
    TextView tvTotalSize;
    @BindView(R.id.choose_all)
    ImageView mChooseAll;

    public LargeFileGroupItemViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    public void bind(final int position, final TrashGroup data, final OnGroupCheckListener listener) {
        tvTypeName.setText(data.name);
        StorageSize ss = StorageUtil.convertStorageSize(data.totalSize);
        tvTotalSize.setText(CleanUnitUtil.formatStorageSize(ss) + ss.unit);
        tvTypeName.setSelected(data.isExpand);
        mIvIcon.setImageResource(data.getIconResId());
        // Statuses 0, 1 and 2 pick ic_un_choose, ic_2_choose and ic_choose; any other value leaves
        // whatever image the recycled view already showed.
        switch (data.getStatus()) {
            case 0:
                mChooseAll.setImageResource(R.drawable.ic_un_choose);
                break;
            case 1:
                mChooseAll.setImageResource(R.drawable.ic_2_choose);
                break;
            case 2:
                mChooseAll.setImageResource(R.drawable.ic_choose);
                break;
            default:
                break;
        }
        // The view's selected flag is reset from data.getStatus() in bind, so a click toggles
        // from the group's current state.
        mChooseAll.setSelected(data.getStatus() == 2);
        mChooseAll.setOnClickListener(view -> {
            mChooseAll.setSelected(!mChooseAll.isSelected());
            data.setChecked(mChooseAll.isSelected());
            L.logDebug("mChooseAll.setOnClickListener  data.getStatus() : " + data.getStatus());
            // isUnCheck is the inverse of the new flag. For example, a group at status 1 starts
            // unselected, so a click selects it, calls setChecked(true) and reports isUnCheck
            // false.
            listener.onCheckChanged(position, !mChooseAll.isSelected(), data);
        });
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
    }

    /**
     * This sets the same flag that bind sets from isExpand.
     */
    public void setSelected(boolean b) {
        tvTypeName.setSelected(b);
    }

    public interface OnGroupCheckListener {
        void onCheckChanged(int groupPosition, boolean isUnCheck, TrashGroup data);
    }
}
