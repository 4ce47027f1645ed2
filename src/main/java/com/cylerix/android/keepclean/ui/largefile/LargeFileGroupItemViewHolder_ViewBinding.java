/*
 * Assigns the group view holder's four view fields from the row layout by id, and clears them
 * again on unbind. Each lookup is required, so a missing or mistyped view fails at construction
 * with the field name in the message.
 */
package com.cylerix.android.keepclean.ui.largefile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cylerix.android.keepfile.R;

public class LargeFileGroupItemViewHolder_ViewBinding implements Unbinder {
  private LargeFileGroupItemViewHolder target;

  @UiThread
  public LargeFileGroupItemViewHolder_ViewBinding(LargeFileGroupItemViewHolder target,
      View source) {
    this.target = target;

    target.mIvIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'mIvIcon'", ImageView.class);
    target.tvTypeName = Utils.findRequiredViewAsType(source, R.id.trash_type, "field 'tvTypeName'", TextView.class);
    target.tvTotalSize = Utils.findRequiredViewAsType(source, R.id.total_size, "field 'tvTotalSize'", TextView.class);
    target.mChooseAll = Utils.findRequiredViewAsType(source, R.id.choose_all, "field 'mChooseAll'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LargeFileGroupItemViewHolder target = this.target;
    // A second unbind throws, because the first one already cleared the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvIcon = null;
    target.tvTypeName = null;
    target.tvTotalSize = null;
    target.mChooseAll = null;
  }
}
