/*
 * Binds one junk-file entry of an expandable trash list, showing its name, icon, size, a fixed
 * recommendation line and a selection mark. bindData picks the name and icon by
 * trashChild.trashType and installs a click listener. That listener flips the mark, stores it on
 * the TrashChild and reports it through OnChildCheckListener together with the parent TrashGroup.
 * The group's status decides whether a click may change the mark at all.
 */
package com.cylerix.android.keepclean.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cylerix.android.keepclean.data.model.ApkInfo;
import com.cylerix.android.keepclean.data.model.TrashChild;
import com.cylerix.android.keepclean.data.model.TrashGroup;
import com.cylerix.android.keepclean.util.CleanUnitUtil;
import com.cylerix.android.keepfile.R;
import com.pelrivik.android.base.coustom.view.adapter.holder.ChildVH;
import com.pelrivik.android.base.utils.GlideUtils;
import com.pelrivik.android.base.utils.StorageUtil;
import com.pelrivik.android.base.utils.model.StorageSize;

public class TrashChildItemViewHolder extends ChildVH {
    @BindView(R.id.item_file_icon)
    ImageView ivTypeIcon;
    @BindView(R.id.item_file_name)
    TextView  tvName;
    @BindView(R.id.item_file_desc)
    TextView  tvDesc;
    @BindView(R.id.item_file_size)
    TextView  tvTotalSize;
    @BindView(R.id.item_select_media)
    ImageView mCheckView;

    public void bindData(int groupPosition, int childPosition, TrashGroup data, TrashChild trashChild, OnChildCheckListener checkListener) {
        // Name and icon depend on the trash type
        switch (trashChild.trashType) {
            // Types without a case of their own show the entry's own name and load its icon field
            // through Glide; listing default first does not change which values reach it.
            default:
                tvName.setText(trashChild.name);
                GlideUtils.loadImage(itemView.getContext(), trashChild.icon, ivTypeIcon);
                break;
            // Types 31, 32 and 3 show a fixed string instead of trashChild.name; 31 and 3 share
            // that string and differ only in icon.
            case 31:
                tvName.setText(itemView.getContext().getResources().getString(R.string.JunkFiles_ADJunk));
                GlideUtils.loadResource(itemView.getContext(), R.drawable.ic_advertisingtrash_log, ivTypeIcon);
                break;
            case 32:
                tvName.setText(itemView.getContext().getResources().getString(R.string.JunkFiles_InvalidFiles));
                GlideUtils.loadResource(itemView.getContext(), R.drawable.ic_advertisingtrash_file, ivTypeIcon);
                break;
            case 3:
                tvName.setText(itemView.getContext().getResources().getString(R.string.JunkFiles_ADJunk));
                GlideUtils.loadResource(itemView.getContext(), R.drawable.ic_advertisingtrash, ivTypeIcon);
                break;
            case 2:
                tvName.setText(trashChild.name);
                GlideUtils.loadResource(itemView.getContext(), R.drawable.ic_advertisingtrash4, ivTypeIcon);
                break;
            case 6:
                tvName.setText(trashChild.name);
                GlideUtils.loadResource(itemView.getContext(), R.drawable.svg_file, ivTypeIcon);

                break;
            case 4:
                tvName.setText(trashChild.name);
                // This icon is a ready Drawable from ApkInfo, not a Glide load; setting null when
                // it is absent keeps a reused view from showing an earlier row's icon.
                ApkInfo apkInfo = trashChild.getApkInfo();
                if (apkInfo != null && apkInfo.getIcon() != null) {
                    ivTypeIcon.setImageDrawable(apkInfo.getIcon());
                } else {
                    ivTypeIcon.setImageDrawable(null);
                }
                break;
            case 8:
                tvName.setText(trashChild.name);
                GlideUtils.loadResource(itemView.getContext(), R.drawable.svg_pic, ivTypeIcon);
                break;
            // As the last case, type 9 needs no break to leave the switch.
            case 9:
                tvName.setText(trashChild.name);
                GlideUtils.loadResource(itemView.getContext(), R.drawable.svg_video, ivTypeIcon);

        }
        // The size text is the formatted number immediately followed by the unit string, with no
        // separator.
        StorageSize size = StorageUtil.convertStorageSize(trashChild.size);
        tvTotalSize.setText(CleanUnitUtil.formatStorageSize(size) + size.unit);
        tvDesc.setText(R.string.JunkFiles_CleaningResult_RecommendedCleaning);
        mCheckView.setSelected(trashChild.isSelect);
        // Each bind replaces the previous listener, so a click always uses this bind's positions,
        // group and child.
        itemView.setOnClickListener(view -> {
            // A group status of 2 blocks marking an unmarked child, and a status of 0 blocks
            // unmarking a marked one. In both cases the click ends here without notifying; for
            // example, status 2 with the mark off returns at once.
            if (data.getStatus() == 2 && !mCheckView.isSelected()) {
                return;
            }
            if (data.getStatus() == 0 && mCheckView.isSelected()) {
                return;
            }
            // The view, the model and the listener all receive the same new state, read back from
            // mCheckView after the toggle.
            mCheckView.setSelected(!mCheckView.isSelected());
            trashChild.setSelect(mCheckView.isSelected());
            checkListener.onCheckChanged(groupPosition, childPosition, mCheckView.isSelected(), data, trashChild);

        });
    }

    public TrashChildItemViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    public interface OnChildCheckListener {
        void onCheckChanged(int groupPosition, int childPosition, boolean checked, TrashGroup group, TrashChild data);
    }
}
