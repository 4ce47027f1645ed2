/*
 * Wires LargeFileChildItemViewHolder to its layout by finding five views by id, checking each
 * view's type and assigning the matching field; unbind drops those references.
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

public class LargeFileChildItemViewHolder_ViewBinding implements Unbinder {
  private LargeFileChildItemViewHolder target;

  @UiThread
  public LargeFileChildItemViewHolder_ViewBinding(LargeFileChildItemViewHolder target,
      View source) {
    this.target = target;

    target.mIvIcon = Utils.findRequiredViewAsType(source, R.id.item_file_icon, "field 'mIvIcon'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.item_file_name, "field 'tvName'", TextView.class);
    target.tvTotalSize = Utils.findRequiredViewAsType(source, R.id.item_file_size, "field 'tvTotalSize'",
        TextView.class);
    target.mCheckView = Utils.findRequiredViewAsType(source, R.id.item_select_media, "field 'mCheckView'",
        ImageView.class);
    target.mTvAddiInfo = Utils.findRequiredViewAsType(source, R.id.tv_addi_info, "field 'mTvAddiInfo'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LargeFileChildItemViewHolder target = this.target;
    // A second unbind throws, since the first one clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvIcon = null;
    target.tvName = null;
    target.tvTotalSize = null;
    target.mCheckView = null;
    target.mTvAddiInfo = null;
  }
}
