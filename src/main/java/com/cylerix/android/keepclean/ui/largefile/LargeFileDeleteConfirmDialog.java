/*
 * Shows a confirmation dialog before large files are deleted, with a message whose trailing part
 * is colored and a toggle for not being reminded again. The constructor inflates the layout,
 * points all three clickable views at this object's onClick, and builds the Dialog; show() then
 * displays it. The toggle's state lives only in the icon's selected flag. The dismiss listener
 * writes that flag to SPHelper each time the dialog closes, whichever button closed it. Confirm
 * closes the dialog and then passes the clicked view to the listener, while cancel only closes it.
 */
package com.cylerix.android.keepclean.ui.largefile;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylerix.android.keepfile.R;
import com.pelrivik.android.base.common.dialog.CommonDialog;
import com.pelrivik.android.base.coustom.dialog.BaseDialog;
import com.pelrivik.android.base.utils.SPHelper;

/**
 * 删除大文件确认弹窗
 */
public class LargeFileDeleteConfirmDialog implements View.OnClickListener {
    private Dialog dialog;
    private View noRemindLayout;
    private ImageView noRemindIcon;
    private TextView noRemindText;
    private Button confirmButton;
    private Button cancelButton;
    private CommonDialog.ConfirmListener confirmListener;

    public LargeFileDeleteConfirmDialog(Context context, CommonDialog.ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_large_file_delete_confirm, null);
        TextView dialogContent = view.findViewById(R.id.dialog_content);
        String tailText = context.getString(R.string.Largefile_tipscontent2);
        String content = context.getString(R.string.Largefile_tipscontent1) + tailText;
        SpannableString span = new SpannableString(content);
        // The color span covers the first match of the tail text in the joined string, which is
        // where tipscontent2 starts unless tipscontent1 already contains it.
        int tailStart = content.indexOf(tailText);
        if (tailStart != -1) {
            span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.t6)), tailStart, tailStart + tailText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        dialogContent.setText(span);
        noRemindLayout = view.findViewById(R.id.layout_no_longer_remind);
        noRemindLayout.setOnClickListener(this);
        noRemindIcon = noRemindLayout.findViewById(R.id.iv_no_longer_remind);
        noRemindText = noRemindLayout.findViewById(R.id.tv_no_longer_remind);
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
                // This runs on every dismissal, so the stored flag is the toggle as it stood when
                // the dialog closed, not only when confirm was pressed.
                SPHelper.getInstance().putBoolean("large_file_delete_no_longer_remind", noRemindIcon.isSelected());
            }
        });
    }

    private void toggleNoLongerRemind() {
        // The icon's selected flag is the toggle's state, and the label color follows it: t2 when
        // selected, t4 when not.
        if (noRemindIcon.isSelected()) {
            noRemindIcon.setSelected(false);
            noRemindText.setTextColor(dialog.getContext().getResources().getColor(R.color.t4));
        } else {
            noRemindIcon.setSelected(true);
            noRemindText.setTextColor(dialog.getContext().getResources().getColor(R.color.t2));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == noRemindLayout) {
            toggleNoLongerRemind();
        } else if (v == cancelButton) {
            dialog.dismiss();
        } else if (v == confirmButton) {
            // The dialog is dismissed before the listener runs; with a null listener, confirm just
            // closes it.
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
