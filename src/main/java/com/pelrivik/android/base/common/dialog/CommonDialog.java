/*
 * Deprecated dialog that shows a message with a confirm button and a cancel button.
 * CommonDialog_ViewBinding injects the three views. The constructors only store texts, listeners
 * and the outside-tap flag, and nothing reaches the views until initListener copies the texts and
 * initData installs the click handlers, so both methods need the bound views. A button click that
 * CommonUtil.isFastDoubleClick flags is dropped; any other click runs the optional listener and
 * then dismisses. The back key is consumed only when a key listener is set.
 */
package com.pelrivik.android.base.common.dialog;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;

import com.pelrivik.android.base.BaseDialog;
import com.pelrivik.android.base.R;
import com.pelrivik.android.base.utils.CommonUtil;
import com.pelrivik.android.base.utils.ObjectUtils;

@Deprecated
@SuppressLint("ValidFragment")
public class CommonDialog extends BaseDialog {
    ConfirmListener confirmListener;
    CancleListener cancleListener;
    OnKeyListener keyListener;
    /**
     * Read on every tap of the root view, and only the constructor that takes isDismiss can set it
     * to true.
     */
    boolean dismissOnTouchOutside = false;

    /**
     * These are resource-id fallbacks. Each one is used only when the matching text is empty, and
     * 0 means no resource.
     */
    private int contentResId = 0;
    private int confirmResId = 0;
    private int cancelResId = 0;
    private CharSequence content;
    private String confirmText;
    private String cancelText;

    @BindView(R.id.btn_confirm)
    Button mBtnConfirm;
    @BindView(R.id.btn_cancel)
    Button mBtnCancle;
    @BindView(R.id.dialog_content)
    TextView mTxtContent;

    public interface OnKeyListener {
        void call();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_common_layout;
    }

    @Override
    protected void initView(View view) {
    }

    @Override
    protected void initListener() {
        // Text beats resource id. With content "Hi" and contentResId also set, the view shows
        // "Hi"; with neither set, the layout's own text stays.
        if (!ObjectUtils.isEmpty(content)) {
            mTxtContent.setText(content);
        } else if (contentResId != 0) {
            mTxtContent.setText(contentResId);
        }

        if (!ObjectUtils.isEmpty(confirmText)) {
            mBtnConfirm.setText(confirmText);
        } else if (confirmResId != 0) {
            mBtnConfirm.setText(confirmResId);
        }

        if (!ObjectUtils.isEmpty(cancelText)) {
            mBtnCancle.setText(cancelText);
        } else if (cancelResId != 0) {
            mBtnCancle.setText(cancelResId);
        }
    }

    @Override
    protected void initData() {
        mBtnConfirm.setOnClickListener(view -> {
            if(CommonUtil.isFastDoubleClick()) {
                return;
            }

            // The listener is optional, and the dialog is dismissed after it returns either way.
            if (confirmListener != null) {
                confirmListener.onConfirm(view);
            }
            dismissAllowingStateLoss();
        });

        mBtnCancle.setOnClickListener(view -> {
            if(CommonUtil.isFastDoubleClick()) {
                return;
            }

            if (cancleListener != null) {
                cancleListener.onCancel(view);
            }
            dismissAllowingStateLoss();
        });

        // Taps on the root view itself land here, so while dismissOnTouchOutside is false they do
        // nothing.
        getView().setOnClickListener(view -> {
            if (CommonUtil.isFastDoubleClick()) {
                return;
            }
            if (dismissOnTouchOutside) {
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only KEYCODE_BACK with a key listener set is handled: it calls the listener, dismisses
        // and returns true. Any other key returns false, so normal handling goes on.
        if (keyListener != null && keyCode == KeyEvent.KEYCODE_BACK) {
            keyListener.call();
            dismiss();
            return true;
        } else {
            return false;
        }
    }

    public CommonDialog() {
    }

    public CommonDialog(CharSequence content, ConfirmListener listener) {
        this.confirmListener = listener;
        this.content = content;
    }

    public CommonDialog(CharSequence mContent, String mConfirmText, String mCancleTxt, ConfirmListener listener) {
        this.confirmListener = listener;
        this.content = mContent;
        this.confirmText = mConfirmText;
        this.cancelText = mCancleTxt;
    }

    public CommonDialog(CharSequence mContent, String mConfirmText, String mCancleTxt, ConfirmListener listener, CancleListener cancel) {
        this.confirmListener = listener;
        this.content = mContent;
        this.confirmText = mConfirmText;
        this.cancelText = mCancleTxt;
        this.cancleListener = cancel;
    }

    /**
     * There is no cancel text or cancel listener here, so the cancel button keeps the layout text
     * and only dismisses.
     */
    public CommonDialog(CharSequence mContent, String mConfirmText, ConfirmListener listener, boolean isDismiss) {
        this.confirmListener = listener;
        this.content = mContent;
        this.confirmText = mConfirmText;
        this.dismissOnTouchOutside = isDismiss;
    }

    public interface ConfirmListener {
        void onConfirm(View view);
    }

    public interface CancleListener {
        void onCancel(View view);
    }

}
