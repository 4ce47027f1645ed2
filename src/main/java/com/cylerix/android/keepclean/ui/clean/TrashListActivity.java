/*
 * Runs the junk-file scan screen as the view half of TrashPresenter. initData either replays a
 * short scan animation over a result that is already held or recent, or starts a real scan. The
 * presenter then reports progress back through setScanState, the finishXxxScan methods,
 * onScanFinish and updateSelectedSize. On STATE_FINISH the screen builds the expandable trash
 * list, whose check listeners feed back into the presenter, and recolors the header according to
 * the presenter's totalSize. onResume subscribes to RxBus streams for the current scan path and
 * size. finish() stops the dots runnable, the size subscription, the scan animation and the
 * presenter.
 */
package com.cylerix.android.keepclean.ui.clean;

import android.Manifest;
import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cylerix.android.keepclean.adapter.TrashCleanExpandAdapter;
import com.cylerix.android.keepclean.command.ScanningCommand;
import com.cylerix.android.keepclean.command.TrashSizeCommand;
import com.cylerix.android.keepclean.data.CloseALLTrashResult;
import com.cylerix.android.keepclean.statistics.UpEventUtil;
import com.cylerix.android.keepclean.ui.base.BaseActivity;
import com.cylerix.android.keepclean.ui.dialog.TrashExitDialog;
import com.cylerix.android.keepclean.util.AppThreadPoolExecutor;
import com.cylerix.android.keepclean.util.CleanUnitUtil;
import com.cylerix.android.keepclean.util.CleanUtils;
import com.cylerix.android.keepclean.util.IntentUtil;
import com.cylerix.android.keepclean.util.LogUtil;
import com.cylerix.android.keepfile.R;
import com.syvitia.libs.statistics.CoreEvents;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.RxBus;
import com.pelrivik.android.base.coustom.view.adapter.expandable.HFNestedAdapterDivider;
import com.pelrivik.android.base.coustom.view.recycler.HFFrameLayout;
import com.pelrivik.android.base.coustom.view.recycler.HFRecyclerAdapter;
import com.pelrivik.android.base.utils.CommonUtil;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.PermissionsHelper;
import com.pelrivik.android.base.utils.SPHelper;
import com.pelrivik.android.base.utils.StorageUtil;
import com.pelrivik.android.base.utils.model.StorageSize;
import com.pelrivik.android.keepfile.ad.AdHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.greenrobot.eventbus.EventBus;

/**
 * ButterKnife binds the fields below from activity_trash_layout. Most view callbacks null-check
 * each view before touching it, so a late callback skips missing views instead of throwing.
 */
public class TrashListActivity extends BaseActivity implements TrashContract.View {
    @BindView(R.id.rl_root)
    ViewGroup mLayoutMain;
    @BindView(R.id.tv_discover)
    TextView trashDiscoverStr;
    @BindView(R.id.layout_header_expand)
    ViewGroup lyTopHead;
    @BindView(R.id.layout_trash_start)
    ViewGroup lyScanItemList;
    @BindView(R.id.layout_trash_finish)
    ViewGroup lyTrashSize;
    @BindView(R.id.img_permission)
    ImageView permissionIcon;
    @BindView(R.id.tv_permission_desc)
    TextView permissionDesc;
    @BindView(R.id.tv_trash_result)
    TextView trashSizeView;
    @BindView(R.id.tv_trash_size_type)
    TextView trashSizeType;
    @BindView(R.id.rv_trash)
    RecyclerView trashRecyclerView;
    @BindView(R.id.tv_func)
    TextView funcButton;
    @BindView(R.id.layout_float_header)
    TextView tvChooseSize;
    @BindView(R.id.layout_float_header_float)
    TextView mTvChooseSizeFloat;
    @BindView(R.id.tv_path)
    TextView mScanPath;
    @BindView(R.id.layout_func)
    View mLayoutFunc;

    /**
     * Shown, and told to startScan, only when initData reuses an existing result instead of
     * running a real scan. onScanFinish hides it again.
     */
    @BindView(R.id.layout_scan_clean)
    Clean3SecondScanView mClean3SecondScanView;
    // 权限提示
    @BindView(R.id.tv_permission_hint)
    TextView tvPermissionHint;

