/*
 * Wires TrashChildItemViewHolder's five view fields (icon, name, description, size and check mark)
 * to the views with matching ids under the source view, and clears them again on unbind.
 * ButterKnife.bind in the holder's constructor creates this binding, so the fields are set before
 * any bindData call.
 */
package com.cylerix.android.keepclean.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cylerix.android.keepfile.R;

public class TrashChildItemViewHolder_ViewBinding implements Unbinder {
    private TrashChildItemViewHolder target;

    @UiThread
    public TrashChildItemViewHolder_ViewBinding(TrashChildItemViewHolder target, View source) {
        this.target = target;

        // Each required lookup fails if its id is missing or its view has another type, so a
        // layout edit that drops or retypes one of these views fails at bind time. The quoted
        // field name identifies the field in that error.
        target.ivTypeIcon = Utils.findRequiredViewAsType(source, R.id.item_file_icon, "field 'ivTypeIcon'", ImageView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.item_file_name, "field 'tvName'", TextView.class);
        target.tvDesc = Utils.findRequiredViewAsType(source, R.id.item_file_desc, "field 'tvDesc'", TextView.class);
        target.tvTotalSize = Utils.findRequiredViewAsType(source, R.id.item_file_size, "field 'tvTotalSize'", TextView.class);
        target.mCheckView = Utils.findRequiredViewAsType(source, R.id.item_select_media, "field 'mCheckView'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TrashChildItemViewHolder target = this.target;
        // Clearing target first makes the binding single-use, so a second unbind throws
        // IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivTypeIcon = null;
        target.tvName = null;
        target.tvDesc = null;
        target.tvTotalSize = null;
        target.mCheckView = null;
    }
}
