/*
 * ButterKnife binding for ApkChildItemViewHolder. The constructor looks up five required views by
 * id and stores them in the holder's fields. unbind nulls those fields, and a second unbind throws
 * IllegalStateException.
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

public class ApkChildItemViewHolder_ViewBinding implements Unbinder {
  private ApkChildItemViewHolder target;

  @UiThread
  public ApkChildItemViewHolder_ViewBinding(ApkChildItemViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has a different type, naming
    // the quoted field in its message.
    target.mIvIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field \'mIvIcon\'", ImageView.class);
    target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field \'mTvName\'", TextView.class);
    target.mTvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field \'mTvVersion\'", TextView.class);
    target.mTvSize = Utils.findRequiredViewAsType(source, R.id.tv_size, "field \'mTvSize\'", TextView.class);
    target.mIvChoose = Utils.findRequiredViewAsType(source, R.id.iv_choose, "field \'mIvChoose\'", ImageView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    ApkChildItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so any later unbind call hits the check above.
    this.target = null;

    target.mIvIcon = null;
    target.mTvName = null;
    target.mTvVersion = null;
    target.mTvSize = null;
    target.mIvChoose = null;
  }
}
