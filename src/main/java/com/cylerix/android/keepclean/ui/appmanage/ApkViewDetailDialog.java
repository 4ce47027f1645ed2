/*
 * Shows an APK's version, formatted size and path in a dialog, with a button that forwards a
 * confirm callback. The button is hidden when the app is installed, so only APKs whose app is not
 * installed offer it. The caller decides what confirming does; the APK list uses it to open the
 * file.
 */
package com.cylerix.android.keepclean.ui.appmanage;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cylerix.android.keepclean.data.model.ApkInfo;
import com.cylerix.android.keepclean.util.CleanUnitUtil;
import com.cylerix.android.keepfile.R;
import com.pelrivik.android.base.common.dialog.CommonDialog;
import com.pelrivik.android.base.coustom.dialog.BaseDialog;
import com.pelrivik.android.base.utils.StorageUtil;
import com.pelrivik.android.base.utils.model.StorageSize;

public class ApkViewDetailDialog implements View.OnClickListener {
    private Dialog dialog;
    private TextView versionText;
    private TextView sizeText;
    private TextView pathText;
    private CommonDialog.ConfirmListener confirmListener;
    private Button viewButton;

    public ApkViewDetailDialog(Context context, ApkInfo info, CommonDialog.ConfirmListener listener) {
        confirmListener = listener;
        // Inflated without a parent because the builder sets it as the dialog content.
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_apk_view_detail, null);

        viewButton = contentView.findViewById(R.id.btn_view);
        viewButton.setOnClickListener(this);
        if (info.isInstalled()) {
            viewButton.setVisibility(View.GONE);
        }
        versionText = contentView.findViewById(R.id.tv_version);
        versionText.setText(info.getAppVersionName());
        sizeText = contentView.findViewById(R.id.tv_size);
        StorageSize storageSize = StorageUtil.convertStorageSize(info.getSize());
        sizeText.setText(CleanUnitUtil.formatStorageSize(storageSize) + storageSize.unit);
        pathText = contentView.findViewById(R.id.tv_path);
        pathText.setText(info.getPath());
        BaseDialog.Builder builder = new BaseDialog.Builder(context);
        builder.setContentView(contentView);
        dialog = builder.create();
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the listener runs, and with a null listener the click
        // only closes it.
        if (v == viewButton) {
            dialog.dismiss();
            if (confirmListener != null) {
                confirmListener.onConfirm(v);
            }
        }
    }
}
