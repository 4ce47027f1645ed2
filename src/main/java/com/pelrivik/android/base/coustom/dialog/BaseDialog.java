/*
 * A plain Dialog plus a Builder that assembles one from a caller's content view. create(theme)
 * wires an optional cancel button found in that view, installs the view, and sizes the window to
 * full width with its height fitting the content. It then applies the cancelable flags. create()
 * uses the R.style.Dialog theme.
 */
package com.pelrivik.android.base.coustom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelrivik.android.base.R;
import com.pelrivik.android.base.utils.CommonUtil;

public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int style) {
        super(context, style);
    }

    public static class Builder {
        private Context context = null;
        private String message = null;
        private String cancelText = null;
        private View contentView = null;
        /**
         * Both default to true, and create passes them to the dialog even when there is no content
         * view.
         */
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        /**
         * Unlike setContentView, this setter returns nothing, so it cannot be chained.
         */
        public void setMessage(String message) {
            this.message = message;
        }

        public View getContentView() {
            return contentView;
        }

        public Context getContext() {
            return context;
        }

        public String getMessage() {
            return message;
        }

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentView(View v) {
            contentView = v;
            return this;
        }

        public BaseDialog create() {
            return create(R.style.Dialog);
        }

        public BaseDialog create(int theme) {
            final BaseDialog dialog = new BaseDialog(context, theme);
            if (contentView != null) {
                // The cancel button is optional: a content view without dialog_btn_cancel is
                // installed without one.
                TextView txtCancel = contentView.findViewById(R.id.dialog_btn_cancel);
                if (txtCancel != null) {
                    // An empty or null cancelText hides the button. Otherwise the button shows
                    // that text and dismisses on any click that isFastDoubleClick does not flag.
                    if (TextUtils.isEmpty(cancelText)) {
                        txtCancel.setVisibility(View.GONE);
                    } else {
                        txtCancel.setVisibility(View.VISIBLE);
                        txtCancel.setText(cancelText);
                        txtCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(CommonUtil.isFastDoubleClick()) {
                                    return;
                                }
                                dialog.dismiss();
                            }
                        });
                    }
                }
            }
            // set content
            if (contentView != null) {
                // The view gets MATCH_PARENT in both directions inside the window; the window
                // itself is sized just below.
                dialog.setContentView(
                        contentView,
                        new WindowManager.LayoutParams(
                                WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.MATCH_PARENT)
                );
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                Window window = dialog.getWindow();
                // Copying the current attributes keeps the theme's other window settings, so only
                // width and height change: full width, with the height wrapping the content.
                params.copyFrom(window.getAttributes());
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(params);
            }
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return dialog;
        }
    }
}