    /**
     * Each scan category has a loading spinner and a completed icon. setScanState shows or hides
     * the spinners, and each finishXxxScan swaps one spinner for its icon.
     */
    @BindView(R.id.scan_uninstall_loading)
    ProgressBar mScanUninstallLoading;
    @BindView(R.id.scan_uninstall_completed)
    ImageView mScanUninstallCompleted;
    @BindView(R.id.scan_ad_loading)
    ProgressBar mScanAdLoading;
    @BindView(R.id.scan_ad_completed)
    ImageView mScanAdCompleted;
    @BindView(R.id.scan_apk_loading)
    ProgressBar mScanApkLoading;
    @BindView(R.id.scan_apk_completed)
    ImageView mScanApkCompleted;
    @BindView(R.id.scan_large_files_loading)
    ProgressBar mScanLargeFilesLoading;
    @BindView(R.id.scan_large_files_completed)
    ImageView mScanLargeFilesCompleted;
    @BindView(R.id.scan_cache_loading)
    ProgressBar mScanCacheLoading;
    @BindView(R.id.scan_cache_completed)
    ImageView mScanCacheCompleted;
    @BindView(R.id.scan_ram_loading)
    ProgressBar mScanRamLoading;
    @BindView(R.id.scan_ram_completed)
    ImageView mScanRamCompleted;
    @BindView(R.id.item_ram)
    RelativeLayout mItemRam;
    @BindView(R.id.tv_func_loading)
    TextView mTvFuncLoading;

    /**
     * Declared in the root layout but moved into the list as a header by initRecyclerView, so it
     * scrolls with the items.
     */
    @BindView(R.id.layout_top_info)
    View mLayoutTopInfo;

    private TrashCleanExpandAdapter expandAdapter;

    /**
     * Created in initView. It supplies the groups, the scan state and totalSize read by the
     * header, list and dialog code.
     */
    TrashPresenter presenter;
    /**
     * Only measured and logged in startListAnimation.
     */
    int headHeight;
    /**
     * Header height minus the height of the inline selected-size bar, set once after the first
     * layout in initTrashList. While it is 0 or less the scroll listener returns at once, so the
     * floating bar never switches.
     */
    private int scrollThreshold;

    /**
     * Holds the last header color animation built by updateHeaderColor, so the null check there
     * can skip setup when no animator was created.
     */
    private ValueAnimator colorAnimator;
    private HFRecyclerAdapter recyclerAdapter;
    private LinearLayoutManager layoutManager;

    /**
     * Number of dots shown next to the scanning button text, cycling 1, 2, 3.
     */
    private int loadingDotCount = 1;

    /**
     * Taken from the "extra_from" intent extra (-1 when absent). It is handed to the presenter and
     * to the result screen opened from onCleanSizeChecked.
     */
    private int fromSource = -1;//来自哪里

    private boolean scanFinished;

    /**
     * Kept so finish() can dispose the TrashSizeCommand stream.
     */
    private Disposable trashSizeSubscription;

