/*
 * Binds the permission activity's confirm button, cancel button and content text from a source
 * view to its fields. unbind sets them to null once, and a second call throws.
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

public class SettingPermissonDialog_ViewBinding implements Unbinder {
  private SettingPermissonDialog target;

  @UiThread
  public SettingPermissonDialog_ViewBinding(SettingPermissonDialog target, View source) {
    this.target = target;

    // Each required lookup fails if the id is absent or the view is of another type, and the
    // string names the field in the error.
    target.mBtnConfirm = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'mBtnConfirm'", Button.class);
    target.mBtnCancle = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'mBtnCancle'", Button.class);
    target.mTxtContent = Utils.findRequiredViewAsType(source, R.id.dialog_content, "field 'mTxtContent'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingPermissonDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before the fields, so a repeated call hits the check above.
    this.target = null;

    target.mBtnConfirm = null;
    target.mBtnCancle = null;
    target.mTxtContent = null;
  }
}
