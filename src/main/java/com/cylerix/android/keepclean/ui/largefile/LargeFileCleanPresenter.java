/*
 * Scans for large files on a background thread and groups them by file type into TrashGroup lists,
 * which the activity's adapter shows. It also keeps the selection state that decides what gets
 * deleted. startScan builds the groups, and after a minimum display time onScanFinished pushes
 * progress and totals to the view. Check callbacks adjust selectedSize, group choose sizes and
 * statuses, and selectedPaths; deleteSelected hands selectedPaths to a delete dialog and prunes
 * the model by the paths it reports deleted. A group status is 0 when no children are selected, 1
 * when some are and 2 when all are.
 */
package com.cylerix.android.keepclean.ui.largefile;

import android.content.Context;
import android.os.SystemClock;

import com.cylerix.android.keepclean.data.model.LargeFileBean;
import com.cylerix.android.keepclean.data.model.LargeFiles;
import com.cylerix.android.keepclean.data.model.TrashChild;
import com.cylerix.android.keepclean.data.model.TrashGroup;
import com.cylerix.android.keepclean.util.CleanUtils;
import com.cylerix.android.keepclean.util.ScanInfoHolder;
import com.cylerix.android.keepclean.util.ToastUtils;
import com.cylerix.android.keepfile.R;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.BasePresenter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 垃圾清理管理器（扫描 清理）
 * 
 */

public class LargeFileCleanPresenter extends BasePresenter<LargeFileCleanContract.View> implements LargeFileCleanContract.Presenter {

    /**
     * Set true by startScan and false by onScanFinished; the activity reads it to decide whether a
     * back press needs confirmation.
     */
    private boolean scanning = false;

    /**
     * Filled on the io thread by addGroup and read on the main thread by the adapter once results
     * are shown; the check and delete paths change it in place.
     */
    private List<TrashGroup> groups = new ArrayList<>();


    /**
     * Total bytes of all found files; each deleted file lowers it by that file's size.
     */
    private long totalSize;
    /**
     * Bytes of the currently checked files. It starts at 0 and addGroup checks nothing, so results
     * open with nothing selected.
     */
    private long selectedSize;

    private LargeFiles largeFiles;
    /**
     * Paths handed to the delete dialog; selectPath keeps the entries unique.
     */
    private List<String> selectedPaths = new ArrayList<>();
    private Disposable scanDisposable;
    private int fileCount;

    /**
     * Written on the main thread and read on the io thread between scan stages. Once set, pending
     * results and delayed finishes are dropped.
     */
    boolean cancelled;

    private long scanStartTime;

    public LargeFileCleanPresenter(Context context, LargeFileCleanContract.View view) {
        super(context, view);
    }

