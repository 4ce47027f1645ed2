/*
 * Runs a large-file scan, shows the found files grouped by type in an expandable list under a size
 * header, and deletes the files the user checks. Lifecycle hooks create a LargeFileCleanPresenter
 * and start its scan. The presenter reports back through updateProgress, showScanResult,
 * updateTrashSize and updateCleanButton, while check events and clean-button taps flow from the
 * adapter and button to the presenter. The presenter owns the groups and the selection totals, and
 * the activity only renders them. A back press during a scan goes through a confirmation dialog,
 * which cancels the scan before closing.
 */
package com.cylerix.android.keepclean.ui.largefile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cylerix.android.keepclean.ui.base.BaseActivity;
import com.cylerix.android.keepclean.util.CleanUnitUtil;
import com.cylerix.android.keepfile.R;
import com.syvitia.libs.statistics.CoreEvents;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.RxBus;
import com.pelrivik.android.base.common.dialog.CommonDialog;
import com.pelrivik.android.base.coustom.view.adapter.expandable.HFNestedAdapterDivider;
import com.pelrivik.android.base.coustom.view.recycler.HFRecyclerAdapter;
import com.pelrivik.android.base.utils.SPHelper;
import com.pelrivik.android.base.utils.StorageUtil;
import com.pelrivik.android.base.utils.model.StorageSize;
import com.pelrivik.android.keepfile.ad.AdHelper;
import com.pelrivik.android.statistics.UpEventUtil;

/**
 * 大文件清理 Activity
 * 
 */
public class LargeFileCleanActivity extends BaseActivity implements LargeFileCleanContract.View {

    
    @BindView(R.id.scan_view)
    LargeFileScanView mScanView;
    
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    
    @BindView(R.id.btn_clean)
    Button mBtnClean;
    @BindView(R.id.layout_content)
    View mLayoutContent;
    @BindView(R.id.layout_empty)
    View mLayoutEmpty;

    /**
     * Created in initView and used by nearly every callback; the calls made before it could exist
     * are guarded by null checks.
     */
    private LargeFileCleanContract.Presenter presenter;
    private HFRecyclerAdapter recyclerAdapter;
    /**
     * Built anew in showScanResult each time a result arrives and null until then, which is why
     * updateTrashSize checks it before redrawing.
     */
    private LargeFileCleanExpandAdapter expandAdapter;
    /**
     * Number and unit labels inside the list header that initOthers inflates; updateTrashSize
     * fills them.
     */
    private TextView trashSizeView;
    private TextView trashSizeTypeView;
    /**
     * Created lazily on the first back press during a scan and reused after that; it is dismissed
     * when the scan ends, when results arrive or when the activity stops after destruction.
     */
    private CommonDialog confirmDialog = null;
    /**
     * Set when initData starts the scan, so the loading time that showScanResult uploads also
     * covers the presenter's minimum display delay.
     */
    private long startTime;

    /**
     * Only an active scan needs confirmation. The confirm action cancels the presenter's scan and
     * releases the scan animation before finishing, so onScanFinished sees the cancelled flag and
     * pushes no result to a closed screen.
     */
    private void exitWithConfirm() {
        if (presenter != null && presenter.isScanning()) {
            if (confirmDialog == null) {
                confirmDialog = new CommonDialog(getString(R.string.InterruptScanCheckContent),
                        getString(R.string.InterruptScan), view -> {
                    if (presenter != null) {
                        presenter.cancelScan();
                    }
                    if (mScanView != null) {
                        mScanView.releaseAnimation();
                    }
                    finish();
                }, true);
            }
            confirmDialog.show(getSupportFragmentManager(), "");
        } else {
            finish();
        }
    }

    @Override
    protected void initData() {
        // Captured just before startScan so the elapsed time measured in showScanResult spans the
        // whole scan.
        startTime = System.currentTimeMillis();
        if (presenter != null) {
            presenter.startScan();
        }
    }

