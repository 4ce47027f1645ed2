/*
 * Connects LargeFileDeleteDialog's view fields and cancel handler to its layout. The constructor
 * looks up each required view by id and assigns it to the dialog, and unbind later clears those
 * fields and the listener. A missing or wrongly typed view makes the lookup fail, with the field
 * name in its message.
 */
package com.cylerix.android.keepclean.ui.largefile;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.keepfile.R;

public class LargeFileDeleteDialog_ViewBinding implements Unbinder {
  private LargeFileDeleteDialog target;

  private View btnCancelView;

  @UiThread
  public LargeFileDeleteDialog_ViewBinding(final LargeFileDeleteDialog target, View source) {
    this.target = target;

    View view;
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", ProgressBar.class);
    target.tvDeleteNum = Utils.findRequiredViewAsType(source, R.id.delete_num, "field 'tvDeleteNum'", TextView.class);
    target.tvTotalNum = Utils.findRequiredViewAsType(source, R.id.total_num, "field 'tvTotalNum'", TextView.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.desc, "field 'tvDesc'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'tvCancel' and method 'onClick'");
    target.tvCancel = Utils.castView(view, R.id.btn_cancel, "field 'tvCancel'", TextView.class);
    btnCancelView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so onClick does not
    // run twice for one tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LargeFileDeleteDialog target = this.target;
    // unbind may run once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.tvDeleteNum = null;
    target.tvTotalNum = null;
    target.tvDesc = null;
    target.tvCancel = null;

    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
  }
}
