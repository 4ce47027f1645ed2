/*
 * Binds the views of the main screen layout to fields of MainActivity and releases them again. The
 * constructor looks up each view in source by resource ID, checks its class and stores it in the
 * matching target field, while unbind sets those same fields back to null. The constructor must
 * run before unbind, and unbind may run only once per binding, because it throws when the target
 * is already cleared.
 */
package com.pelrivik.android.keepfile.ui.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.cylerix.android.keepfile.R;
import com.google.android.material.appbar.AppBarLayout;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields get filled in; it becomes null after unbind, which is how a cleared
   * binding is recognised.
   */
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Each lookup throws if source lacks the ID or the view is not of the given class, and the
    // quoted text names the field in that error, so a layout mismatch fails at bind time rather
    // than as a later null.
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabLayout'", SmartTabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mAppBar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'mAppBar'", AppBarLayout.class);
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawerLayout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.tv_back = Utils.findRequiredViewAsType(source, R.id.tv_back, "field 'tv_back'", TextView.class);
    target.ll_feedback = Utils.findRequiredViewAsType(source, R.id.ll_feedback, "field 'll_feedback'", LinearLayout.class);
    target.ll_update = Utils.findRequiredViewAsType(source, R.id.ll_update, "field 'll_update'", LinearLayout.class);
    target.ll_about = Utils.findRequiredViewAsType(source, R.id.ll_about, "field 'll_about'", LinearLayout.class);
    target.ll_setting = Utils.findRequiredViewAsType(source, R.id.ll_setting, "field 'll_setting'", LinearLayout.class);
    target.iv_update = Utils.findRequiredViewAsType(source, R.id.iv_update, "field 'iv_update'", ImageView.class);
    target.tv_policy = Utils.findRequiredViewAsType(source, R.id.tv_policy, "field 'tv_policy'", TextView.class);
    target.tv_terms = Utils.findRequiredViewAsType(source, R.id.tv_terms, "field 'tv_terms'", TextView.class);
    target.tvVipTitle = Utils.findRequiredViewAsType(source, R.id.tvVipTitle, "field 'tvVipTitle'", TextView.class);
    target.tvVipDesc = Utils.findRequiredViewAsType(source, R.id.tvVipDesc, "field 'tvVipDesc'", TextView.class);
    target.ivVipFlag = Utils.findRequiredViewAsType(source, R.id.ivVipFlag, "field 'ivVipFlag'", ImageView.class);
    target.tvSuscribe = Utils.findRequiredViewAsType(source, R.id.tvSuscribe, "field 'tvSuscribe'", TextView.class);
    target.tvRestoreSuscribe = Utils.findRequiredViewAsType(source, R.id.tvRestoreSuscribe, "field 'tvRestoreSuscribe'", TextView.class);
    // Bound without a class check, so the field takes a plain View; iv_lucky and fl_search are
    // bound the same way.
    target.iv_test_noti = Utils.findRequiredView(source, R.id.iv_test_noti, "field 'iv_test_noti'");
    target.tv_test_grade = Utils.findRequiredViewAsType(source, R.id.tv_test_grade, "field 'tv_test_grade'", TextView.class);
    target.iv_lot = Utils.findRequiredViewAsType(source, R.id.iv_lot, "field 'iv_lot'", LottieAnimationView.class);
    target.iv_lucky = Utils.findRequiredView(source, R.id.iv_lucky, "field 'iv_lucky'");
    target.fl_search = Utils.findRequiredView(source, R.id.fl_search, "field 'fl_search'");
    target.iv_redot_lucky = Utils.findRequiredViewAsType(source, R.id.iv_redot_lucky, "field 'iv_redot_lucky'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind fails here instead of clearing an activity that has already been released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that a repeated call reaches the check above.
    this.target = null;

    // Dropping each view reference lets the view tree be freed with the activity; a field added to
    // the constructor must also be cleared here.
    target.mTabLayout = null;
    target.mViewPager = null;
    target.mToolbar = null;
    target.mAppBar = null;
    target.mDrawerLayout = null;
    target.tv_back = null;
    target.ll_feedback = null;
    target.ll_update = null;
    target.ll_about = null;
    target.ll_setting = null;
    target.iv_update = null;
    target.tv_policy = null;
    target.tv_terms = null;
    target.tvVipTitle = null;
    target.tvVipDesc = null;
    target.ivVipFlag = null;
    target.tvSuscribe = null;
    target.tvRestoreSuscribe = null;
    target.iv_test_noti = null;
    target.tv_test_grade = null;
    target.iv_lot = null;
    target.iv_lucky = null;
    target.fl_search = null;
    target.iv_redot_lucky = null;
  }
}
