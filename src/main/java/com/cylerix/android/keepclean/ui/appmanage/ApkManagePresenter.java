/*
 * Holds the selection and size state behind the APK list and carries out loading, deleting and
 * opening APK files. loadApks scans on an IO thread, sorts the results into an installed and a
 * not-installed TrashGroup, and hands the shared groups list to the view on the main thread. Check
 * callbacks from the list update each TrashChild's select flag, each group's chooseSize and
 * status, the running selectedSize and the selectedPaths list. deleteSelected later passes
 * selectedPaths to the delete dialog, then trims the same structures so the list and the delete
 * button show what remains.
 */
package com.cylerix.android.keepclean.ui.appmanage;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.FileProvider;

import com.cylerix.android.keepclean.data.model.ApkInfo;
import com.cylerix.android.keepclean.data.model.ApkTrash;
import com.cylerix.android.keepclean.data.model.TrashChild;
import com.cylerix.android.keepclean.data.model.TrashGroup;
import com.cylerix.android.keepclean.ui.clean.TrashCleanGlobalManager;
import com.cylerix.android.keepclean.ui.largefile.LargeFileDeleteDialog;
import com.cylerix.android.keepclean.util.CleanUtils;
import com.cylerix.android.keepclean.util.ToastUtils;
import com.cylerix.android.keepfile.R;
import com.pelrivik.android.base.BasePresenter;
import com.pelrivik.android.base.RxBaseActivity;
import com.pelrivik.android.base.utils.PermissionsHelper;
import com.pelrivik.android.keepfile.uitls.permission.PermissionHelper;
import com.yanzhenjie.permission.RationaleListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ApkManagePresenter extends BasePresenter<ApkManageContract.View> {
    /**
     * The view displays this same list; groups are added during loading and removed after
     * deletion.
     */
    private List<TrashGroup> groups = new ArrayList<>();
    /**
     * 选中的垃圾大小
     */
    private long selectedSize;
    /**
     * The scan result; its size is lowered as files are deleted.
     */
    private ApkTrash apkTrash;
    private int installedCount;
    private int uninstalledCount;
    /**
     * Paths chosen for deletion; selectPath keeps them free of duplicates.
     */
    private List<String> selectedPaths = new ArrayList<>();

    public ApkManagePresenter(Context context, ApkManageContract.View view) {
        super(context, view);
    }

    /**
     * 根据垃圾文件列表生成显示用的group
     */
    private boolean buildGroups() {
        // When the scan finds no files, no groups are built and the counts keep their current
        // values.
        if (apkTrash == null || apkTrash.getFileList() == null || apkTrash.getFileList().isEmpty()) {
            return false;
        }

        TrashGroup installGroup = new TrashGroup();
        List<TrashChild> installApks = new ArrayList<>();
        TrashGroup unstallGroup = new TrashGroup();
        List<TrashChild> unInstallApks = new ArrayList<>();
        // 分为安装的和未安装的
        for (ApkInfo info : apkTrash.getFileList()) {
            TrashChild trashItem = new TrashChild();
            trashItem.setApkInfo(info);
            trashItem.setPath(info.getPath());
            trashItem.setSize(info.getSize());
            // Every child starts unselected, which matches the zero chooseSize and status that
            // setupGroup sets.
            trashItem.setSelect(false);

            if (info.isInstalled()) {
                installApks.add(trashItem);
            } else {
                unInstallApks.add(trashItem);
            }
        }

        // The installed group is added before the not-installed one, and a side with no files gets
        // no group, so the list holds zero, one or two groups.
        if (!installApks.isEmpty()) {
            setupGroup(installGroup, R.string.Softwaremanagement_installed, installApks);
            installedCount = installApks.size();
            groups.add(installGroup);
        }

        if (!unInstallApks.isEmpty()) {
            setupGroup(unstallGroup, R.string.Softwaremanagement_uninstall1, unInstallApks);
            uninstalledCount = unInstallApks.size();
            groups.add(unstallGroup);
        }

        return true;

    }

    /**
     * 根据group中的child计算group的status
     */
    private int computeGroupStatus(List<TrashChild> childList) {
        List<TrashChild> checkedList = new ArrayList<>();

        for (TrashChild child : childList) {
            if (child.isSelect) {
                checkedList.add(child);
            }
        }

        // Status codes are 0 for none selected, 1 for some and 2 for all. An empty list returns 0
        // because the zero test comes first. Example: 3 children with 2 selected gives 1.
        if (checkedList.size() == 0) {
            return 0;
        } else if (checkedList.size() == childList.size()) {
            return 2;
        } else {
            return 1;
        }
    }

    private void selectPath(String path) {
        // Skips duplicates, so checking a whole group after some of its children are already
        // checked does not add their paths twice.
        if (!selectedPaths.contains(path)) {
            selectedPaths.add(path);
        }
    }

    private void deselectPath(String path) {
        selectedPaths.remove(path);
    }

    private void setupGroup(TrashGroup trashGroup, int nameResId,
                            List<TrashChild> trashItems) {
        // The name is formatted with the child count, and the resource id is stored so
        // deleteSelected can rebuild the name when the count changes.
        trashGroup.setName(mContext.getString(nameResId, String.valueOf(trashItems.size())));
        trashGroup.setNameResId(nameResId);
        trashGroup.setChecked(false);
        // Example: children of 100 and 250 bytes give a totalSize of 350.
        long totalSize = 0;
        for (TrashChild trashItem : trashItems) {
            totalSize += trashItem.getSize();
        }
        trashGroup.setTotalSize(totalSize);
        trashGroup.setChooseSize(0);
        trashGroup.setStatus(0);
        trashGroup.setChildList(trashItems);
    }

    public void deleteSelected() {
        LargeFileDeleteDialog dialog = new LargeFileDeleteDialog();
        // Runs when the dialog finishes. deletedPaths lists the files that were removed, and the
        // view is touched only while its activity is still alive.
        dialog.setCompleteCallBack((isCompleted, deletedPaths) -> {
            Activity activity = viewRef.get().getBaseActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            if (isCompleted) {
                ToastUtils.showShortToast(mContext.getString(R.string.WhatsAppCleaning_DeleteSuccess));
            }

            if (deletedPaths == null || deletedPaths.isEmpty()) {
                return;
            }

            for (String path : deletedPaths) {
                for (TrashGroup group : groups) {
                    // A path is removed from the first group that holds it, and the break stops
                    // the search there.
                    if (removeFromGroup(path, group)) {
                        break;
                    }
                }

                // Also drops the path from the selection in case no group held it; when a group
                // did hold it, removeFromGroup has already deselected it.
                for (Iterator<String> it = selectedPaths.iterator(); it.hasNext(); ) {
                    String selectedPath = it.next();
                    if (selectedPath.equals(path)) {
                        it.remove();
                        break;
                    }
                }

                TrashCleanGlobalManager.getInstance().cleanUselessApk(path);
            }

            // Groups left empty are dropped, and the rest get their title recounted. Example: 5
            // children with 2 deleted shows 3.
            Iterator<TrashGroup> iterator = groups.iterator();
            while (iterator.hasNext()) {
                TrashGroup group = iterator.next();
                if (group.getChildList() == null || group.getChildList().isEmpty()) {
                    iterator.remove();
                } else {
                    group.setName(mContext.getString(group.getNameResId(), String.valueOf(group.getChildList().size())));
                }
            }
            // 刷新界面
            viewRef.get().showGroups(groups);
            viewRef.get().showDeleteSize(selectedSize);
        });
        // The dialog gets the live selectedPaths list, which the callback above then edits.
        dialog.setFiles(selectedPaths);

        dialog.showDialog(viewRef.get().getBaseActivity().getSupportFragmentManager());
    }

    public void loadApks() {
        Observable.just(1)
                .map(new Function<Integer, Boolean>() {
                    @Override
                    public Boolean apply(Integer integer) throws Exception {
                        // Runs on the IO scheduler. The subscriber shows the groups whether
                        // buildGroups returns true or false.
                        apkTrash = CleanUtils.getInstance()
                                .getApkTrash(false);
                        return buildGroups();
                    }
                })
                .compose(viewRef.get().bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        viewRef.get().onLoadFinished(groups, installedCount, uninstalledCount);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // 扫描出错时结束加载，显示已有结果
                        viewRef.get().onLoadFinished(groups, installedCount, uninstalledCount);
                    }
                });
    }


    public void requestStoragePermission(RationaleListener listener) {
        // Asks for both read and write external storage, using the rationale listener supplied by
        // the hosting activity.
        PermissionsHelper.requestPermissions(viewRef.get().getBaseActivity(), listener,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private boolean removeFromGroup(String path, TrashGroup group) {
        List<TrashChild> childList = group.getChildList();
        if (childList == null || childList.isEmpty()) {
            return false;
        }
        for (Iterator<TrashChild> it = childList.iterator(); it.hasNext(); ) {
            TrashChild child = it.next();
            if (path.equals(child.getPath())) {
                // Removing a child subtracts its size from selectedSize, from the scan total and
                // from the group's chosen and total sizes. The group status is then recomputed
                // from the children that remain.
                selectedSize -= child.getSize();
                apkTrash.setSize(apkTrash.getSize() - child.getSize());

                group.remChooseSize(child.getSize());
                group.remTotalSize(child.getSize());
                deselectPath(path);
                it.remove();
                group.setStatus(computeGroupStatus(group.childList));
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the select flag on each child but leaves all sizes unchanged.
     */
    private void setAllSelected(boolean isSelected, List<TrashChild> trashItemList) {
        for (TrashChild trashItem : trashItemList) {
            trashItem.setSelect(isSelected);
        }
    }

    public void openApkFile(String filePath) {
        File file = new File(filePath);
        // A missing file is ignored and nothing is shown to the user.
        if (!file.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // setFlags replaces any existing flags, so it must come before addFlags. The read grant
        // lets the receiving app read the content URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        RxBaseActivity activity = viewRef.get().getBaseActivity();
        // The file is exposed through the FileProvider with this authority and typed as an Android
        // package archive.
        intent.setDataAndType(FileProvider.getUriForFile(activity, "com.cylerix.android.keepfile.fileprovider", file),
                "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }

    public void onGroupCheckChanged(int groupPosition, boolean isCheck, TrashGroup group) {
        // The status decides the outcome and overrides the isCheck that was passed in: a fully
        // checked group is cleared, and an unchecked or partly checked one becomes fully checked.
        // Example: totalSize 500 with chooseSize 200 (status 1) adds 300 to selectedSize and sets
        // chooseSize to 500.
        switch (group.getStatus()) {
            case 2:
                selectedSize -= group.getTotalSize();
                group.chooseSize = 0;
                group.setStatus(0);
                isCheck = false;
                break;
            case 0:
                selectedSize += group.getTotalSize();
                group.chooseSize = group.getTotalSize();
                group.setStatus(2);
                isCheck = true;
                break;
            case 1:
                selectedSize += group.getTotalSize() - group.getChooseSize();
                group.chooseSize = group.getTotalSize();
                group.setStatus(2);
                isCheck = true;
                break;
        }
        // Brings the selected paths and the child flags in line with the group's new state.
        for (TrashChild trash : group.childList) {
            if (isCheck) {
                selectPath(trash.path);
            } else {
                deselectPath(trash.path);
            }
        }
        setAllSelected(isCheck, group.childList);
        viewRef.get().showDeleteSize(selectedSize);
    }

    public void onChildCheckChanged(int groupPosition, int childPosition, boolean isCheck,
                                    TrashGroup group, TrashChild child) {
        // Only the toggled child's size is added or removed; the group status is then derived
        // again from all of its children.
        if (isCheck) {
            selectedSize += child.getSize();
            group.addChooseSize(child.getSize());
            selectPath(child.path);
        } else {
            selectedSize -= child.getSize();
            group.remChooseSize(child.getSize());
            deselectPath(child.path);
        }
        group.setStatus(computeGroupStatus(group.childList));
        viewRef.get().showDeleteSize(selectedSize);
    }

    public boolean hasStoragePermission() {
        return PermissionHelper.hasStoragePermission();
    }
}
