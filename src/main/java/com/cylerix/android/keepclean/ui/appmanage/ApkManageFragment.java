/*
 * Shows the APK files found on storage in a list split into installed and not-installed groups,
 * and lets the user pick files to delete or open one. On resume the fragment asks for storage
 * permission, starts one load through ApkManagePresenter once permission is held, and gets results
 * back through the ApkManageContract.View callbacks onLoadFinished, showGroups and showDeleteSize.
 * Check changes in the list go to the presenter, which keeps the selection state. The presenter
 * then reports the selected total back, so the delete button's label and enabled state follow it.
 */
package com.cylerix.android.keepclean.ui.appmanage;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cylerix.android.keepclean.data.model.ApkInfo;
import com.cylerix.android.keepclean.data.model.TrashGroup;
import com.cylerix.android.keepclean.ui.base.BaseActivity;
import com.cylerix.android.keepclean.ui.base.BaseFragment;
import com.cylerix.android.keepclean.util.CleanUnitUtil;
import com.cylerix.android.keepfile.R;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.RxBaseActivity;
import com.pelrivik.android.base.common.dialog.CommonDialog;
import com.pelrivik.android.base.coustom.view.adapter.expandable.NestedAdapterDivider;
import com.pelrivik.android.base.utils.SPHelper;
import com.pelrivik.android.base.utils.StorageUtil;
import com.pelrivik.android.base.utils.model.StorageSize;

import java.util.List;

