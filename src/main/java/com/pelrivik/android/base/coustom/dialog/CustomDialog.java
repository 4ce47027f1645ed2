/*
 * Builds a themed message dialog: the Builder setters only record values, and create inflates the
 * given layout, fills the message and button texts, attaches click handlers and sets the inflated
 * view as the dialog's content. Nothing is checked until create, so setLayout must come first,
 * because inflating the default layout id 0 fails.
 */
package com.pelrivik.android.base.coustom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelrivik.android.base.R;

/**
 * Message dialog with one or two buttons, built from a layout by Builder. The layout must hold
 * dialog_content (message), btn_confirm (positive button) and btn_cancel (negative button).
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * A button with no listener just closes the dialog. A button with a listener leaves closing to
     * the listener. Without setNegativeButton the negative button is hidden.
     */
    public static class Builder {
        private final Context context;
        private int layoutId;
        private String message;
        private String sureText;
        private int positiveTextId;
        private int negativeTextId;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setLayout(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Positive button text; it wins over the text id given to setPositiveButton.
         */
        public Builder setSureText(String sureText) {
            this.sureText = sureText;
            return this;
        }

        /**
         * A textId of 0 leaves the button's layout text in place unless setSureText was called.
         */
        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            this.positiveTextId = textId;
            this.positiveListener = listener;
            return this;
        }

        /**
         * The button is shown only for a non-zero textId; with 0 it stays hidden even when a
         * listener is given.
         */
        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            this.negativeTextId = textId;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Uses R.style.Dialog as the theme.
         */
        public CustomDialog create() {
            // Final so the click handlers below can pass and dismiss this same dialog.
            final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
            // Inflated with no parent, so the layout_ attributes of the layout's root are dropped
            // and the dialog window decides the size.
            View view = LayoutInflater.from(context).inflate(layoutId, null);
            ((TextView) view.findViewById(R.id.dialog_content)).setText(message);

            TextView positiveView = view.findViewById(R.id.btn_confirm);
            if (sureText != null) {
                positiveView.setText(sureText);
            } else if (positiveTextId != 0) {
                positiveView.setText(positiveTextId);
            }
            // The handler reads positiveListener from the Builder when clicked, not when created,
            // so a setPositiveButton call after create still changes what the live dialog does.
            positiveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    } else {
                        dialog.dismiss();
                    }
                }
            });

            TextView negativeView = view.findViewById(R.id.btn_cancel);
            if (negativeTextId == 0) {
                negativeView.setVisibility(View.GONE);
            } else {
                // Set explicitly so the button shows even if the layout hides it by default.
                negativeView.setVisibility(View.VISIBLE);
                negativeView.setText(negativeTextId);
                negativeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (negativeListener != null) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
            }
            dialog.setContentView(view);
            return dialog;
        }
    }
}
