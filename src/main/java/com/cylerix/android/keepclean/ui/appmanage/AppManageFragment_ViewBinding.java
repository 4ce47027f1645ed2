/*
 * Binds AppManageFragment's views and click handlers from an inflated layout and releases them
 * again. The constructor looks up each required view by id, stores it in the fragment's fields,
 * and wires the select-all icon to chooseAll and the uninstall button to onUninstallClick. unbind
 * reverses all of this and nulls the fields. Each binding can be unbound once; a second call
 * throws IllegalStateException.
 */
package com.cylerix.android.keepclean.ui.appmanage;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.keepfile.R;

public class AppManageFragment_ViewBinding implements Unbinder {
    private AppManageFragment target;

    /**
     * These two views are kept so unbind can detach their click listeners.
     */
    private View chooseAllView;
    private View uninstallView;

    @UiThread
    public AppManageFragment_ViewBinding(AppManageFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws, naming the field, when the id is missing or has the wrong
        // view type.
        target.mTvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'mTvCount'", TextView.class);
        target.mTvSize = Utils.findRequiredViewAsType(source, R.id.tv_size, "field 'mTvSize'", TextView.class);
        target.mTvSort = Utils.findRequiredViewAsType(source, R.id.tv_sort, "field 'mTvSort'", TextView.class);
        View view = Utils.findRequiredView(source, R.id.iv_choose_all, "field 'mIvChooseAll' and method 'chooseAll'");
        target.mIvChooseAll = Utils.castView(view, R.id.iv_choose_all, "field 'mIvChooseAll'", ImageView.class);
        chooseAllView = view;
        // DebouncingOnClickListener drops a second click that arrives in quick succession, so a
        // double tap does not start the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.chooseAll();
            }
        });
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);

        view = Utils.findRequiredView(source, R.id.btn_uninstall, "field 'mBtnUninstall' and method 'onUninstallClick'");
        target.mBtnUninstall = Utils.castView(view, R.id.btn_uninstall, "field 'mBtnUninstall'", Button.class);
        uninstallView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onUninstallClick();
            }
        });
        target.mLayoutContent = Utils.findRequiredView(source, R.id.layout_content, "field 'mLayoutContent'");
        target.mLayoutLoading = Utils.findRequiredView(source, R.id.layout_loading, "field 'mLayoutLoading'");
        target.mLayoutEmpty = Utils.findRequiredView(source, R.id.layout_empty, "field 'mLayoutEmpty'");
    }

    @Override
    @CallSuper
    public void unbind() {
        AppManageFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes any later unbind call fail with the exception above.
        this.target = null;

        target.mTvCount = null;
        target.mTvSize = null;
        target.mTvSort = null;
        target.mIvChooseAll = null;
        target.mRecyclerView = null;
        target.mBtnUninstall = null;
        target.mLayoutContent = null;
        target.mLayoutLoading = null;
        target.mLayoutEmpty = null;

        // Removing the listeners stops them from calling into the fragment after its fields are
        // cleared.
        chooseAllView.setOnClickListener(null);
        chooseAllView = null;
        uninstallView.setOnClickListener(null);
        uninstallView = null;
    }
}
