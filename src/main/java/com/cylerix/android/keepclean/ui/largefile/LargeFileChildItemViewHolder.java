/*
 * Binds one child row of the grouped large-file list: the file name, an icon chosen by the child's
 * trash type, the formatted size, an optional extra line and a selection mark. For type 6 items
 * under the SD card's Android/data folder, it looks up the owning app's name to show where the
 * file came from, and it marks files over 100 MiB. Tapping the row toggles selection unless the
 * group's status blocks that change, writes the new state to the child and reports it through
 * OnChildCheckListener.
 */
package com.cylerix.android.keepclean.ui.largefile;

import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cylerix.android.keepclean.constants.Constants;
import com.cylerix.android.keepclean.data.model.ApkInfo;
import com.cylerix.android.keepclean.data.model.TrashChild;
import com.cylerix.android.keepclean.data.model.TrashGroup;
import com.cylerix.android.keepclean.receiver.AppInstallReceiver;
import com.cylerix.android.keepclean.util.CleanUnitUtil;
import com.cylerix.android.keepfile.R;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.coustom.view.adapter.holder.ChildVH;
import com.pelrivik.android.base.utils.GlideUtils;
import com.pelrivik.android.base.utils.StorageUtil;
import com.pelrivik.android.base.utils.model.StorageSize;

import java.util.HashMap;

public class LargeFileChildItemViewHolder extends ChildVH {
    @BindView(R.id.item_file_icon)
    ImageView mIvIcon;
    @BindView(R.id.item_file_name)
    TextView tvName;
    @BindView(R.id.item_file_size)
    TextView tvTotalSize;
    @BindView(R.id.item_select_media)
    ImageView mCheckView;
    @BindView(R.id.tv_addi_info)
    TextView mTvAddiInfo;

    private PackageManager packageManager;

    public interface OnChildCheckListener {
        void onChildChecked(int groupPosition, int childPosition, boolean isCheck, TrashGroup group, TrashChild child);
    }
    /**
     * Paths under this prefix have the package name as their first segment.
     */
    private static final String androidDataPrefix = Constants.SDCARD_ROOT + "/Android/data/";
    private static final int androidDataPrefixLength = androidDataPrefix.length();
    private static final HashMap<String, String> appNameMap = new HashMap<>();

    public LargeFileChildItemViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * Returns the first segment after the prefix: root +
     * "/Android/data/com.example.app/files/a.mp4" gives "com.example.app". Empty paths, paths
     * outside the prefix and the bare prefix give null.
     */
    private String extractPackageName(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        } else if (filePath.startsWith(androidDataPrefix) && filePath.length() > (androidDataPrefixLength)) {
            String relativePath = filePath.substring(androidDataPrefixLength);
            final String[] cuts = relativePath.split("/");
            return (cuts.length > 0) ? cuts[0] : null;
        }
        return null;
    }

    public void bind(final int groupPosition, final int childPosition, final TrashGroup group, final TrashChild child, final OnChildCheckListener listener) {
        tvName.setText(child.name);
        // Holders are reused, so every branch sets both the scale type and the image, replacing
        // whatever a previous row left.
        switch (child.trashType) {
            case 4:
                if (packageManager == null) {
                    packageManager = BaseApp.getInstance().getApplication().getPackageManager();
                }
                mIvIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ApkInfo apkInfo = child.getApkInfo();
                // Falls back to no image when the APK info or its icon is absent.
                if (apkInfo != null && apkInfo.getIcon() != null) {
                    mIvIcon.setImageDrawable(apkInfo.getIcon());
                } else {
                    mIvIcon.setImageDrawable(null);
                }
                break;
            case 6:
                mIvIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                mIvIcon.setImageResource(R.drawable.ic_advertisingtrash_file);
                break;
            case 10:
                mIvIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                mIvIcon.setImageResource(R.drawable.ic_largefile_audio);
                break;
            default:
                mIvIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Other types load a preview from the file path.
                GlideUtils.loadImage(child.path, mIvIcon);
                break;
        }
        if (child.trashType == 6) {
            // The extra line is hidden first and shown again only if an app name or the size tip
            // applies, so a recycled row never keeps old text.
            mTvAddiInfo.setVisibility(View.GONE);
            String pkgName = extractPackageName(child.path);

            if (!TextUtils.isEmpty(pkgName)) {
                String appName = AppInstallReceiver.getAppName(pkgName);
                if (!TextUtils.isEmpty(appName)) {
                    mTvAddiInfo.setVisibility(View.VISIBLE);
                    mTvAddiInfo.setText(BaseApp.getInstance().getApplication().getString(R.string.Largefile_From) + appName);
                }
            }
            // Over 104857600 bytes (100 MiB), the size text turns a fixed highlight colour. The
            // tip text is used only when no app line took the slot, so a 150 MiB file with a known
            // app keeps its app line.
            if (child.size > 100 * 1024 * 1024) {
                tvTotalSize.setTextColor(0xFFFF5959);
                if (mTvAddiInfo.getVisibility() != View.VISIBLE) {
                    mTvAddiInfo.setVisibility(View.VISIBLE);
                    mTvAddiInfo.setText(R.string.Largefile_tipscontent3);
                }
            } else {
                tvTotalSize.setTextColor(ContextCompat.getColor(BaseApp.getInstance().getApplication(), R.color.t2));
            }
        } else {
            mTvAddiInfo.setVisibility(View.GONE);
            tvTotalSize.setTextColor(ContextCompat.getColor(BaseApp.getInstance().getApplication(), R.color.t2));
        }
        StorageSize storageSize = StorageUtil.convertStorageSize(child.size);
        tvTotalSize.setText(CleanUnitUtil.formatStorageSize(storageSize) + storageSize.unit);
        mCheckView.setSelected(child.isSelect);
        itemView.setOnClickListener(v -> {
            // Clicks are ignored when the group status is 0 and the row is selected, or when it is
            // 2 and the row is not, so those states block that one change.
            if (group.getStatus() == 0 && mCheckView.isSelected() ||
                    group.getStatus() == 2 && !mCheckView.isSelected()) {
                return;
            }
            // The check view's state is the source of truth: it is flipped first, then copied to
            // the child and passed to the listener.
            mCheckView.setSelected(!mCheckView.isSelected());
            child.setSelect(mCheckView.isSelected());
            listener.onChildChecked(groupPosition, childPosition, mCheckView.isSelected(), group, child);
        });
    }
}