    /**
     * Runs on the main thread after the delayed finish or after an error. Progress 100 starts the
     * view's end animation. Totals are then taken from largeFiles, or 0 when it is null, shown in
     * the view and stored in ScanInfoHolder.
     */
    final void onScanFinished() {
        if (cancelled) {
            return;
        }

        scanning = false;
        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().updateProgress(100);
        }
        totalSize = largeFiles == null ? 0 : largeFiles.getTotalSize();
        fileCount = largeFiles == null ? 0 : largeFiles.getCount();

        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().showScanResult(totalSize, selectedSize);
        }

        ScanInfoHolder.INSTANCE.saveLargeFilesScanResult(totalSize, fileCount);
    }

    private void deselectPath(String path) {
        selectedPaths.remove(path);
    }

    @Override
    public List<TrashGroup> getGroups() {
        return groups;
    }

    @Override
    public void cancelScan() {
        cancelled = true;
        if (scanDisposable != null && !scanDisposable.isDisposed()) {
            scanDisposable.dispose();
        }
    }

    @Override
    public boolean isScanning() {
        return scanning;
    }

    @Override
    public void deleteSelected() {
        LargeFileDeleteDialog largeFileDeleteDialog = new LargeFileDeleteDialog();
        // Runs after the dialog finishes and ignores a view that is gone or finishing. It removes
        // each deleted path from the first group that holds it and from selectedPaths. It then
        // refreshes the button and the header with isUpData true, so a list that becomes empty
        // closes the screen.
        largeFileDeleteDialog.setCompleteCallBack((result, deletedPaths) -> {
            if (viewRef.get() == null) {
                return;
            }
            if (viewRef.get().getActivity().isFinishing()) {
                return;
            }
            if (deletedPaths != null && !deletedPaths.isEmpty()) {
                // The toast reports how many paths the dialog deleted.
                ToastUtils.showShortToast(mContext.getString(R.string.Largefile_deletesuccessful, String.valueOf(deletedPaths.size())));
                for(String path : deletedPaths) {
                    for (TrashGroup group : groups) {
                        if (removeFileFromGroup(path, group)) {
                            break;
                        }
                    }
                    for (Iterator<String> it = selectedPaths.iterator();it.hasNext();) {
                        if (it.next().equals(path)) {
                            it.remove();
                            break;
                        }
                    }
                }
            }
            viewRef.get().updateCleanButton(selectedSize);
            viewRef.get().updateTrashSize(totalSize, true);
        });
        largeFileDeleteDialog.setFiles(selectedPaths);
        largeFileDeleteDialog.showDialog(viewRef.get().getActivity().getSupportFragmentManager());
    }
    
    @Override
    public void startScan() {

        cancelled = false;
        scanning = true;
        scanStartTime = SystemClock.elapsedRealtime();
        // The single item only triggers the map, which runs the blocking file lookup and the group
        // building on Schedulers.io. cancelled is rechecked between stages so a cancel stops the
        // work early, and the result is observed on the main thread.
        scanDisposable = Observable.just(1)
                .map((Function<Integer, Boolean>) integer -> {

                    if (cancelled) {
                        return false;
                    }

                    largeFiles = CleanUtils.getInstance().getLargeFiles(false);

                    if (cancelled) {
                        return false;
                    }

                    // Groups are added in this order, which is the order the list shows them; the
                    // numbers are the type codes that addGroup maps to names and icons.
                    if (largeFiles != null) {
                        addGroup(largeFiles.getOtherList(), largeFiles.getOtherSize(), 6);
                        if (cancelled) {
                            return false;
                        }
                        addGroup(largeFiles.getVideoList(), largeFiles.getVideoSize(), 9);
                        if (cancelled) {
                            return false;
                        }
                        addGroup(largeFiles.getAudioList(), largeFiles.getAudioSize(), 10);
                        if (cancelled) {
                            return false;
                        }
                        addGroup(largeFiles.getImageList(), largeFiles.getImageSize(), 8);
                        if (cancelled) {
                            return false;
                        }
                        addGroup(largeFiles.getApkList(), largeFiles.getApkSize(), 4);
                    }
                    return true;
                })
                .compose(viewRef.get().bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {

                    if (cancelled) {
                        return;
                    }

                    // Keeps the scan screen up for at least five seconds. A scan that finishes
                    // after 1200 ms waits another 3800 ms; one that takes over 5000 ms finishes at
                    // once.
                    final long MIN_DURATION = 5000;
                    long curTimestamp = SystemClock.elapsedRealtime();
                    long diff = curTimestamp - scanStartTime;
                    if (diff > MIN_DURATION) {
                        onScanFinished();
                        return;
                    }

                    long delay = MIN_DURATION - diff;
                    BaseApp.postDelayed(() -> {
                        if (cancelled) {
                            return;
                        }
                        onScanFinished();
                    }, delay);
                }, throwable -> {
                    // An error still finishes the scan, reporting whatever groups and largeFiles
                    // had been set before it.
                    onScanFinished();
                });
    }


    /**
     * 已选择的文件数据
     */
    private void selectPath(String path) {
        if (!selectedPaths.contains(path)) {
            selectedPaths.add(path);
        }
    }

    
    /**
     * Returns the status code for a child list: 0 when none are selected, which includes an empty
     * list, 2 when all are selected, and 1 otherwise.
     */
    private int getSelectState(List<TrashChild> list) {
        List<TrashChild> selectedList = new ArrayList<>();
        for (TrashChild child : list) {
            if (child.isSelect) {
                selectedList.add(child);
            }
        }
        if (selectedList.size() == 0) {
            return 0;
        }
        if (selectedList.size() == list.size()) {
            return 2;
        }
        return 1;
    }

    private void setChildrenSelected(boolean isSelected, List<TrashChild> trashChildList) {
        for (TrashChild child : trashChildList) {
            child.setSelect(isSelected);
        }
    }

    
    /**
     * 按类型添加分组
     *
     * @param fileList 该类型的文件
     * @param groupSize 该类型文件总大小
     * @param trashSubType 文件类型
     */
    private void addGroup(List<LargeFileBean> fileList, long groupSize, int trashSubType) {
        // Any code not matched below falls through to the other name and icon, which is how code 6
        // gets its label.
        int icon;
        String localName;
        if (trashSubType == 9) {
            localName = mContext.getString(R.string.Largefile_video);
            icon = R.drawable.svg_video;
        } else if (trashSubType == 10) {
            localName = mContext.getString(R.string.Largefile_voice);
            icon = R.drawable.svg_voice;
        } else if (trashSubType == 8) {
            localName = mContext.getString(R.string.Largefile_picture);
            icon = R.drawable.svg_pic;
        } else if (trashSubType == 4) {
            localName = mContext.getString(R.string.Largefile_apk);
            icon = R.drawable.svg_apk;
        } else {
            localName = mContext.getString(R.string.Largefile_other);
            icon = R.drawable.svg_file;
        }

        List<TrashChild> trashChildList = new ArrayList<>();

        // Each new group starts collapsed and unchecked, with nothing chosen and status 0.
        TrashGroup group = new TrashGroup();
        group.setTotalSize(groupSize);
        group.setChooseSize(0);
        group.setName(localName);
        group.setIconResId(icon);
        group.setExpand(false);
        group.setChecked(false);
        group.setStatus(0);

        for (LargeFileBean fileBean : fileList) {
            File file = new File(fileBean.path);
            TrashChild child = new TrashChild();
            // The displayed name is the last path segment. The full path is kept because selection
            // and deletion match on it.
            child.setName(file.getName());
            child.setPath(fileBean.path);
            child.setSelect(false);
            child.setSize(fileBean.size);
            child.setTrashType(trashSubType);
            child.setApkInfo(fileBean.apkInfo);
            trashChildList.add(child);
        }

        group.setChildList(trashChildList);
        group.setType(trashSubType);
        groups.add(group);
    }

    @Override
    public void onGroupChecked(int position, boolean selected, TrashGroup group) {
        // The group's current status decides the toggle; the incoming flag matters only for a
        // status outside 0 to 2. Example: a group totalling 300 with 100 chosen (status 1) adds
        // 200 to selectedSize and becomes status 2; a second tap subtracts 300 and returns it to
        // 0.
        boolean select = selected;
        switch (group.getStatus()) {
            case 0:
                selectedSize += group.getTotalSize();
                group.chooseSize = group.getTotalSize();
                group.setStatus(2);
                select = true;
                break;
            case 1:
                selectedSize += group.getTotalSize() - group.getChooseSize();
                group.chooseSize = group.getTotalSize();
                group.setStatus(2);
                select = true;
                break;
            case 2:
                selectedSize -= group.getTotalSize();
                group.chooseSize = 0;
                group.setStatus(0);
                select = false;
                break;
        }

        // Each child path is added or removed to match, then each child flag is set, so paths,
        // flags and chooseSize stay in agreement.
        for (TrashChild trashChild : group.childList) {
            if (select) {
                selectPath(trashChild.path);
            } else {
                deselectPath(trashChild.path);
            }
        }
        setChildrenSelected(select, group.childList);

        viewRef.get().updateCleanButton(selectedSize);
    }

    @Override
    public void onChildChecked(int groupPosition, int childPosition, boolean selected, TrashGroup group, TrashChild child) {
        // A child toggle moves the child's size in both selectedSize and the group's chooseSize.
        // The group status is then recomputed from all the child flags.
        if (selected) {
            selectedSize += child.getSize();
            group.addChooseSize(child.getSize());
            selectPath(child.path);
        } else {
            selectedSize -= child.getSize();
            group.remChooseSize(child.getSize());
            deselectPath(child.path);
        }
        group.setStatus(getSelectState(group.childList));

        viewRef.get().updateCleanButton(selectedSize);
    }


    /**
     * Finds the child with this path. On a match it subtracts the child's size from selectedSize,
     * totalSize and the group's chosen and total sizes, saves the new totals, drops the path,
     * removes the child and recomputes the group status. It returns false when no child matches,
     * so the caller tries the next group.
     */
    private boolean removeFileFromGroup(String path, TrashGroup group) {
        //删除List中的Trash数据
        List<TrashChild> childList = group.getChildList();
        if (childList != null && !childList.isEmpty()) {
            for (Iterator<TrashChild> it = childList.iterator();it.hasNext();) {
                TrashChild trashNode = it.next();
                if (path.equals(trashNode.getPath())) {
                    selectedSize -= trashNode.getSize();
                    totalSize -= trashNode.getSize();
                    // The prefix decrement happens before saving, so deleting one of 5 files
                    // stores 4.
                    ScanInfoHolder.INSTANCE.saveLargeFilesScanResult(totalSize, --fileCount);
                    group.remChooseSize(trashNode.getSize());
                    group.remTotalSize(trashNode.getSize());
                    deselectPath(path);
                    it.remove();
                    group.setStatus(getSelectState(group.childList));
                    return true;
                }
            }
        }
        return false;
    }

}