public class ApkManageFragment extends BaseFragment implements ApkManageContract.View {
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.btn_delete)
    Button mBtnDelete;

    @BindView(R.id.layout_content)
    View mLayoutContent;
    @BindView(R.id.layout_loading)
    View mLayoutLoading;
    @BindView(R.id.layout_empty)
    View mLayoutEmpty;

    /**
     * Created on the first non-empty showGroups call and reused on every later call.
     */
    private ApkExpandAdapter adapter;
    private ApkManagePresenter presenter;

    /**
     * 是否正在请求存储权限
     */
    private boolean requestingStoragePermission = false;
    // 是否已经加载过数据
    private boolean dataRequested = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_apk_manage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before the view callbacks of the fragment lifecycle run, because
        // initListener and onResume both call into it.
        presenter = new ApkManagePresenter(getContext(), this);
    }

    @Override
    public void initView(View root, Bundle savedInstanceState) {
        hideTitleBar();
        removeStatusBar();
        TextView emptyView = mLayoutEmpty.findViewById(R.id.tv_empty);
        emptyView.setText(R.string.Softwaremanagement_Noapk);

        // 设置RecyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        NestedAdapterDivider divider = new NestedAdapterDivider(getContext(), DividerItemDecoration.VERTICAL);
        divider.setGroupHeaderDivider(getResources().getDrawable(R.drawable.h_divider_between_group));
        mRecyclerView.addItemDecoration(divider);

        // Starts the button at zero, which leaves it disabled until the presenter reports a
        // selection.
        showDeleteSize(0);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListener() {
        // The load starts here if permission is already granted. onResume can also reach
        // loadDataAfterDelay, and the dataRequested flag there keeps loadApks to a single run.
        if (presenter.hasStoragePermission()) {
            loadDataAfterDelay();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A permission request can pause and resume the fragment. While
        // requestingStoragePermission is set, onResume neither asks again nor loads. The flag is
        // cleared only by the delayed task in loadDataAfterDelay or initErrorView.
        if (!requestingStoragePermission) {
            if (!presenter.hasStoragePermission()) {
                requestingStoragePermission = true;
                presenter.requestStoragePermission(getBaseActivity().getRationaleListener());
            } else {
                loadDataAfterDelay();
            }
        }
    }

    @Override
    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    @Override
    public void onLoadFinished(List<TrashGroup> groups, int installCount, int unstallCount) {
        mLayoutLoading.setVisibility(View.GONE);
        showGroups(groups);
    }

    @Override
    public void showGroups(List<TrashGroup> groups) {
        // A null or empty list swaps in the empty view with its no-APK text and leaves any
        // existing adapter as it is.
        if (groups == null || groups.isEmpty()) {
            mLayoutEmpty.setVisibility(View.VISIBLE);
            mLayoutContent.setVisibility(View.GONE);
            return;
        }
        mLayoutContent.setVisibility(View.VISIBLE);
        mLayoutEmpty.setVisibility(View.GONE);
        // Later calls do not hand the list to the adapter again; they only notify it. They rely on
        // the presenter passing the same groups list, which it changes in place.
        if (adapter == null) {
            // 初始化
            adapter = new ApkExpandAdapter();
            adapter.setGroupCheckListener((groupIndex, isCheck, trashGroup) -> {
                presenter.onGroupCheckChanged(groupIndex, isCheck, trashGroup);
                // The refresh is posted to the main handler so it runs after the check callback
                // returns. It is dropped if the activity is gone or finishing by then.
                BaseApp.getMainHandler().post(() -> {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        adapter.notifyGroupChanged(groupIndex);
                    }
                });
            });
            adapter.setChildCheckListener((groupIndex, childIndex, isCheck, trashGroup, trashChild) -> {
                presenter.onChildCheckChanged(groupIndex, childIndex, isCheck, trashGroup, trashChild);
                BaseApp.getMainHandler().post(() -> {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        adapter.notifyGroupChanged(groupIndex);
                    }
                });
            });
            adapter.setChildClickListener(new ApkChildItemViewHolder.OnChildClickListener() {
                @Override
                public void onChildClick(ApkInfo apkInfo) {
                    // Tapping an APK shows its details, and confirming that dialog asks the
                    // presenter to open the file.
                    new ApkViewDetailDialog(getContext(), apkInfo, new CommonDialog.ConfirmListener() {
                        @Override
                        public void onConfirm(View v) {
                            presenter.openApkFile(apkInfo.getPath());
                        }
                    }).show();
                }
            });
            adapter.setData(groups);
            mRecyclerView.setAdapter(adapter);
            adapter.expandAllGroups();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showDeleteSize(long size) {
        StorageSize storageSize = StorageUtil.convertStorageSize(size);
        mBtnDelete.setText(getString(R.string.Softwaremanagement_delete, CleanUnitUtil.formatStorageSize(storageSize) + storageSize.unit));
        // A zero or negative total disables the button, so nothing can be deleted while nothing is
        // selected.
        if (size > 0) {
            mBtnDelete.setEnabled(true);
        } else {
            mBtnDelete.setEnabled(false);
        }
    }

    @OnClick(R.id.btn_delete)
    void onDeleteClick() {
        // The confirm dialog is skipped only when both preferences are true. With the defaults,
        // false and true, the condition is false and the dialog is shown.
        boolean deleteTip = SPHelper.getInstance().getBoolean("uninstall_apk_delete_has_show_confirm", false);
        boolean deleteRemind = SPHelper.getInstance().getBoolean("uninstall_apk_delete_no_longer_remind", true);
        if (deleteTip && deleteRemind) {
            presenter.deleteSelected();
            return;
        }
        ApkDeleteConfirmDialog dialog = new ApkDeleteConfirmDialog(getContext(), new CommonDialog.ConfirmListener() {
            @Override
            public void onConfirm(View v) {
                presenter.deleteSelected();
            }
        });
        dialog.show();
    }

    void loadDataAfterDelay() {
        // Clears the permission guard after a 300 ms delay, so any resume inside that window still
        // skips both the request and the load.
        BaseApp.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestingStoragePermission = false;
            }
        }, 300);
        // dataRequested makes loadApks run at most once per fragment instance, even though both
        // initListener and onResume reach this point.
        if (!dataRequested) {
            dataRequested = true;
            presenter.loadApks();
        }
    }

    /**
     * Clears the permission guard after the same 300 ms delay but starts no load.
     */
    void initErrorView() {
        BaseApp.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestingStoragePermission = false;
            }
        }, 300);
    }
}
