/*
 * Attaches TrashGroupItemViewHolder's name, size and choose-all views to the views with matching
 * ids under the source view, and clears them on unbind. The constructor's required, type-checked
 * lookups fail at bind time if the layout lacks one of these ids.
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

public class TrashGroupItemViewHolder_ViewBinding implements Unbinder {
    private TrashGroupItemViewHolder target;

    @UiThread
    public TrashGroupItemViewHolder_ViewBinding(TrashGroupItemViewHolder target, View source) {
        this.target = target;

        target.tvTypeName = Utils.findRequiredViewAsType(source, R.id.trash_type, "field 'tvTypeName'", TextView.class);
        target.tvTotalSize = Utils.findRequiredViewAsType(source, R.id.total_size, "field 'tvTotalSize'", TextView.class);
        target.mChooseAll = Utils.findRequiredViewAsType(source, R.id.choose_all, "field 'mChooseAll'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TrashGroupItemViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target before the fields means a repeated unbind throws IllegalStateException
        // rather than running twice.
        this.target = null;

        target.tvTypeName = null;
        target.tvTotalSize = null;
        target.mChooseAll = null;
    }
}
