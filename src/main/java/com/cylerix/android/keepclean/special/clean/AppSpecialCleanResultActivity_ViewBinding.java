/*
 * Binds the clean result screen's views to its activity fields using optional lookups, so any id
 * absent from the inflated layout leaves that field null instead of failing. No listeners are
 * attached, so unbind only nulls the twelve fields, and like the constructor it expects to run
 * once per binder.
 */
package com.cylerix.android.keepclean.special.clean;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.cylerix.android.keepclean.ui.view.NewRecommendListView;
import com.cylerix.android.keepclean.ui.view.NewRecommendSingleLineView;
import com.cylerix.android.keepfile.R;

public final class AppSpecialCleanResultActivity_ViewBinding implements Unbinder {
  private AppSpecialCleanResultActivity target;

  /**
   * Optional lookups still cast, so a view present under one of these ids but of another class
   * fails here. Activity code must null-check any field whose view a layout may omit.
   */
  @UiThread
  public AppSpecialCleanResultActivity_ViewBinding(AppSpecialCleanResultActivity target,
                                                   View source) {
    this.target = target;

    target.vgClean = Utils.findOptionalViewAsType(source, R.id.vg_clean, "field 'vgClean'", ViewGroup.class);
    target.vgResult = Utils.findOptionalViewAsType(source, R.id.vg_result, "field 'vgResult'", MotionLayout.class);
    target.mFanView = Utils.findOptionalViewAsType(source, R.id.fan_view, "field 'mFanView'", LottieAnimationView.class);
    target.lyTrashSize = Utils.findOptionalViewAsType(source, R.id.trashSizeLayout, "field 'lyTrashSize'", ViewGroup.class);
    target.tvTrashSize = Utils.findOptionalViewAsType(source, R.id.trash_size_1, "field 'tvTrashSize'", TextView.class);
    target.tvUnit = Utils.findOptionalViewAsType(source, R.id.unit, "field 'tvUnit'", TextView.class);
    target.ivCleanIcon = Utils.findOptionalViewAsType(source, R.id.clean_icon, "field 'ivCleanIcon'", ImageView.class);
    target.tvCleanResult = Utils.findOptionalViewAsType(source, R.id.trash_size, "field 'tvCleanResult'", TextView.class);
    target.mScrollView = Utils.findOptionalViewAsType(source, R.id.scroll_view, "field 'mScrollView'", NestedScrollView.class);
    target.layout_ad_result = Utils.findOptionalViewAsType(source, R.id.layout_ad_result, "field 'layout_ad_result'", RelativeLayout.class);
    target.recommendSlView = Utils.findOptionalViewAsType(source, R.id.recommendSlView, "field 'recommendSlView'", NewRecommendSingleLineView.class);
    target.recommendListView = Utils.findOptionalViewAsType(source, R.id.recommendListView, "field 'recommendListView'", NewRecommendListView.class);
  }

  @Override
  public void unbind() {
    AppSpecialCleanResultActivity target = this.target;
    // A second unbind throws here, because the first call cleared target before nulling the
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vgClean = null;
    target.vgResult = null;
    target.mFanView = null;
    target.lyTrashSize = null;
    target.tvTrashSize = null;
    target.tvUnit = null;
    target.ivCleanIcon = null;
    target.tvCleanResult = null;
    target.mScrollView = null;
    target.layout_ad_result = null;
    target.recommendSlView = null;
    target.recommendListView = null;
  }
}
