/*
 * Attaches SelfStartingAppViewHolder's icon ImageView and name TextView to the views with matching
 * ids in the source view, and detaches them on unbind. Each field is looked up as a required view
 * of its exact type.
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

public class SelfStartingAppViewHolder_ViewBinding implements Unbinder {
    private SelfStartingAppViewHolder target;

    @UiThread
    public SelfStartingAppViewHolder_ViewBinding(SelfStartingAppViewHolder target, View source) {
        this.target = target;

        target.iv_pic = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'iv_pic'", ImageView.class);
        target.tv_apk_name = Utils.findRequiredViewAsType(source, R.id.tv_apk_name, "field 'tv_apk_name'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SelfStartingAppViewHolder target = this.target;
        // Clearing target before the fields makes unbind single-use, so a repeated call throws
        // IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.iv_pic = null;
        target.tv_apk_name = null;
    }
}
