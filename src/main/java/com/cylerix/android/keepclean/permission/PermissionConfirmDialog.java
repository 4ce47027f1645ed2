/*
 * Confirmation dialog for a permission request, built on the dialog_permission_request layout.
 * Clicks on its close icon and confirm button all go to one handler, which calls the registered
 * ConfirmListener only for the confirm button and then dismisses the dialog. setConfirmListener
 * returns the dialog so it can be chained before showing, and onDestroy drops the listener.
 */
package com.cylerix.android.keepclean.permission;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import butterknife.OnClick;

import com.cylerix.android.keepfile.R;
import com.pelrivik.android.base.BaseDialog;
import com.pelrivik.android.base.utils.CommonUtil;

@SuppressLint("ValidFragment")
public class PermissionConfirmDialog extends BaseDialog {
    ConfirmListener confirmListener;

    public PermissionConfirmDialog setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_permission_request;
    }

    @Override
    protected void initView(View view) {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }

    /**
     * A click is ignored when CommonUtil reports a fast repeat. Otherwise the dialog is dismissed
     * whichever view was pressed, so the close icon only dismisses it.
     */
    @OnClick
    public void onClick(View v) {
        if (CommonUtil.isFastDoubleClick()) {
            return;
        }
        if (v.getId() == R.id.btn_confirm) {
            if (confirmListener != null) {
                confirmListener.onConfirm(v);
            }
        }
        dismiss();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning false marks no key event as consumed, so keys keep their default handling.
        return false;
    }

    @Override
    public void onDestroy() {
        // The listener is cleared before the superclass teardown so that a destroyed dialog holds
        // no reference to the caller's listener.
        confirmListener = null;
        super.onDestroy();
    }

    public interface ConfirmListener {
        void onConfirm(View v);
    }
}
