/*
 * Looks up the dialog's confirm button, cancel button and content text in the source view and
 * assigns them to its fields; unbind clears them again.
 */
package com.pelrivik.android.base.common.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrivik.android.base.R;

public class CommonDialog_ViewBinding implements Unbinder {
  private CommonDialog target;

  @UiThread
  public CommonDialog_ViewBinding(CommonDialog target, View source) {
    this.target = target;

    // Each lookup fails if the id is missing or the view is not of the given type, and the quoted
    // string names the field in that failure.
    target.mBtnConfirm = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'mBtnConfirm'", Button.class);
    target.mBtnCancle = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'mBtnCancle'", Button.class);
    target.mTxtContent = Utils.findRequiredViewAsType(source, R.id.dialog_content, "field 'mTxtContent'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommonDialog target = this.target;
    // A second unbind throws, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnConfirm = null;
    target.mBtnCancle = null;
    target.mTxtContent = null;
  }
}
