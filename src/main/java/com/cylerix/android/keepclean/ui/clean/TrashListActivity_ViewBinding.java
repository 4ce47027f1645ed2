/*
 * Fills the view fields of TrashListActivity from the inflated scan page and wires a click on
 * layout_func to the activity's onClick. The fields include the header, permission and result
 * views, the list, and for each scan item (uninstall, ad, apk, large files, cache, ram) a loading
 * ProgressBar with a completed ImageView. unbind runs once: it nulls the target, every field, and
 * the click listener. The binding keeps its own reference to the clickable view so the listener
 * can still be removed after the activity's field is cleared.
 */
package com.cylerix.android.keepclean.ui.clean;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.keepfile.R;

/**
 * Binds the scan page's views and the action button click. unbind nulls every field.
 */
public class TrashListActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; null after unbind, so a repeated unbind is caught.
   */
  private TrashListActivity target;

  /**
   * Second reference to the layout_func view, held by the binding itself so unbind can detach the
   * listener even though target.mLayoutFunc is nulled first.
   */
  private View viewLayoutFunc;

  /**
   * Every lookup is required, so a missing id or wrong view type throws here instead of leaving a
   * field null.
   */
  @UiThread
  public TrashListActivity_ViewBinding(final TrashListActivity target, View source) {
    this.target = target;

    // Scratch variable for the one view that gets both a field and a click listener.
    View view;
    // The field names differ from the layout ids, so a change in the layout must be matched
    // against the id strings here, not against the field names.
    target.mLayoutMain = Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'mLayoutMain'", ViewGroup.class);
    target.trashDiscoverStr = Utils.findRequiredViewAsType(source, R.id.tv_discover, "field 'trashDiscoverStr'", TextView.class);
    target.lyTopHead = Utils.findRequiredViewAsType(source, R.id.layout_header_expand, "field 'lyTopHead'", ViewGroup.class);
    target.lyScanItemList = Utils.findRequiredViewAsType(source, R.id.layout_trash_start, "field 'lyScanItemList'", ViewGroup.class);
    target.lyTrashSize = Utils.findRequiredViewAsType(source, R.id.layout_trash_finish, "field 'lyTrashSize'", ViewGroup.class);
    target.permissionIcon = Utils.findRequiredViewAsType(source, R.id.img_permission, "field 'permissionIcon'", ImageView.class);
    target.permissionDesc = Utils.findRequiredViewAsType(source, R.id.tv_permission_desc, "field 'permissionDesc'", TextView.class);
    target.trashSizeView = Utils.findRequiredViewAsType(source, R.id.tv_trash_result, "field 'trashSizeView'", TextView.class);
    target.trashSizeType = Utils.findRequiredViewAsType(source, R.id.tv_trash_size_type, "field 'trashSizeType'", TextView.class);
    target.trashRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_trash, "field 'trashRecyclerView'", RecyclerView.class);
    target.funcButton = Utils.findRequiredViewAsType(source, R.id.tv_func, "field 'funcButton'", TextView.class);
    target.tvChooseSize = Utils.findRequiredViewAsType(source, R.id.layout_float_header, "field 'tvChooseSize'", TextView.class);
    target.mTvChooseSizeFloat = Utils.findRequiredViewAsType(source, R.id.layout_float_header_float, "field 'mTvChooseSizeFloat'", TextView.class);
    target.mScanPath = Utils.findRequiredViewAsType(source, R.id.tv_path, "field 'mScanPath'", TextView.class);
    // Plain findRequiredView with no type check, because the field is only used as a View and a
    // click target.
    view = Utils.findRequiredView(source, R.id.layout_func, "field 'mLayoutFunc' and method 'onClick'");
    target.mLayoutFunc = view;
    // Saved here for unbind, which must reach this view after the activity's field is gone.
    viewLayoutFunc = view;
    // ButterKnife's debouncing listener, so a quick double tap does not call onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The click is passed on to the activity with the tapped view, so onClick can tell which
        // view was pressed.
        target.onClick(p0);
      }
    });
    target.mClean3SecondScanView = Utils.findRequiredViewAsType(source, R.id.layout_scan_clean, "field 'mClean3SecondScanView'", Clean3SecondScanView.class);
    target.tvPermissionHint = Utils.findRequiredViewAsType(source, R.id.tv_permission_hint, "field 'tvPermissionHint'", TextView.class);
    // Each scan item has a loading spinner and a completed icon; the activity switches between the
    // two as each scan part finishes.
    target.mScanUninstallLoading = Utils.findRequiredViewAsType(source, R.id.scan_uninstall_loading, "field 'mScanUninstallLoading'", ProgressBar.class);
    target.mScanUninstallCompleted = Utils.findRequiredViewAsType(source, R.id.scan_uninstall_completed, "field 'mScanUninstallCompleted'", ImageView.class);
    target.mScanAdLoading = Utils.findRequiredViewAsType(source, R.id.scan_ad_loading, "field 'mScanAdLoading'", ProgressBar.class);
    target.mScanAdCompleted = Utils.findRequiredViewAsType(source, R.id.scan_ad_completed, "field 'mScanAdCompleted'", ImageView.class);
    target.mScanApkLoading = Utils.findRequiredViewAsType(source, R.id.scan_apk_loading, "field 'mScanApkLoading'", ProgressBar.class);
    target.mScanApkCompleted = Utils.findRequiredViewAsType(source, R.id.scan_apk_completed, "field 'mScanApkCompleted'", ImageView.class);
    target.mScanLargeFilesLoading = Utils.findRequiredViewAsType(source, R.id.scan_large_files_loading, "field 'mScanLargeFilesLoading'", ProgressBar.class);
    target.mScanLargeFilesCompleted = Utils.findRequiredViewAsType(source, R.id.scan_large_files_completed, "field 'mScanLargeFilesCompleted'", ImageView.class);
    target.mScanCacheLoading = Utils.findRequiredViewAsType(source, R.id.scan_cache_loading, "field 'mScanCacheLoading'", ProgressBar.class);
    target.mScanCacheCompleted = Utils.findRequiredViewAsType(source, R.id.scan_cache_completed, "field 'mScanCacheCompleted'", ImageView.class);
    target.mScanRamLoading = Utils.findRequiredViewAsType(source, R.id.scan_ram_loading, "field 'mScanRamLoading'", ProgressBar.class);
    target.mScanRamCompleted = Utils.findRequiredViewAsType(source, R.id.scan_ram_completed, "field 'mScanRamCompleted'", ImageView.class);
    target.mItemRam = Utils.findRequiredViewAsType(source, R.id.item_ram, "field 'mItemRam'", RelativeLayout.class);
    target.mTvFuncLoading = Utils.findRequiredViewAsType(source, R.id.tv_func_loading, "field 'mTvFuncLoading'", TextView.class);
    // Also bound untyped, so any view type at layout_top_info is accepted.
    target.mLayoutTopInfo = Utils.findRequiredView(source, R.id.layout_top_info, "field 'mLayoutTopInfo'");
  }

  @Override
  @CallSuper
  public void unbind() {
    TrashListActivity target = this.target;
    // Calling unbind a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared first, so a call that fails partway through still counts as unbound.
    this.target = null;

    // Nulling the fields lets the views be released while the activity object is still alive.
    target.mLayoutMain = null;
    target.trashDiscoverStr = null;
    target.lyTopHead = null;
    target.lyScanItemList = null;
    target.lyTrashSize = null;
    target.permissionIcon = null;
    target.permissionDesc = null;
    target.trashSizeView = null;
    target.trashSizeType = null;
    target.trashRecyclerView = null;
    target.funcButton = null;
    target.tvChooseSize = null;
    target.mTvChooseSizeFloat = null;
    target.mScanPath = null;
    target.mLayoutFunc = null;
    target.mClean3SecondScanView = null;
    target.tvPermissionHint = null;
    target.mScanUninstallLoading = null;
    target.mScanUninstallCompleted = null;
    target.mScanAdLoading = null;
    target.mScanAdCompleted = null;
    target.mScanApkLoading = null;
    target.mScanApkCompleted = null;
    target.mScanLargeFilesLoading = null;
    target.mScanLargeFilesCompleted = null;
    target.mScanCacheLoading = null;
    target.mScanCacheCompleted = null;
    target.mScanRamLoading = null;
    target.mScanRamCompleted = null;
    target.mItemRam = null;
    target.mTvFuncLoading = null;
    target.mLayoutTopInfo = null;

    // The listener is removed from the saved view because target.mLayoutFunc was already nulled;
    // without this the view would keep calling into the activity.
    viewLayoutFunc.setOnClickListener(null);
    // Dropped last, so the binding holds no views after unbind.
    viewLayoutFunc = null;
  }
}
