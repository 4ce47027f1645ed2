/*
 * Binds the activity's view fields by layout id and routes clean-button taps to onCleanClick
 * through a debouncing listener; unbind reverses all of this. The findRequired calls throw, naming
 * the field, when a view is missing, so the layout must contain every id. unbind may run only
 * once: a second call throws because target has been cleared, and the button's listener is
 * detached so the button no longer calls back into the activity.
 */
package com.cylerix.android.keepclean.ui.largefile;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.keepfile.R;

public class LargeFileCleanActivity_ViewBinding implements Unbinder {
  private LargeFileCleanActivity target;

  /**
   * Kept only so that unbind can remove the click listener.
   */
  private View viewBtnClean;

  @UiThread
  public LargeFileCleanActivity_ViewBinding(final LargeFileCleanActivity target, View source) {
    this.target = target;

    View view;
    target.mScanView = Utils.findRequiredViewAsType(source, R.id.scan_view, "field 'mScanView'", LargeFileScanView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_clean, "field 'mBtnClean' and method 'onCleanClick'");
    target.mBtnClean = Utils.castView(view, R.id.btn_clean, "field 'mBtnClean'", Button.class);
    viewBtnClean = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCleanClick();
      }
    });
    target.mLayoutContent = Utils.findRequiredView(source, R.id.layout_content, "field 'mLayoutContent'");
    target.mLayoutEmpty = Utils.findRequiredView(source, R.id.layout_empty, "field 'mLayoutEmpty'");
  }

  @Override
  @CallSuper
  public void unbind() {
    LargeFileCleanActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mScanView = null;
    target.mRecyclerView = null;
    target.mBtnClean = null;
    target.mLayoutContent = null;
    target.mLayoutEmpty = null;

    viewBtnClean.setOnClickListener(null);
    viewBtnClean = null;
  }
}
