/*
 * Static factories for CustomDialog instances. Each one starts from a builder set to the
 * dialog_custom_normal layout, fills in the message and buttons, and returns the built dialog.
 */
package com.pelrivik.android.base.coustom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.pelrivik.android.base.R;

/**
 * Description: 工具方法集合<br>
 */

public class DialogUtils {

    /**
     * One-button dialog. positiveTextId is handed to setPositiveButton along with the listener; the
     * sure text wins over it when not null.
     */
    public static Dialog createSingleButtonDialog(final Context context, String message, String sure, int positiveTextId, DialogInterface.OnClickListener onClickListener) {
        CustomDialog.Builder builder= createBuilder(context);
        // The sure text and positiveTextId both reach the builder, and the one listener is
        // attached with the positive button.
        builder.setSureText(sure);
        builder.setMessage(message);
        builder.setPositiveButton(positiveTextId,onClickListener);
        return builder.create();
    }

    private static CustomDialog.Builder createBuilder(Context context) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setLayout(R.layout.dialog_custom_normal);
        return builder;
    }

    /**
     * Both buttons take string resource ids rather than text, and each button gets its own
     * listener.
     */
    public static Dialog createDualButtonDialog(final Context context, String message, int sureBtn, int cancleBtn, DialogInterface.OnClickListener onClickListener, DialogInterface.OnClickListener cancleListener) {
        CustomDialog.Builder builder= createBuilder(context);
        builder.setMessage(message);
        builder.setPositiveButton(sureBtn, onClickListener);
        builder.setNegativeButton(cancleBtn, cancleListener);
        return builder.create();
    }
}
