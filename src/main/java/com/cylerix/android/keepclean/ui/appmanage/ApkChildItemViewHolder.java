/*
 * Binds one APK row in an expandable list: the size, app name, version, icon and a selection
 * toggle. Views are injected by ButterKnife in the constructor. A tap on the toggle flips
 * child.isSelect unless the group's status blocks it, then reports the new state with its
 * positions. A tap on the row passes the ApkInfo to the click listener.
 */
package com.cylerix.android.keepclean.ui.appmanage;

import android.content.pm.PackageManager;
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
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.coustom.view.adapter.holder.ChildVH;
import com.pelrivik.android.base.utils.StorageUtil;
import com.pelrivik.android.base.utils.model.StorageSize;

public class ApkChildItemViewHolder extends ChildVH {

    @BindView(R.id.iv_icon)
    ImageView mIvIcon;
    @BindView(R.id.tv_name)
    TextView mTvName;
    @BindView(R.id.tv_version)
    TextView mTvVersion;
    @BindView(R.id.tv_size)
    TextView mTvSize;
    @BindView(R.id.iv_choose)
    ImageView mIvChoose;
    private PackageManager packageManager;

    public ApkChildItemViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    public void bind(int groupPosition, final int position, final TrashGroup group, final TrashChild child,
                     final OnChildCheckListener checkListener, final OnChildClickListener listener) {
        if (packageManager == null) {
            packageManager = BaseApp.getInstance().getApplication().getPackageManager();
        }
        // The formatted number and its unit are joined with no space between them.
        StorageSize sp = StorageUtil.convertStorageSize(child.getSize());
        mTvSize.setText(CleanUnitUtil.formatStorageSize(sp) + sp.unit);
        final ApkInfo apkInfo = child.getApkInfo();

        mTvName.setText(apkInfo.getAppName());
        mTvVersion.setText(apkInfo.getAppVersionName());
        if (apkInfo.getIcon() != null) {
            mIvIcon.setImageDrawable(apkInfo.getIcon());
        } else {
            // The icon is cleared explicitly so that a recycled holder does not keep the previous
            // row's icon.
            mIvIcon.setImageDrawable(null);
        }


        mIvChoose.setSelected(child.isSelect);
        // Each bind replaces both listeners, so the captured group, child and positions always
        // belong to the row currently shown.
        mIvChoose.setOnClickListener(v -> {
            // With status 2 an unselected child cannot be selected, and with status 0 a selected
            // child cannot be deselected; in both cases the tap does nothing at all.
            if (group.getStatus() == 2 && !mIvChoose.isSelected()) {
                return;
            }
            if (group.getStatus() == 0 && mIvChoose.isSelected()) {
                return;
            }

            // The view is toggled first, then the model copies it, so the listener receives the
            // state after the tap.
            mIvChoose.setSelected(!mIvChoose.isSelected());
            child.setSelect(mIvChoose.isSelected());
            if (checkListener != null) {
                checkListener.onChildCheck(groupPosition, position, mIvChoose.isSelected(), group, child);
            }
        });


        itemView.setOnClickListener((v) -> {
            if (listener != null) {
                listener.onChildClick(apkInfo);
            }
        });

    }

    /**
     * isCheck is the child's new selection state.
     */
    public interface OnChildCheckListener {
        void onChildCheck(int groupPosition, int childPosition, boolean isCheck, TrashGroup group, TrashChild child);
    }

    public interface OnChildClickListener {
        void onChildClick(ApkInfo apkInfo);
    }

}
