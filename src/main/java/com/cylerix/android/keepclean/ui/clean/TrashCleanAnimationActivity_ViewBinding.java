/*
 * Butter Knife view binding for TrashCleanAnimationActivity. The constructor looks up five views
 * in source by id and writes them into the activity's bound fields; unbind clears them again.
 */
package com.cylerix.android.keepclean.ui.clean;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cylerix.android.keepfile.R;

public class TrashCleanAnimationActivity_ViewBinding implements Unbinder {
  private TrashCleanAnimationActivity target;

  @UiThread
  public TrashCleanAnimationActivity_ViewBinding(TrashCleanAnimationActivity target, View source) {
    this.target = target;

    // Butter Knife throws if a required view is missing or has another type, so the layout must
    // contain all five ids.
    target.mFanView = Utils.findRequiredViewAsType(source, R.id.fan_view, "field 'mFanView'", ImageView.class);
    target.tvCleanedSize = Utils.findRequiredViewAsType(source, R.id.trash_size, "field 'tvCleanedSize'", TextView.class);
    target.tvUnit = Utils.findRequiredViewAsType(source, R.id.unit_tv, "field 'tvUnit'", TextView.class);
    target.mLayoutMain = Utils.findRequiredView(source, R.id.layout_main, "field 'mLayoutMain'");
    target.mRlAnim = Utils.findRequiredViewAsType(source, R.id.rotate_view, "field 'mRlAnim'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TrashCleanAnimationActivity target = this.target;
    // The target is cleared on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFanView = null;
    target.tvCleanedSize = null;
    target.tvUnit = null;
    target.mLayoutMain = null;
    target.mRlAnim = null;
  }
}
