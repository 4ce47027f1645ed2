/*
 * Shows the installed non-system apps in a selectable list and uninstalls the chosen ones one at a
 * time. On resume the fragment checks the usage-access permission. If it is missing, a dialog asks
 * for it; otherwise a single scan starts in AppManagePresenter, which calls back onAppsLoaded and
 * onAppSizeUpdated to fill the adapter and the totals. Selection is stored on each AppInfo, and
 * updateSelectionState recomputes the select-all icon and the uninstall button from it after every
 * change. Uninstalls run as a queue: the result of each system uninstall prompt arrives in
 * onActivityResult, which unselects that app and launches the next.
 */
package com.cylerix.android.keepclean.ui.appmanage;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cylerix.android.keepclean.command.AppInstallCommand;
import com.cylerix.android.keepclean.data.model.AppInfo;
import com.cylerix.android.keepclean.receiver.AppInstallReceiver;
import com.cylerix.android.keepclean.ui.base.BaseFragment;
import com.cylerix.android.keepclean.ui.dialog.PermissonSingleDialog;
import com.cylerix.android.keepclean.util.CleanUnitUtil;
import com.cylerix.android.keepclean.util.PermissionUtilKt;
import com.cylerix.android.keepclean.widget.AppSortPopupWindow;
import com.cylerix.android.keepclean.widget.FloatWindow;
import com.cylerix.android.keepfile.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.RxBus;
import com.pelrivik.android.base.utils.ObjectUtils;
import com.pelrivik.android.base.utils.PermissionsHelper;
import com.pelrivik.android.base.utils.StorageUtil;
import com.pelrivik.android.base.utils.model.StorageSize;
import com.pelrivik.android.keepfile.ad.AdHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class AppManageFragment extends BaseFragment implements AppManageContract.View {

    /**
     * Package whose system uninstall prompt is currently open; set when the prompt is launched,
     * cleared on its result and again 500 ms after the queue runs dry.
     */
    static public String uninstallingPackage;
    /**
     * Only cleared in this class, in the same delayed step as uninstallingPackage.
     */
    static public String pendingPackage;

    @BindView(R.id.layout_content)
    View mLayoutContent;
    @BindView(R.id.layout_loading)
    View mLayoutLoading;
    @BindView(R.id.layout_empty)
    View mLayoutEmpty;

    @BindView(R.id.tv_count)
    TextView mTvCount;
    @BindView(R.id.tv_size)
    TextView mTvSize;
    @BindView(R.id.tv_sort)
    TextView mTvSort;
    @BindView(R.id.iv_choose_all)
    ImageView mIvChooseAll;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.btn_uninstall)
    Button mBtnUninstall;

    private AppManagePresenter presenter;

    private AppAdapter adapter;
    /**
     * Last app taken from the queue; it stays set after the queue empties so uninstallNext can
     * check whether that app was really removed.
     */
    private AppInfo currentApp;
    /**
     * Selected apps still waiting for their uninstall prompt, rebuilt from the adapter on each
     * uninstall click.
     */
    private List<AppInfo> uninstallQueue = new ArrayList<>();
    /**
     * Set once the scan starts so later resumes do not rescan; it stays false while permission is
     * missing, so every resume asks again.
     */
    private boolean scanStarted = false;

    private Disposable installDisposable;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_app_manage;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the fragment, for example from the settings screen opened by
        // requestPermission, removes the floating guide shown over it.
        FloatWindow.INSTANCE.dismiss();
        FloatWindow.INSTANCE.clearGuideView();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // Runs on every resume, so a permission granted in settings starts the scan when the user
        // returns.
        loadAppsWithPermission();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so it exists before onResume calls loadAppsWithPermission.
        presenter = new AppManagePresenter(getContext(), this);
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        hideTitleBar();
        removeStatusBar();

        TextView tvEmpty = mLayoutEmpty.findViewById(R.id.tv_empty);
        tvEmpty.setText(R.string.Softwaremanagement_Noinstalledapk);

        adapter = new AppAdapter();
        // Tapping a row and tapping its check icon both toggle that app's selection.
        adapter.setOnItemClickListener((adapter1, view1, position) -> {
            toggleSelection(position);
        });
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.iv_choose) {
                    toggleSelection(position);
                }
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.common_divider));
        mRecyclerView.addItemDecoration(itemDecoration);
        // Without an item animator, the frequent notifyItemChanged calls from size updates redraw
        // rows without change animations.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(adapter);

        mTvSort.setText(R.string.clean_txt_frequency);
        // With the adapter still empty this shows the unselected icon and a disabled uninstall
        // button.
        updateSelectionState();
    }

    private void loadAppsWithPermission() {
        if (scanStarted) return;

        // Any missing usage permission blocks the scan; the check repeats on the next resume.
        boolean missing = PermissionUtilKt.getMissingUsagePermissions(getContext()).size() != 0;
        if (missing) {
            requestPermission();
            return;
        }
        scanStarted = true;
        presenter.startScan();
    }

    private void uninstallNext() {
        if (uninstallQueue.size() <= 0) {
            // After the last prompt, an interstitial ad is shown only when the final app handled
            // is no longer installed.
            if (currentApp != null && ObjectUtils.isNotEmpty(currentApp.getPackageName()) && !AppInstallReceiver.isInstalled(currentApp.getPackageName())) {
                AdHelper.INSTANCE.showInsertAd(getActivity(), "Appmanage_remove_Insert");
            }
            // Both static package fields are cleared 500 ms later rather than at once.
            BaseApp.postDelayed(new Runnable() {
                @Override
                public void run() {
                    uninstallingPackage = null;
                    pendingPackage = null;
                }
            }, 500);
            return;
        }

        // Takes the queue head, so prompts follow the order of the adapter data.
        currentApp = uninstallQueue.remove(0);
        uninstallingPackage = currentApp.getPackageName();
        // ACTION_DELETE with a package: URI opens the system uninstall prompt; confirmed or
        // cancelled, it returns to onActivityResult.
        Uri packageUri = Uri.parse("package:" + currentApp.getPackageName());
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
        try {
            startActivityForResult(uninstallIntent, 100);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {
        // The subscription is kept in installDisposable so onDestroyView can dispose it.
        installDisposable = RxBus.getInstance().observe(AppInstallCommand.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(appInstallCommand -> {
                    boolean isInstall = appInstallCommand.isInstall;
                }, e -> {
                });

        mTvSort.setOnClickListener(new View.OnClickListener() {

            private AppSortPopupWindow appSortPopupWindow;

            @Override
            public void onClick(View v) {
                // The popup is built on the first click and reused after that.
                if (appSortPopupWindow == null && getContext() != null) {
                    appSortPopupWindow = new AppSortPopupWindow(getContext(), new AppSortPopupWindow.ActionListener() {
                        @Override
                        public void onItemSelected(int position, String text) {
                            mTvSort.setText(text);
                            // Position 0 sorts by last use, every other position by size, in place
                            // on the adapter's own list.
                            presenter.sortApps(adapter.getData(), position != 0);
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onDismiss() {
                            // Arrow drawables swap: down while the popup is open, back to
                            // ic_arrow_on when it closes.
                            mTvSort.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_on, 0);
                        }
                    });
                }
                mTvSort.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
                appSortPopupWindow.show(mTvSort);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Whatever the prompt's outcome, the app is unselected and the next queued one is
        // launched; the row itself leaves the list only when the presenter reports the removal.
        if (currentApp != null) {
            currentApp.setSelected(false);
            adapter.notifyDataSetChanged();
            updateSelectionState();
        }
        uninstallingPackage = null;
        uninstallNext();
    }

    @Override
    public void onDestroyView() {
        if (installDisposable != null) {
            installDisposable.dispose();
            installDisposable = null;
        }
        super.onDestroyView();
    }

    @OnClick(R.id.btn_uninstall)
    void onUninstallClick() {
        uninstallQueue.clear();
        // Builds the queue in list order from the current selection.
        for (AppInfo app : adapter.getData()) {
            if (app.isSelected()) {
                uninstallQueue.add(app);
            }
        }
        uninstallNext();
    }

    @OnClick(R.id.iv_choose_all)
    void chooseAll() {
        // Selects all unless every app is already selected, judged from the adapter data.
        // updateSelectionState then redraws the icon from the counts.
        boolean selected = false;
        for (AppInfo app : adapter.getData()) {
            if (!app.isSelected()) {
                selected = true;
                break;
            }
        }
        // Example: with 3 apps and 2 selected, selected is true and all 3 become selected; with
        // all 3 already selected, all are cleared.
        mIvChooseAll.setSelected(selected);
        mIvChooseAll.setImageResource(selected ? R.drawable.ic_choose : R.drawable.ic_un_choose);
        for (AppInfo app : adapter.getData()) {
            app.setSelected(selected);
        }
        adapter.notifyDataSetChanged();
        updateSelectionState();
    }

    @Override
    public void initListener() {

    }

    @Override
    public void onAppsLoaded(List<AppInfo> apps, long size, boolean isFinish) {
        // Scan callbacks can arrive after the activity is gone; they are dropped then.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        mLayoutLoading.setVisibility(View.GONE);
        showApps(apps, size);
    }

    @Override
    public void onAppSizeUpdated(AppInfo appInfo, long size) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        updateTotalSize(size);
        List<AppInfo> apps = adapter.getData();
        for (int i = 0; i < apps.size(); i++) {
            // Rows are matched by object identity, since the presenter updates the same AppInfo
            // instances it passed to the view.
            if (appInfo == apps.get(i)) {
                adapter.notifyItemChanged(i);
                break;
            }
        }
        updateSelectionState();
    }

    private void showApps(List<AppInfo> appInfo, long size) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // A null or empty list shows the empty layout; the adapter then keeps whatever data it
        // already had.
        if (appInfo == null || appInfo.isEmpty()) {
            mLayoutEmpty.setVisibility(View.VISIBLE);
            mLayoutContent.setVisibility(View.GONE);
        } else {
            mLayoutContent.setVisibility(View.VISIBLE);
            mLayoutEmpty.setVisibility(View.GONE);
            adapter.setNewData(appInfo);
        }
        updateTotalSize(size);
        // The count shows "0" when the list is null.
        mTvCount.setText(getString(R.string.Softwaremanagement_installed2, appInfo != null ? String.valueOf(appInfo.size()) : "0"));
        updateSelectionState();
    }

    private void updateSelectionState() {
        List<AppInfo> apps = adapter.getData();
        int totalCount = apps.size();
        int selectedCount = 0;
        long selectedSize = 0;
        for (AppInfo app : apps) {
            if (app.isSelected()) {
                selectedCount++;
                selectedSize += app.getSize();
            }
        }

        // Three icon states: none selected (this includes an empty list), all selected, or some
        // selected.
        if (selectedCount == 0) {
            mIvChooseAll.setImageResource(R.drawable.ic_un_choose);
        } else if (selectedCount == totalCount) {
            mIvChooseAll.setImageResource(R.drawable.ic_choose);
        } else {
            mIvChooseAll.setImageResource(R.drawable.ic_2_choose);
        }

        StorageSize storage = StorageUtil.convertStorageSize(selectedSize);
        // Formatted number followed by the unit chosen by convertStorageSize.
        String uninstallStr = CleanUnitUtil.formatStorageSize(storage) + storage.unit;
        mBtnUninstall.setText(getString(R.string.Softwaremanagement_uninstall, uninstallStr));
        // The button is enabled only when the selected size is above zero, so selected apps whose
        // size is still 0 do not enable it.
        if (selectedSize > 0) {
            mBtnUninstall.setEnabled(true);
        } else {
            mBtnUninstall.setEnabled(false);
        }
    }

    private void updateTotalSize(long size) {
        StorageSize storage = StorageUtil.convertStorageSize(size);
        mTvSize.setText(CleanUnitUtil.formatStorageSize(storage) + storage.unit);
    }

    private void toggleSelection(int position) {
        // A null item is ignored.
        AppInfo app = adapter.getItem(position);
        if (app == null) {
            return;
        }
        app.setSelected(!app.isSelected());
        adapter.notifyItemChanged(position);
        updateSelectionState();
    }

    private void requestPermission() {
        PermissonSingleDialog dialog = new PermissonSingleDialog();
        dialog.setPermission(PermissionUtilKt.getAppUsePermissionText(getContext()));
        dialog.setMessageResId(R.string.PhoneBoost_AccessibilityPermission_Dialoge1);
        dialog.showDialog(getActivity().getSupportFragmentManager());
        dialog.setConfirmClick(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                dialog.dismissAllowingStateLoss();
                // Opens the system permission settings; no result is handled here, and the check
                // in onResume picks up a granted permission.
                PermissionsHelper.openPermissionSettings(getActivity(), 0);
                // The floating guide is shown 500 ms later, over the settings screen.
                BaseApp.postDelayed(() -> FloatWindow.INSTANCE.show(getContext()), 500);
                return null;
            }
        });
    }
}
