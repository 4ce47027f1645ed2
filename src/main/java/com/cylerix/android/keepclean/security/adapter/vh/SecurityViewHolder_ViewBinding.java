/*
 * Resolves the five views of a results row by id into SecurityViewHolder's fields and nulls them
 * again in unbind. unbind may be called only once.
 */
package com.cylerix.android.keepclean.security.adapter.vh;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cylerix.android.keepfile.R;

public class SecurityViewHolder_ViewBinding implements Unbinder {
  private SecurityViewHolder target;

  @UiThread
  public SecurityViewHolder_ViewBinding(SecurityViewHolder target, View source) {
    this.target = target;

    // Each lookup fails if the id is missing from the inflated layout or the view is not of the
    // given class; the quoted text names the field in that error.
    target.iv_pic = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'iv_pic'", ImageView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_bom = Utils.findRequiredViewAsType(source, R.id.tv_bom, "field 'tv_bom'", TextView.class);
    target.tv_ignore = Utils.findRequiredViewAsType(source, R.id.tv_ignore, "field 'tv_ignore'", TextView.class);
    target.tv_repair = Utils.findRequiredViewAsType(source, R.id.tv_repair, "field 'tv_repair'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SecurityViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any later unbind call hit the check above.
    this.target = null;

    target.iv_pic = null;
    target.tv_title = null;
    target.tv_bom = null;
    target.tv_ignore = null;
    target.tv_repair = null;
  }
}