    /**
     * Self-reposting ticker, started by a post in the SCANNING state and stopped by
     * removeCallbacks on the main handler. Trace: count 1 shows ".", 2 shows "..", 3 shows "...",
     * then the count reaches 4, resets to 1, and the next tick 400 ms later shows "." again.
     */
    private Runnable loadingDotsRunnable = new Runnable() {
        @Override
        public void run() {
            // Stops the cycle for good once the activity is destroyed, because no further
            // postDelayed happens.
            if (isActivityDestroyed()) {
                return;
            }
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < loadingDotCount; i++) {
                builder.append(".");
            }
            if (mTvFuncLoading != null) {
                mTvFuncLoading.setText(builder.toString());
            }
            loadingDotCount++;
            if (loadingDotCount > 3) {
                loadingDotCount = 1;
            }
            BaseApp.postDelayed(loadingDotsRunnable, 400L);
        }
    };

    /**
     * Sets up the list once with a vertical layout manager, a group divider drawable and a
     * header-capable adapter. The real items come later from initTrashList.
     */
    private void initRecyclerView() {
        layoutManager = new LinearLayoutManager(this);
        trashRecyclerView.setLayoutManager(layoutManager);
        HFNestedAdapterDivider itemNestedAdapterDivider = new HFNestedAdapterDivider(this, DividerItemDecoration.VERTICAL);
        itemNestedAdapterDivider.setDrawable(getDrawableById(R.drawable.h_divider_between_group));
        trashRecyclerView.addItemDecoration(itemNestedAdapterDivider);

        recyclerAdapter = new HFRecyclerAdapter();
        // Android throws when a view that still has a parent is added elsewhere, so the top info
        // block is detached from the root layout before it becomes the adapter header.
        mLayoutMain.removeView(mLayoutTopInfo);
        recyclerAdapter.addHeader(mLayoutTopInfo);
        trashRecyclerView.setAdapter(recyclerAdapter);
    }

    /**
     * Sets the "flag_native_ad_clean" preference to true unless the "none_recommend_v1" preference
     * is already true. Nothing is written otherwise.
     */
    private void updateNativeAdFlag() {
        if (!SPHelper.getInstance().getBoolean("none_recommend_v1", false)) {
            SPHelper.getInstance().putBoolean("flag_native_ad_clean", true);
        }
    }

    /**
     * Called from setScanState on STATE_FINISH to fill the list with the presenter's groups. It
     * returns early if the RecyclerView is not bound.
     */
    private void initTrashList() {
        if ( trashRecyclerView == null) {
            return;
        }

        // 重新更新头部
        trashRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Example: header 600 px and bar 120 px give a threshold of 480. The inline bar
                // stays visible until the first item has scrolled more than 480 px up.
                scrollThreshold = lyTopHead.getHeight() - tvChooseSize.getHeight();

                // Swaps between the inline selected-size bar and the floating copy pinned at the
                // top, so exactly one of them shows the size.
                trashRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        if (scrollThreshold <= 0) {
                            return;
                        }
                        //判断不能滚动的情况下也滚动显示悬浮头部
                        if (layoutManager.findFirstVisibleItemPosition() == 0) {
                            //得到第一个可见的ItemView
                            View firstItemView = layoutManager.findViewByPosition(0);
                            // Example with threshold 480: item 0 at top -300 keeps the inline bar,
                            // and at top -500 falls through to show the floating bar. Any first
                            // visible position other than 0 also shows the floating bar.
                            if (firstItemView != null && Math.abs(firstItemView.getTop()) < scrollThreshold) {
                                if (mTvChooseSizeFloat.getVisibility() != View.GONE) {
                                    mTvChooseSizeFloat.setVisibility(View.GONE);
                                    tvChooseSize.setVisibility(View.VISIBLE);
                                }
                                return;
                            }
                        }
                        if (mTvChooseSizeFloat.getVisibility() != View.VISIBLE) {
                            mTvChooseSizeFloat.setVisibility(View.VISIBLE);
                            // The inline bar is set INVISIBLE rather than GONE, so the header
                            // keeps its height while the floating copy is shown.
                            tvChooseSize.setVisibility(View.INVISIBLE);
                        }
                    }
                });

                // Removing itself keeps the threshold and the scroll listener from being set again
                // on every later layout pass.
                trashRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // The adapter shares the presenter's group list. Group and child check changes go straight
        // to the presenter, which recomputes the selection and calls updateSelectedSize.
        expandAdapter = new TrashCleanExpandAdapter();
        expandAdapter.setData(presenter.getGroups());
        expandAdapter.setOnGroupCheckedListener((position, allChecked, trashParent) -> {
            presenter.onGroupChecked(position, allChecked, trashParent);
        });
        expandAdapter.setOnChildCheckedListener((groupPosition, childPosition, allChecked, trashGroup, trahsChild) -> {
            presenter.onChildChecked(groupPosition, childPosition, allChecked, trashGroup, trahsChild);
        });
        recyclerAdapter.setInnerAdapter(expandAdapter);

        // All groups are expanded before the layout animation is scheduled, so the children are
        // present when the items animate in.
        expandAdapter.expandAllGroups();

        startListAnimation();
    }

    /**
     * Loads the slide-in layout animation and refreshes the adapter so the rows rebind, then
     * schedules the animation on the next layout.
     */
    private void startListAnimation() {
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getApplicationContext(), R.anim.layout_animation_from_right);
        trashRecyclerView.setLayoutAnimation(controller);
        trashRecyclerView.getAdapter().notifyDataSetChanged();
        ViewParent parent = mLayoutTopInfo.getParent();
        // When the header sits inside an HFFrameLayout, setCanAniamte(false) is called on it
        // before the list animation is scheduled.
        if (parent instanceof HFFrameLayout) {
            HFFrameLayout hfFrameLayout = (HFFrameLayout) parent;
            hfFrameLayout.setCanAniamte(false);
        }
        trashRecyclerView.scheduleLayoutAnimation();

        headHeight = this.lyTopHead.getMeasuredHeight();
        L.logDebug("headHeight = " + headHeight);
    }

    /**
     * Back-press handler whose choice depends on the presenter state. While scanning, cancel stops
     * the scan and leaves. After scanning, confirm starts cleaning through onCleanClick and cancel
     * leaves. In any other state the screen closes without a dialog.
     */
    private void showExitDialog() {
        if (presenter.getState() == TrashPresenter.STATE_SCANNING) {
            exitDialog = new TrashExitDialog();
            exitDialog.setConfirmListener(v -> {
            });
            exitDialog.setBackListener(v -> {
            });
            exitDialog.setContent(getString(R.string.Cpu_analyze_txt1));
            exitDialog.setConfirmText(getString(R.string.Cpu_analyze_txt2));
            exitDialog.setCancelText(getString(R.string.Battery_analyze_txt6));
            exitDialog.setCancelListener(v -> {
                // Pairs with the allowScan call in onResume before the screen is left mid-scan.
                CleanUtils.getInstance().stopScan();
                finish();
            });
            exitDialog.showIn(getSupportFragmentManager());
        } else if (presenter.getState() == TrashPresenter.STATE_FINISH) {
            exitDialog = new TrashExitDialog();
            exitDialog.setConfirmListener(v -> {
                if (presenter != null) {
                    presenter.onCleanClick();
                }
            });
            exitDialog.setBackListener(v -> {
            });
            exitDialog.setContent(getString(R.string.InterruptCleanCheckContent));
            exitDialog.setConfirmText(getString(R.string.WhatsAppCleaning_Result_ButtonCleaning));
            exitDialog.setCancelText(getString(R.string.InterruptClean));
            exitDialog.setCancelListener(v -> {
                finish();
            });
            exitDialog.showIn(getSupportFragmentManager());
        } else {
            finish();
        }
    }

    /**
     * Kept in a field so onScanFinish can dismiss a dialog opened during scanning once the scan
     * completes.
     */
    private TrashExitDialog exitDialog = null;

    @Override
    protected void initOthers(Bundle savedInstanceState) {
        setDefaultStatusBarColor();
        titleBar.setSubPageTitle(R.string.Home_JunkFiles);
        initRecyclerView();
    }

    /**
     * Uses the two-argument-free Resources.getDrawable(int), which does not apply the activity
     * theme.
     */
    private Drawable getDrawableById(int id) {
        return getResources().getDrawable(id);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    protected void initData() {
        AppThreadPoolExecutor.prepare();
        EventBus.getDefault().post(new CloseALLTrashResult());
        readFromIntent(getIntent());
        UpEventUtil.uploadEvent("KF_Sum_Clean", this);
        CoreEvents.reportCoreFunction("Clean");
        // Three paths. If the global manager holds a result that needs no scan and its total is
        // above 0, it plays the short animation and reports onScanFinished(true). Otherwise, if
        // the last clean is under 300000 ms (5 minutes) old, for example 120000 ms ago, it
        // animates and reports onScanFinished(false). Otherwise it runs a real scan.
        if (!TrashCleanGlobalManager.getInstance().needsScan() && TrashCleanGlobalManager.getInstance().getTotalSize() > 0L) {
            mClean3SecondScanView.setVisibility(View.VISIBLE);
            mClean3SecondScanView.startScan();
            presenter.onScanFinished(true);

        } else if (System.currentTimeMillis() - SPHelper.getInstance().getLong("last_clean_trash_time", 0L)
                < 300000L) {
            mClean3SecondScanView.setVisibility(View.VISIBLE);
            mClean3SecondScanView.startScan();
            presenter.onScanFinished(false);
        } else {
            mClean3SecondScanView.setVisibility(View.GONE);
            presenter.startScan();
        }
        updateNativeAdFlag();
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initView() {
        presenter = new TrashPresenter(getApplication(), this);
    }

    @Override
    public void finish() {
        super.finish();
        if (trashSizeSubscription != null) {
            trashSizeSubscription.dispose();
            trashSizeSubscription = null;
        }
        BaseApp.getMainHandler().removeCallbacks(loadingDotsRunnable);
        mClean3SecondScanView.stopAnimations();
        presenter.stop();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_trash_layout;
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readFromIntent(intent);
    }

    @Override
    public void onPause() {
        // emitState(false) runs before super.onPause(), while onResume emits true only after
        // super.onResume(), so the presenter sees the screen as active only between those two
        // points.
        presenter.emitState(false);
        super.onPause();
    }

    @Override
    protected void onResume() {
        RxBus.getInstance().observe(ScanningCommand.class).onBackpressureBuffer().compose(bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(scanningCommand -> {
            if (mScanPath != null) {
                // Shows the scanning label followed by the path carried in each ScanningCommand.
                // Errors are only logged.
                mScanPath.setText(getString(R.string.JunkFiles_Scanning) + scanningCommand.getPath());
            }
        }, throwable -> {
            L.logDebug("ScanningCommand err " + throwable.getMessage());
        });

        // Only commands whose getDeepScan() is true refresh the header, and the size shown is read
        // from presenter.getTotalSize() rather than from the command itself.
        trashSizeSubscription = RxBus.getInstance().observe(TrashSizeCommand.class).onBackpressureBuffer().compose(bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TrashSizeCommand>() {
                    @Override
                    public void accept(TrashSizeCommand trashSizeCommand) {
                        if (presenter != null && trashSizeCommand != null && trashSizeCommand.getDeepScan() && trashSizeView != null) {
                            StorageSize trashSize = StorageUtil.convertStorageSize(presenter.getTotalSize());
                            trashSizeView.setText(CleanUnitUtil.formatStorageSize(trashSize));
                            trashSizeType.setText(trashSize.unit);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        L.logDebug(throwable.getMessage());
                    }
                });
        super.onResume();
        presenter.emitState(true);
        // Runs after super.onResume() and emitState(true), so scanning is re-enabled on every
        // return to the screen.
        CleanUtils.getInstance().allowScan();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onScanFinish(long scanTime, int currentState, StorageSize trashSize, StorageSize selectedSize) {
        if (isActivityDestroyed()) {
            return;
        }
        scanFinished = true;
        // A dialog opened while scanning offers choices that no longer apply, so it is closed.
        // dismissAllowingStateLoss avoids an exception if state was already saved.
        if (exitDialog != null && exitDialog.isVisible()) {
            exitDialog.dismissAllowingStateLoss();
        }
        if (mClean3SecondScanView != null) {
            mClean3SecondScanView.setVisibility(View.GONE);
        }
        L.logDebug("scanFinish trashSize.value = " + trashSize.value);

        if (mLayoutFunc != null) {
            // Marks the button selected only when the total trash value is exactly 0.0.
            mLayoutFunc.setSelected(trashSize.value == 0.0);
        }
        if (trashSizeView != null) {
            trashSizeView.setText(CleanUnitUtil.formatStorageSize(trashSize));
        }
        if (trashSizeType != null) {
            trashSizeType.setText(trashSize.unit);
        }
        if (funcButton != null) {
            funcButton.setText(String.format(Locale.ENGLISH, "%s%s%s", getString(R.string.JunkFiles_ResultButtonJunkFiles),
                    " " + CleanUnitUtil.formatStorageSize(selectedSize), selectedSize.unit));
        }
        String formatChooseSize = String.format(Locale.ENGLISH, "%s%s%s", getString(R.string.JunkFiles_ResultSelected),
                " " + CleanUnitUtil.formatStorageSize(selectedSize), selectedSize.unit);
        if (tvChooseSize != null) {
            tvChooseSize.setText(formatChooseSize);
        }
        if (mTvChooseSizeFloat != null) {
            mTvChooseSizeFloat.setText(formatChooseSize);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        String permission = perms.get(0);
        if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE) ||
                permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            presenter.reportStoragePermission();
        }
        presenter.startScan();
    }

    @Override
    public void requestPermission() {
        PermissionsHelper.requestPermissions(this, this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void showScanInterstitial() {
        runOnResume(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                AdHelper.INSTANCE.showInsertAd(TrashListActivity.this, "Clean_Scan_Insert");
                return null;
            }
        });
    }

    /**
     * Called from initData and onNewIntent. It skips the presenter while it has not been created,
     * and fromSource still keeps the value.
     */
    private void readFromIntent(Intent intent) {
        fromSource = intent.getIntExtra("extra_from", -1);
        if (presenter != null) {
            presenter.setSourceType(fromSource);
        }
    }

    @OnClick(R.id.layout_func)
    public void onClick(View v) {
        if (CommonUtil.isFastDoubleClick()) {
            return;
        }
        int viewId = v.getId();
        if (viewId == R.id.layout_func) {
            presenter.onCleanClick();
        }
    }

    @Override
    public void onCleanSizeChecked(long size) {
        // 先查询当前选中是否可以清，如果当前0，则需要刷新提示去查看结果动画
        runOnResume(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                if (size == 0L) {
                    TrashCleanGlobalManager.getInstance().setGlobalTrash(null);
                    IntentUtil.openTrashCleanResult(TrashListActivity.this, fromSource, 0L);
                    AdHelper.INSTANCE.showInsertAd(TrashListActivity.this, "Clean_Scan_Insert");
                    finish();
                }
                return null;
            }
        });
    }

    @Override
    public void setScanState(int state) {
        if (isActivityDestroyed()) {
            return;
        }
        // Without permission the button shows the permission-request text and stays clickable, so
        // a tap still reaches onCleanClick. All spinners are hidden.
        if (state == TrashPresenter.STATE_INIT) {
            if (lyScanItemList != null) {
                lyScanItemList.setVisibility(View.VISIBLE);
            }
            if (permissionDesc != null) {
                permissionDesc.setVisibility(View.VISIBLE);
            }
            if (permissionIcon != null) {
                permissionIcon.setVisibility(View.VISIBLE);
            }
            if (lyTrashSize != null) {
                lyTrashSize.setVisibility(View.GONE);
            }
            if (mScanPath != null) {
                mScanPath.setVisibility(View.GONE);
            }

            // Passing true always selects the base gradient, whatever the total size is.
            updateHeaderColor(true);

            if (funcButton != null) {
                funcButton.setText(getString(R.string.JunkFiles_PermissionApplication));
            }

            if (tvPermissionHint != null) {
                tvPermissionHint.setVisibility(View.VISIBLE);
            }
            if (trashDiscoverStr != null) {
                trashDiscoverStr.setVisibility(View.GONE);
            }

            if (mScanCacheLoading != null) {
                mScanCacheLoading.setVisibility(View.GONE);
            }
            if (mScanUninstallLoading != null) {
                mScanUninstallLoading.setVisibility(View.GONE);
            }
            if (mScanAdLoading != null) {
                mScanAdLoading.setVisibility(View.GONE);
            }
            if (mScanApkLoading != null) {
                mScanApkLoading.setVisibility(View.GONE);
            }
            if (mScanRamLoading != null) {
                mScanRamLoading.setVisibility(View.GONE);
            }
            if (mScanLargeFilesLoading != null) {
                mScanLargeFilesLoading.setVisibility(View.GONE);
            }
            if (mLayoutFunc != null) {
                mLayoutFunc.setClickable(true);
            }

            if (tvChooseSize != null) {
                tvChooseSize.setVisibility(View.INVISIBLE);
            }

        } else if (state == TrashPresenter.STATE_SCANNING) {
            if (lyScanItemList != null) {
                lyScanItemList.setVisibility(View.VISIBLE);
            }
            if (permissionDesc != null) {
                permissionDesc.setVisibility(View.GONE);
            }
            if (permissionIcon != null) {
                permissionIcon.setVisibility(View.GONE);
            }
            if (lyTrashSize != null) {
                lyTrashSize.setVisibility(View.VISIBLE);
            }

            if (mScanPath != null) {
                mScanPath.setVisibility(View.VISIBLE);
            }

            if (tvPermissionHint != null) {
                tvPermissionHint.setVisibility(View.GONE);
            }
            if (trashDiscoverStr != null) {
                trashDiscoverStr.setVisibility(View.GONE);
            }

            updateHeaderColor(true);

            if (funcButton != null) {
                funcButton.setText(getString(R.string.JunkFiles_ButtonScanning));
            }
            if (mTvFuncLoading != null) {
                mTvFuncLoading.setVisibility(View.VISIBLE);
            }

            BaseApp.getMainHandler().post(loadingDotsRunnable);
            if (mLayoutFunc != null) {
                mLayoutFunc.setClickable(false);
            }
            if (mScanCacheLoading != null) {
                mScanCacheLoading.setVisibility(View.VISIBLE);
            }
            if (mScanUninstallLoading != null) {
                mScanUninstallLoading.setVisibility(View.VISIBLE);
            }
            if (mScanAdLoading != null) {
                mScanAdLoading.setVisibility(View.VISIBLE);
            }
            if (mScanApkLoading != null) {
                mScanApkLoading.setVisibility(View.VISIBLE);
            }
            if (mScanRamLoading != null) {
                mScanRamLoading.setVisibility(View.VISIBLE);
            }
            if (mScanLargeFilesLoading != null) {
                mScanLargeFilesLoading.setVisibility(View.VISIBLE);
            }

            if (tvChooseSize != null) {
                tvChooseSize.setVisibility(View.INVISIBLE);
            }
        } else if (state == TrashPresenter.STATE_FINISH) {
            if (mTvFuncLoading != null) {
                mTvFuncLoading.setVisibility(View.GONE);
            }
            BaseApp.getMainHandler().removeCallbacks(loadingDotsRunnable);
            if (mLayoutFunc != null) {
                mLayoutFunc.setClickable(true);
            }
            if (lyScanItemList != null) {
                lyScanItemList.setVisibility(View.GONE);
            }
            if (permissionDesc != null) {
                permissionDesc.setVisibility(View.GONE);
            }
            if (permissionIcon != null) {
                permissionIcon.setVisibility(View.GONE);
            }
            if (lyTrashSize != null) {
                lyTrashSize.setVisibility(View.VISIBLE);
            }
            if (mScanPath != null) {
                mScanPath.setVisibility(View.GONE);
            }
            if (tvPermissionHint != null) {
                tvPermissionHint.setVisibility(View.GONE);
            }
            if (trashDiscoverStr != null) {
                trashDiscoverStr.setVisibility(View.VISIBLE);
            }
            if (tvChooseSize != null) {
                tvChooseSize.setVisibility(View.VISIBLE);
            }

            // 初始化
            initTrashList();

            // 状态栏变化
            updateHeaderColor(false);
        }

    }

    /**
     * The tier comes from presenter.totalSize. At or below 1073741824 (1 GiB) the header gets the
     * gradient_blue_start color and gradient_blue drawable. Above 2147483648 (2 GiB) it gets the
     * red tier, and anything between gets the yellow tier. Example: 1610612736 bytes (1.5 GiB)
     * passes neither bound and goes yellow.
     */
    private void updateHeaderColor(boolean isScanning) {
        if (isScanning || (presenter != null && presenter.totalSize <= 1024 * 1024 * 1024)) {
            if (titleBar != null) {
                titleBar.setBackgroundColorResource(getResources().getColor(R.color.gradient_blue_start));
            }
            if (statusBarView != null) {
                statusBarView.setBackgroundColor(getResources().getColor(R.color.gradient_blue_start));
            }
            if (lyTopHead != null) {
                lyTopHead.setBackgroundResource(R.drawable.gradient_blue);
            }
        } else {

            int topOringinColor = Color.rgb(7, 87, 212);
            int bottomOringinNormalColor = Color.rgb(255, 144, 0);
            int bottomOringinUrgentColor = Color.rgb(236, 50, 75);

            // The trailing L makes the 2 GiB bound a long product, 2147483648, which would not fit
            // in an int.
            if (presenter.totalSize > 2 * 1024 * 1024 * 1024L) {
                if (titleBar != null) {
                    titleBar.setBackgroundColorResource(getResources().getColor(R.color.gradient_red_start));
                }
                if (statusBarView != null) {
                    statusBarView.setBackgroundColor(getResources().getColor(R.color.gradient_red_start));
                }

                if (lyTopHead != null) {
                    // The header background animates from a fixed start color to the tier color
                    // over 500 ms, and onAnimationEnd then replaces the flat color with the tier's
                    // gradient drawable.
                    colorAnimator = ObjectAnimator.ofInt(lyTopHead, "backgroundColor", topOringinColor, bottomOringinUrgentColor);
                }
                if (mTvChooseSizeFloat != null) {
                    mTvChooseSizeFloat.setBackgroundResource(R.color.trash_list_float_red);
                }
            } else {
                if (titleBar != null) {
                    titleBar.setBackgroundColorResource(getResources().getColor(R.color.gradient_yellow_start));
                }
                if (statusBarView != null) {
                    statusBarView.setBackgroundColor(getResources().getColor(R.color.gradient_yellow_start));
                }

                if (lyTopHead != null) {
                    colorAnimator = ObjectAnimator.ofInt(lyTopHead, "backgroundColor", topOringinColor, bottomOringinNormalColor);
                }

                if (mTvChooseSizeFloat != null) {
                    mTvChooseSizeFloat.setBackgroundResource(R.color.trash_list_float_orange);
                }
            }
            if (colorAnimator == null) {
                return;
            }
            colorAnimator.setDuration(500L);
            // ArgbEvaluator interpolates each color channel separately. Plain int interpolation of
            // the packed value would pass through unrelated colors.
            colorAnimator.setEvaluator(new ArgbEvaluator());
            colorAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The gradient is skipped when the activity is finishing or the header view is
                    // missing, in which case it is logged.
                    if (TrashListActivity.this.isFinishing()) {
                        return;
                    }
                    if (lyTopHead == null) {
                        LogUtil.Companion.logDebug(className, "lyTopHead为空");
                        return;
                    }
                    // The end-of-animation check uses >= 2 GiB while the tier choice above uses >
                    // 2 GiB, so the two agree for every size except exactly 2147483648.
                    if (presenter != null && presenter.totalSize >= 2L * 1024 * 1024 * 1024) {
                        lyTopHead.setBackgroundResource(R.drawable.gradient_red);
                    } else {
                        lyTopHead.setBackgroundResource(R.drawable.gradient_yellow);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            colorAnimator.start();
        }
    }

    @Override
    public void updateSelectedSize(int groupPos, int childPos, String toastSize) {
        if (toastSize.equals("0B")) {
            mLayoutFunc.setBackground(getResources().getDrawable(R.drawable.bg_button_clean_disable));
        } else {
            mLayoutFunc.setBackground(getResources().getDrawable(R.drawable.bg_button_clean));
        }

        funcButton.setText(String.format(Locale.ENGLISH, "%s%s%s", " ", getString(R.string.JunkFiles_ResultButtonJunkFiles), toastSize));
        String formatChooseSize = String.format(Locale.ENGLISH, "%s%s", getString(R.string.JunkFiles_ResultSelected), " " + toastSize);
        tvChooseSize.setText(formatChooseSize);
        mTvChooseSizeFloat.setText(formatChooseSize);

        // The group refresh is posted to the main handler, so it runs after this call returns
        // rather than inside it.
        BaseApp.getMainHandler().post(() -> expandAdapter.notifyGroupChanged(groupPos));
    }

    @Override
    public void finishCacheScan() {
        if (mScanCacheLoading != null) {
            mScanCacheLoading.setVisibility(View.GONE);
        }
        if (mScanCacheCompleted != null) {
            mScanCacheCompleted.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void finishUninstallScan() {
        if (mScanUninstallLoading != null) {
            mScanUninstallLoading.setVisibility(View.GONE);
        }
        if (mScanUninstallCompleted != null) {
            mScanUninstallCompleted.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void finishRamScan() {
        if (mScanRamLoading != null) {
            mScanRamLoading.setVisibility(View.GONE);
        }
        if (mScanRamCompleted != null) {
            mScanRamCompleted.setVisibility(View.VISIBLE);
        }
        if (mItemRam != null) {
            mItemRam.setVisibility(View.GONE);
        }
    }

    @Override
    public void finishAdScan() {
        if (mScanAdLoading != null) {
            mScanAdLoading.setVisibility(View.GONE);
        }
        if (mScanAdCompleted != null) {
            mScanAdCompleted.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void finishApkScan() {
        if (mScanApkLoading != null) {
            mScanApkLoading.setVisibility(View.GONE);
        }
        if (mScanApkCompleted != null) {
            mScanApkCompleted.setVisibility(View.VISIBLE);
        }
    }
}
