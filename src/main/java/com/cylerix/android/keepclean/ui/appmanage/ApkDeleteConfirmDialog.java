/*
 * A delete-confirmation dialog for APKs with a "no longer remind" toggle. The constructor reuses
 * the large-file layout with APK text, records in SPHelper that the prompt was shown, restores the
 * toggle from a stored flag and builds the dialog. onClick sends each tap on the toggle, cancel or
 * confirm to its handler. Each dismissal saves the toggle state, whatever closed the dialog.
 */
package com.cylerix.android.keepclean.ui.appmanage;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylerix.android.keepfile.R;
import com.pelrivik.android.base.common.dialog.CommonDialog;
import com.pelrivik.android.base.coustom.dialog.BaseDialog;
import com.pelrivik.android.base.utils.SPHelper;

public class ApkDeleteConfirmDialog implements View.OnClickListener {

    private Dialog dialog;
    private View noLongerRemindLayout;
    private ImageView noLongerRemindIcon;
    private TextView noLongerRemindText;
    private Button confirmButton;
    private CommonDialog.ConfirmListener confirmListener;
    private Button cancelButton;

    public ApkDeleteConfirmDialog(Context context, CommonDialog.ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_large_file_delete_confirm, null);
        ((TextView) view.findViewById(R.id.dialog_content)).setText(R.string.Softwaremanagement_deletecheck);
        noLongerRemindLayout = view.findViewById(R.id.layout_no_longer_remind);
        noLongerRemindLayout.setOnClickListener(this);
        noLongerRemindIcon = noLongerRemindLayout.findViewById(R.id.iv_no_longer_remind);

        // The "shown" flag is written when the dialog is constructed, even if show is never
        // called.
        SPHelper.getInstance().putBoolean("uninstall_apk_delete_has_show_confirm", true);
        // The default of true means the toggle starts selected the first time.
        noLongerRemindIcon.setSelected(SPHelper.getInstance().getBoolean("uninstall_apk_delete_no_longer_remind", true));
        // The text colour is changed only in toggleNoLongerRemind, so on first display the
        // layout's own colour is used, whatever the restored state.
        noLongerRemindText = noLongerRemindLayout.findViewById(R.id.tv_no_longer_remind);

        confirmButton = view.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);

        BaseDialog.Builder builder = new BaseDialog.Builder(context);
        builder.setContentView(view);
        dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Saving on dismiss covers cancel, confirm and any other way the dialog closes.
                SPHelper.getInstance().putBoolean("uninstall_apk_delete_no_longer_remind", noLongerRemindIcon.isSelected());
            }
        });
    }

    private void toggleNoLongerRemind() {
        if (noLongerRemindIcon.isSelected()) {
            noLongerRemindIcon.setSelected(false);
            // The t4 colour marks the deselected state and t2 the selected one.
            noLongerRemindText.setTextColor(dialog.getContext().getResources().getColor(R.color.t4));
        } else {
            noLongerRemindIcon.setSelected(true);
            noLongerRemindText.setTextColor(dialog.getContext().getResources().getColor(R.color.t2));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == noLongerRemindLayout) {
            toggleNoLongerRemind();
        } else if (v == cancelButton) {
            dialog.dismiss();
        } else if (v == confirmButton) {
            // The listener receives the confirm button as its view.
            dialog.dismiss();
            if (confirmListener != null) {
                confirmListener.onConfirm(v);
            }
        }
    }

    public void show() {
        dialog.show();
    }
}
