/*
 * The constructor finds six views in the inflated layout by id and stores each one in a field of
 * TrashCleanResultActivity. ButterKnife's required lookups throw when an id is missing or the view
 * has another type. unbind then drops the activity reference and every one of those fields, and it
 * works only once per binding.
 */
package com.cylerix.android.keepclean.ui.clean;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.motion.widget.MotionLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cylerix.android.keepclean.ui.view.NewRecommendListView;
import com.cylerix.android.keepclean.ui.view.NewRecommendSingleLineView;
import com.cylerix.android.keepfile.R;

/**
 * Binds the result page's views. The activity's fields are nullable, and unbind nulls them all.
 */
public class TrashCleanResultActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled. unbind sets it to null, and that null is how a second unbind
   * is detected.
   */
  private TrashCleanResultActivity target;

  /**
   * source is the root the lookups search, so every id below must exist somewhere under it or
   * construction fails.
   */
  @UiThread
  public TrashCleanResultActivity_ViewBinding(TrashCleanResultActivity target, View source) {
    this.target = target;

    target.ivCleanIcon = Utils.findRequiredViewAsType(source, R.id.ivCleanIcon, "field 'ivCleanIcon'", ImageView.class);
    target.tvCleanedSize = Utils.findRequiredViewAsType(source, R.id.tvCleanedSize, "field 'tvCleanedSize'", TextView.class);
    target.recommendListView = Utils.findRequiredViewAsType(source, R.id.recommendListView, "field 'recommendListView'", NewRecommendListView.class);
    target.recommendSlView = Utils.findRequiredViewAsType(source, R.id.recommendSlView, "field 'recommendSlView'", NewRecommendSingleLineView.class);
    target.layout_ad_result = Utils.findRequiredViewAsType(source, R.id.layout_ad_result, "field 'layout_ad_result'", RelativeLayout.class);
    target.vgResult = Utils.findRequiredViewAsType(source, R.id.vgResult, "field 'vgResult'", MotionLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TrashCleanResultActivity target = this.target;
    // Calling unbind a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so the binding keeps no link to the activity once unbind has
    // started.
    this.target = null;

    target.ivCleanIcon = null;
    target.tvCleanedSize = null;
    target.recommendListView = null;
    target.recommendSlView = null;
    target.layout_ad_result = null;
    target.vgResult = null;
  }
}
