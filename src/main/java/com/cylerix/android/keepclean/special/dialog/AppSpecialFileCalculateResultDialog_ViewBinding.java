/*
 * Binds the dialog's icon, title, description, confirm and close views from the inflated layout
 * and sends clicks on the last two to its onClick. Each click goes through a debouncing listener.
 * The two clickable views are kept so unbind can remove their listeners and clear every bound
 * field.
 */
package com.cylerix.android.keepclean.special.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.keepfile.R;

public class AppSpecialFileCalculateResultDialog_ViewBinding implements Unbinder {
  private AppSpecialFileCalculateResultDialog target;

  private View confirmView;
  private View closeView;

  @UiThread
  public AppSpecialFileCalculateResultDialog_ViewBinding(AppSpecialFileCalculateResultDialog target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type, naming the
    // field in the message.
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'ivIcon'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'tvTitle'", TextView.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, com.cylerix.android.keepfile.R.id.desc, "field 'tvDesc'", TextView.class);
    // The confirm view is looked up once and serves both as the field value and as the click
    // source.
    View view = Utils.findRequiredView(source, com.cylerix.android.keepfile.R.id.btn_confirm, "field 'tvConfirm' and method 'onClick'");
    target.tvConfirm = Utils.castView(view, com.cylerix.android.keepfile.R.id.btn_confirm, "field 'tvConfirm'", TextView.class);
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    View view1 = Utils.findRequiredView(source, com.cylerix.android.keepfile.R.id.close_right_top_btn, "field 'mCloseBtn' and method 'onClick'");
    target.mCloseBtn = Utils.castView(view1, com.cylerix.android.keepfile.R.id.close_right_top_btn, "field 'mCloseBtn'", ImageView.class);
    closeView = view1;
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AppSpecialFileCalculateResultDialog target = this.target;
    // The target is nulled on the first call, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivIcon = null;
    target.tvTitle = null;
    target.tvDesc = null;
    target.tvConfirm = null;
    target.mCloseBtn = null;

    // Removing the listeners drops their reference to the dialog once its views are released.
    confirmView.setOnClickListener(null);
    confirmView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
