/*
 * Binds the dialog's close icon and confirm button to its onClick handler, each through a
 * debouncing listener, and removes those listeners in unbind. The constructor must run on a view
 * that already contains both ids, since findRequiredView fails when either is absent. unbind may
 * be called only once, because a second call throws.
 */
package com.cylerix.android.keepclean.permission;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.keepfile.R;

public class PermissionConfirmDialog_ViewBinding implements Unbinder {
  private PermissionConfirmDialog target;

  private View closeView;
  private View confirmView;

  @UiThread
  public PermissionConfirmDialog_ViewBinding(final PermissionConfirmDialog target, View source) {
    this.target = target;

    View view;
    // The string names the bound method for the error raised when the view is missing.
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'onClick'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'onClick'");
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes any repeat unbind fail the check above instead of touching the
    // cleared views.
    target = null;

    closeView.setOnClickListener(null);
    closeView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}
