/*
 * Connects ApkManageFragment's annotated view fields to views in the inflated layout, and routes
 * clicks on the delete button to onDeleteClick through a debouncing listener. The constructor runs
 * on the UI thread with the fragment's root view. unbind clears every field and the click
 * listener, and a second unbind throws.
 */
package com.cylerix.android.keepclean.ui.appmanage;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.keepfile.R;

public class ApkManageFragment_ViewBinding implements Unbinder {
  private ApkManageFragment target;

  private View viewBtnDelete;

  @UiThread
  public ApkManageFragment_ViewBinding(final ApkManageFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup fails if its id is missing from the layout, and the error message names the
    // field.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_delete, "field 'mBtnDelete' and method 'onDeleteClick'");
    target.mBtnDelete = Utils.castView(view, R.id.btn_delete, "field 'mBtnDelete'", Button.class);
    // Kept so that unbind can remove the click listener.
    viewBtnDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDeleteClick();
      }
    });
    target.mLayoutContent = Utils.findRequiredView(source, R.id.layout_content, "field 'mLayoutContent'");
    target.mLayoutLoading = Utils.findRequiredView(source, R.id.layout_loading, "field 'mLayoutLoading'");
    target.mLayoutEmpty = Utils.findRequiredView(source, R.id.layout_empty, "field 'mLayoutEmpty'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ApkManageFragment target = this.target;
    // Guards against a second unbind; the target reference is nulled before the fields are
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mBtnDelete = null;
    target.mLayoutContent = null;
    target.mLayoutLoading = null;
    target.mLayoutEmpty = null;

    viewBtnDelete.setOnClickListener(null);
    viewBtnDelete = null;
  }
}
