/*
 * Looks up each view of the ignore row by id and assigns it to the matching
 * SecurityIgnoreViewHolder field, then clears those fields on unbind. The constructor must run on
 * the row's root view before setData touches any field.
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

public class SecurityIgnoreViewHolder_ViewBinding implements Unbinder {
  private SecurityIgnoreViewHolder target;

  @UiThread
  public SecurityIgnoreViewHolder_ViewBinding(SecurityIgnoreViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is absent from the layout or the view has another
    // class; the quoted text names the field in that error.
    target.iv_pic = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'iv_pic'", ImageView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_bom = Utils.findRequiredViewAsType(source, R.id.tv_bom, "field 'tv_bom'", TextView.class);
    target.tv_bom1 = Utils.findRequiredViewAsType(source, R.id.tv_bom1, "field 'tv_bom1'", TextView.class);
    target.tv_repair = Utils.findRequiredViewAsType(source, R.id.tv_repair, "field 'tv_repair'", TextView.class);
    target.tv_restore = Utils.findRequiredViewAsType(source, R.id.tv_restore, "field 'tv_restore'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SecurityIgnoreViewHolder target = this.target;
    // A second unbind throws here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the holder's references to the views.
    target.iv_pic = null;
    target.tv_title = null;
    target.tv_bom = null;
    target.tv_bom1 = null;
    target.tv_repair = null;
    target.tv_restore = null;
  }
}
