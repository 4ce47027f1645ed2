/*
 * Connects the fragment's RecyclerView field to the view in the inflated layout through
 * ButterKnife, and clears it again on unbind.
 */
package com.cylerix.android.keepclean.special.clean;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cylerix.android.keepfile.R;

public class AppSpecialMediaChooseFragment_ViewBinding implements Unbinder {
    private AppSpecialMediaChooseFragment target;

    @UiThread
    public AppSpecialMediaChooseFragment_ViewBinding(AppSpecialMediaChooseFragment target, View source) {
        this.target = target;

        // Required lookup: it fails if the layout has no view with this id or if the view is not a
        // RecyclerView.
        target.fileRecyclerView = Utils.findRequiredViewAsType(source, R.id.file_recycler_view, "field 'fileRecyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AppSpecialMediaChooseFragment target = this.target;
        // Unbind works once. The target is cleared before the field, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.fileRecyclerView = null;
    }
}
