/*
 * ButterKnife binding for ApkGroupItemViewHolder. The constructor fills its three view fields from
 * required ids, and unbind nulls them. A second unbind throws IllegalStateException.
 */
package com.cylerix.android.keepclean.ui.appmanage;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cylerix.android.keepfile.R;

public class ApkGroupItemViewHolder_ViewBinding implements Unbinder {
  private ApkGroupItemViewHolder target;

  @UiThread
  public ApkGroupItemViewHolder_ViewBinding(ApkGroupItemViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has a different type.
    target.tvTypeName = Utils.findRequiredViewAsType(source, R.id.trash_type, "field \'tvTypeName\'", TextView.class);
    target.tvTotalSize = Utils.findRequiredViewAsType(source, R.id.total_size, "field \'tvTotalSize\'", TextView.class);
    target.mChooseAll = Utils.findRequiredViewAsType(source, R.id.choose_all, "field \'mChooseAll\'", ImageView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    ApkGroupItemViewHolder target = this.target;
    // Clearing target before the fields means a repeated unbind is caught here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTypeName = null;
    target.tvTotalSize = null;
    target.mChooseAll = null;
  }
}
