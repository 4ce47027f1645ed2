/*
 * Connects AppDetailViewHolder's two TextView fields to the views with matching ids inside a
 * source view, and clears them on unbind. The constructor must run before setData touches those
 * fields.
 */
package com.cylerix.android.keepclean.adapter.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cylerix.android.keepfile.R;

public class AppDetailViewHolder_ViewBinding implements Unbinder {
    private AppDetailViewHolder target;

    @UiThread
    public AppDetailViewHolder_ViewBinding(AppDetailViewHolder target, View source) {
        this.target = target;

        target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
        target.tv_bom = Utils.findRequiredViewAsType(source, R.id.tv_bom, "field 'tv_bom'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AppDetailViewHolder target = this.target;
        // Nulling target first makes the binding single-use, so a second unbind throws
        // IllegalStateException instead of clearing the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_title = null;
        target.tv_bom = null;
    }
}