    @Override
    protected void initListeners() {
        if (mScanView != null) {
            // Registering even an empty listener makes the scan view clickable, so it consumes
            // taps instead of letting them reach views beneath it.
            mScanView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    @Override
    protected void initView() {
        // The presenter receives this activity both as its Context and as its view. It must exist
        // before initData calls startScan, because the null check there would otherwise skip the
        // scan.
        presenter = new LargeFileCleanPresenter(this, this);
    }

    @Override
    protected void initOthers(Bundle savedInstanceState) {
        reportEvent("KF_Sum_Bigfile");
        CoreEvents.reportCoreFunction("Bigfile");
        // Clears a first-visit flag kept in shared preferences under this key.
        SPHelper.getInstance().putBoolean("is_first_to_largefile_clean", false);

        setStatusBarColor(R.color.anim_blue);
        titleBar.setBackgroundColorResource(ContextCompat.getColor(this, R.color.anim_blue));
        titleBar.setSubPageTitle(R.string.Largefile_title);

        ((TextView)mLayoutEmpty.findViewById(R.id.tv_empty)).setText(R.string.PictureCleanup_None);

        LargeLinearLayoutManager linearLayoutManager = new LargeLinearLayoutManager(this);
        //设置layoutManager
        mRecyclerView.setLayoutManager(linearLayoutManager);

        HFNestedAdapterDivider divider = new HFNestedAdapterDivider(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(getResources().getDrawable(R.drawable.h_divider_between_group));
        mRecyclerView.addItemDecoration(divider);

        recyclerAdapter = new HFRecyclerAdapter();

        // Inflated against the RecyclerView without attaching, so it gets list layout params; the
        // header holds the total-size labels.
        View headerView = LayoutInflater.from(this).inflate(R.layout.layout_large_file_clean_top_info, mRecyclerView, false);
        trashSizeView = (TextView) headerView.findViewById(R.id.trash_size);
        trashSizeTypeView = (TextView) headerView.findViewById(R.id.trash_size_type);

        // The header is registered before any data exists. The wrapper adapter is set now, and
        // showScanResult plugs in the expandable adapter later.
        recyclerAdapter.addHeader(headerView);
        //设置adapter
        mRecyclerView.setAdapter(recyclerAdapter);
    }


    @Override
    public void updateCleanButton(long sizeSelected) {
        // Converts bytes into a value and a unit. The button label becomes the clean text followed
        // by the formatted size and unit inside full-width parentheses.
        StorageSize storageSize = StorageUtil.convertStorageSize(sizeSelected);
        if (mBtnClean != null) {
            mBtnClean.setText(String.format("%s（%s）", getString(R.string.Home_Ball_ButtonClean), CleanUnitUtil.formatStorageSize(storageSize) + storageSize.unit));
        }
        
        // A zero selection disables the button twice over: it becomes unclickable and switches to
        // the disabled background. Any positive size restores both.
        if (sizeSelected > 0) {
            if (mBtnClean != null) {
                mBtnClean.setClickable(true);
            }
            if (mBtnClean != null) {
                mBtnClean.setBackgroundResource(R.drawable.bg_button_clean);
            }
        } else {
            if (mBtnClean != null) {
                mBtnClean.setClickable(false);
            }
            if (mBtnClean != null) {
                mBtnClean.setBackground(getResources().getDrawable(R.drawable.bg_button_clean_disable));
            }
        }
    }

    @OnClick(R.id.btn_clean)
    void onCleanClick() {
        // Once the user has opted out of reminders under this preference key, deletion starts
        // directly. Otherwise the confirm dialog runs the same deleteSelected on confirm.
        if (SPHelper.getInstance().getBoolean("large_file_delete_no_longer_remind", false)) {
            if (presenter != null) {
                presenter.deleteSelected();
            }
        } else {
            LargeFileDeleteConfirmDialog largeFileDeleteConfirmDialog = new LargeFileDeleteConfirmDialog(this, view -> {
                presenter.deleteSelected();
            });
            largeFileDeleteConfirmDialog.show();
        }
    }
    
    @Override
    public void onBackPressed() {
        exitWithConfirm();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Notifies RxBus subscribers that this screen has closed, whether or not the scan
        // completed.
        RxBus.getInstance().post(new LargeImageCompleteEvent());
    }

    @Override
    public void onPause() {
        super.onPause();
        // The animation is paused while the screen is hidden and restarted in onResume, so it only
        // plays while the screen is visible.
        if (mScanView != null) {
            mScanView.pauseAnimation();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mScanView != null) {
            mScanView.startAnimation();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleanup runs only when the activity is already flagged as destroyed; an ordinary stop
        // keeps the dialog and the animation. Anything thrown while dismissing or releasing is
        // caught and printed.
        if (!isActivityDestroyed()) {
            return;
        }
        try {
            if (confirmDialog != null && confirmDialog.isVisible()) {
                confirmDialog.dismissAllowingStateLoss();
            }
            if (mScanView != null) {
                mScanView.releaseAnimation();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 更新扫描进度
     *
     * @param percent 0-100
     */
    @Override
    public void updateProgress(float percent) {
        // Values below 100 are ignored. Only completion triggers the end animation, and the block
        // inside runs when that animation calls back.
        if (percent >= 100) {
            if (mScanView != null) {
                mScanView.end(() -> {
                    // The animation callback can arrive after the screen is gone, so it returns
                    // without touching any views.
                    if (isActivityDestroyed()) {
                        return null;
                    }
                    if (statusBarView != null) {
                        // The status bar and title bar switch from the scanning color set in
                        // initOthers to the result color.
                        statusBarView.setBackgroundColor(ContextCompat.getColor(LargeFileCleanActivity.this, R.color.gradient_blue_start));
                    }
                    if (titleBar != null) {
                        titleBar.setBackgroundColorResource(ContextCompat.getColor(LargeFileCleanActivity.this, R.color.gradient_blue_start));
                    }
                    try {
                        // Closes a back-press confirmation still open when the scan ended;
                        // anything thrown is caught, so the ad below still runs.
                        confirmDialog.dismissAllowingStateLoss();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    // Shows an interstitial ad under this placement key once the scan animation
                    // has finished.
                    AdHelper.INSTANCE.showInsertAd(this, "Bigfile_Scan_Insert");
                    return null;
                });
            }
        }
    }

    /**
     * 实际展示扫描结果
     *
     * @param totalSize 文件总大小（byte）
     * @param selectedSize 默认选中的文件总大小（byte）
     */
    @Override
    public void showScanResult(long totalSize, long selectedSize) {
        // A confirmation that is still showing no longer applies once results exist.
        if (confirmDialog != null && confirmDialog.isVisible()) {
            confirmDialog.dismissAllowingStateLoss();
        }

        UpEventUtil.uploadLoadingTime(System.currentTimeMillis() - startTime,"timeconsuming_clean_bigfile");
        // Passing false marks this as the first display, so a zero total shows the empty layout
        // instead of the list.
        updateTrashSize(totalSize, false);
        updateCleanButton(selectedSize);

        // The adapter holds the presenter's own group list, so the changes the presenter makes to
        // groups and children are what later notify calls redraw.
        expandAdapter = new LargeFileCleanExpandAdapter();
        expandAdapter.setData(presenter.getGroups());


        // The presenter updates the selection totals first. The redraw of that group is posted to
        // the main handler, so it runs after the current check callback returns, and it is skipped
        // if the activity is finishing.
        expandAdapter.setGroupCheckListener((position, selected, dataGroup) -> {
            presenter.onGroupChecked(position, selected, dataGroup);
            BaseApp.getMainHandler().post(() -> {
                if (isFinishing()) {
                    return;
                }
                expandAdapter.notifyGroupChanged(position);
            });
        });

        // A child toggle changes its parent's status, so the whole group is refreshed, again
        // deferred in the same way.
        expandAdapter.setChildCheckListener((groupPosition, childPosition, selected, dataGroup, dataChild) -> {
            presenter.onChildChecked(groupPosition, childPosition, selected, dataGroup, dataChild);
            BaseApp.getMainHandler().post(() -> {
                if (isFinishing()) {
                    return;
                }
                expandAdapter.notifyGroupChanged(groupPosition);
            });
        });
        
        if (recyclerAdapter != null) {
            recyclerAdapter.setInnerAdapter(expandAdapter);
        }

        expandAdapter.notifyDataSetChanged();
    }

    /**
     * Persists the latest total, then updates the header. When isUpData is true, the call follows
     * a deletion: if nothing remains the screen closes, otherwise the list is redrawn on a later
     * main-loop pass. When it is false, this is the first display, and it only switches between
     * the empty and content layouts.
     */
    @Override
    public void updateTrashSize(long trashSize, boolean isUpData) {
        SPHelper.getInstance().putLong("large_file_size", trashSize);
        final StorageSize totalStorage = StorageUtil.convertStorageSize(trashSize);
        if (trashSizeView != null) {
            trashSizeView.setText(CleanUnitUtil.formatStorageSize(totalStorage));
        }
        if (trashSizeTypeView != null) {
            trashSizeTypeView.setText(totalStorage.unit);
        }
        if (isUpData) {
            if (trashSize <= 0) {
                finish();
            } else {
                BaseApp.getMainHandler().post(() -> {
                    if (isFinishing()) {
                        return;
                    }
                    if (expandAdapter != null) {
                        expandAdapter.notifyDataSetChanged();
                    }
                });
            }
        } else {
            if (trashSize <= 0) {
                if (mLayoutEmpty != null) {
                    mLayoutEmpty.setVisibility(View.VISIBLE);
                }
                if (mLayoutContent != null) {
                    mLayoutContent.setVisibility(View.GONE);
                }
            } else {
                if (mLayoutEmpty != null) {
                    mLayoutEmpty.setVisibility(View.GONE);
                }
                if (mLayoutContent != null) {
                    mLayoutContent.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public BaseActivity getActivity() {
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_large_file_clean;
    }


    /**
     * Marker event posted on RxBus from onDestroy; it carries no data.
     */
    public static class LargeImageCompleteEvent {

    }
}
