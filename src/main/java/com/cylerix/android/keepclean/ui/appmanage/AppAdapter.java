/*
 * Binds each AppInfo to a row of the installed-app list, showing the app's name and icon, a size
 * label, how long ago it was last used, and a selection marker. Clicks on the choose icon are
 * registered as child clicks, so the hosting screen handles selection through the adapter's child
 * click listener.
 */
package com.cylerix.android.keepclean.ui.appmanage;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.cylerix.android.keepclean.data.model.AppInfo;
import com.cylerix.android.keepclean.receiver.AppInstallReceiver;
import com.cylerix.android.keepclean.util.CleanUnitUtil;
import com.cylerix.android.keepfile.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.utils.StorageUtil;
import com.pelrivik.android.base.utils.model.StorageSize;

public class AppAdapter extends BaseQuickAdapter<AppInfo, BaseViewHolder> {

    /**
     * Taken from the application when the adapter is created; convert falls back to the adapter
     * context if this is null.
     */
    private PackageManager packageManager = BaseApp.getInstance().getApplication().getPackageManager();

    public AppAdapter() {
        super(R.layout.item_installed_app_list);

        addChildClickViewIds(R.id.iv_choose);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, AppInfo item) {
        if (packageManager == null) {
            packageManager = getContext().getPackageManager();
        }
        helper.setText(R.id.tv_name, item.getAppName());
        StorageSize sizeStorage = StorageUtil.convertStorageSize(item.getSize());
        long unuseTime = System.currentTimeMillis() - item.getLastTimeUsed();
        // A negative last-used time is treated as never used.
        if (item.getLastTimeUsed() < 0) {
            String info = getContext().getString(R.string.clean_txt_frequency_never);
            helper.setText(R.id.tv_info, CleanUnitUtil.formatStorageSize(sizeStorage) + sizeStorage.unit + " ｜ " + info);
        } else if (unuseTime >= 364L * 24 * 3600 * 1000) {
            String info = getContext().getString(R.string.clean_txt_frequency_oneyear);
            helper.setText(R.id.tv_info, CleanUnitUtil.formatStorageSize(sizeStorage) + sizeStorage.unit + " ｜ " + info);
        } else if (unuseTime >= 24 * 3600 * 1000) {
            // Whole days, rounded down; for example, 2.5 days of idle time shows as 2.
            long day = unuseTime / (24 * 3600 * 1000);
            String info = getContext().getString(R.string.Softwaremanagement_unuse, String.valueOf(day));
            // Finds the placeholder in the unformatted string and shifts it by the length of the
            // size prefix, so the colour span covers the day digits in the combined text. Example:
            // a prefix of length 10 and a placeholder at 7 colour from 17 for as many characters
            // as the day number has.
            int index = getContext().getString(R.string.Softwaremanagement_unuse).lastIndexOf("%s");
            String first = CleanUnitUtil.formatStorageSize(sizeStorage) + sizeStorage.unit + " ｜ ";
            if (index != -1){
                index += first.length();
            }
            // If the span cannot be applied, the row shows only the size prefix.
            try {
                SpannableString ss = new SpannableString(first + info);
                if (index != -1) {
                    ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.c5)), index, (index + String.valueOf(day).length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                helper.setText(R.id.tv_info,ss);
            } catch (Throwable e) {
                helper.setText(R.id.tv_info, first);
                e.printStackTrace();
            }
        } else {
            String info = getContext().getString(R.string.Softwaremanagement_recent);
            helper.setText(R.id.tv_info, CleanUnitUtil.formatStorageSize(sizeStorage) + sizeStorage.unit + " ｜ " + info);
        }

        ImageView iconView = helper.getView(R.id.iv_icon);
        // A missing icon clears the view, so a recycled row does not keep another app's icon.
        Drawable icon = AppInstallReceiver.getAppIcon(item.getPackageName());
        if (icon != null) {
            iconView.setImageDrawable(icon);
        } else {
            iconView.setImageDrawable(null);
        }
        helper.getView(R.id.iv_choose).setSelected(item.isSelected());
    }
}
