/*
 * Forwards a granted-permission result to FeedbackActivity's static handler, passing the activity,
 * the granted permission list and whether all requested permissions were granted.
 */
package com.pelrivik.android.keepfile.ui.setting;

import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

public final class FeedbackPermissionCallback implements OnPermissionCallback {
  private final FeedbackActivity activity;

  public FeedbackPermissionCallback(FeedbackActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onGranted(List list, boolean all) {
    FeedbackActivity.handlePermissionResult(activity, list, all);
  }
}
