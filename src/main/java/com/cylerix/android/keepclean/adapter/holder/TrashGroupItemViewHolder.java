/*
 * Binds the header row of one trash group, showing its name, its total size, its expansion state
 * and a choose-all icon chosen by group status. Tapping the icon checks or unchecks the whole
 * group through TrashGroup.setChecked and reports the change to OnGroupCheckListener. A tap on the
 * row goes to the listener passed to setItemClickListener.
 */
package com.cylerix.android.keepclean.adapter.holder;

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

public class TrashGroupItemViewHolder extends GroupVH {
    @BindView(R.id.trash_type)
    TextView  tvTypeName;
    @BindView(R.id.total_size)
    TextView  tvTotalSize;
    @BindView(R.id.choose_all)
    ImageView mChooseAll;

    public void bindData(int groupPosition, TrashGroup data, OnGroupCheckListener listener) {
        tvTypeName.setText(data.name);
        L.logDebug("onBindView data.getChooseSize()() : " + data.getChooseSize());
        // The size shows as the formatted number followed directly by the unit, the same way child
        // rows show it.
        StorageSize size = StorageUtil.convertStorageSize(data.totalSize);
        tvTotalSize.setText(CleanUnitUtil.formatStorageSize(size) + size.unit);
        // The selected state of the name text carries the expansion mark, and setExpanded sets the
        // same flag without a full rebind.
        tvTypeName.setSelected(data.isExpand);
        // Any status other than 0, 1 or 2 leaves the icon from an earlier bind in place.
        switch (data.getStatus()) {
            case 0:
                mChooseAll.setImageResource(R.drawable.ic_un_choose);
                break;
            case 2:
                mChooseAll.setImageResource(R.drawable.ic_choose);
                break;
            case 1:
                mChooseAll.setImageResource(R.drawable.ic_2_choose);
                break;
        }
        // The selected flag toggled here starts from the group status at the time of the click.
        mChooseAll.setOnClickListener(view -> {
            // Example: status 2 sets selected, the toggle clears it, setChecked(false) runs and
            // the listener gets true. Any other status ends with setChecked(true) and false, so
            // the second argument tells whether the group was at status 2.
            mChooseAll.setSelected(data.getStatus() == 2);
            mChooseAll.setSelected(!mChooseAll.isSelected());
            data.setChecked(mChooseAll.isSelected());
            L.logDebug("mChooseAll.setOnClickListener  data.getStatus() : " + data.getStatus());
            listener.onChooseAllChanged(groupPosition, !mChooseAll.isSelected(), data);
        });
    }

    public void setItemClickListener(View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
    }

    public void setExpanded(boolean isExpanded) {
        tvTypeName.setSelected(isExpanded);
    }


    public TrashGroupItemViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    public interface OnGroupCheckListener {
        void onChooseAllChanged(int groupPosition, boolean beforeStatus, TrashGroup data);
    }

}
