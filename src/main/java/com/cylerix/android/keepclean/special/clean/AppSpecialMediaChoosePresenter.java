/*
 * Presents a list of media files (images, video, audio and other files), groups it by age or by
 * album folder, and lets the user select, preview, copy, share or delete the selection.
 * setMediaList must run before anything else, because it supplies mediaList and creates the
 * selection collection. getExpandItems then builds the groups, and adapter clicks update the
 * selection and post FileChooseAllCommand events on RxBus. RxBus subscriptions made in the
 * constructor keep mediaList in step when files are removed, collected or the result dialog
 * changes. Audio previews share one MediaPlayer, which pause, resume and release drive from the
 * screen lifecycle.
 */
package com.cylerix.android.keepclean.special.clean;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepclean.bean.Media;
import com.cylerix.android.keepclean.command.FileChooseAllCommand;
import com.cylerix.android.keepclean.constants.FileConstants;
import com.cylerix.android.keepclean.special.collection.AppSpecialCollectManager;
import com.cylerix.android.keepclean.special.collection.AppSpecialMediaSelectCollection;
import com.cylerix.android.keepclean.special.command.AppSpecialCollectNewFileCommand;
import com.cylerix.android.keepclean.special.command.AppSpecialFileCalculateCommand;
import com.cylerix.android.keepclean.special.command.ShowResultDialogCommand;
import com.cylerix.android.keepclean.special.dialog.AppSpecialFileCalculateProgressDialog;
import com.cylerix.android.keepclean.special.helper.MediaTimeComparator;
import com.cylerix.android.keepclean.special.model.AppSpecialTimeExpandItemInfo;
import com.cylerix.android.keepclean.ui.base.BaseActivity;
import com.cylerix.android.keepclean.ui.dialog.TrashExitDialog;
import com.cylerix.android.keepclean.ui.view.recylerview.CommonGridLayoutManager;
import com.cylerix.android.keepclean.util.CleanUnitUtil;
import com.cylerix.android.keepclean.util.CleanUtils;
import com.cylerix.android.keepclean.util.MediaFileUtil;
import com.cylerix.android.keepclean.util.ToastUtils;
import com.cylerix.android.keepfile.R;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.BasePresenter;
import com.pelrivik.android.base.RxBus;
import com.pelrivik.android.base.common.dialog.CommonDialog;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.StorageUtil;
import com.pelrivik.android.keepfile.ui.filerecovery.util.ShareUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class AppSpecialMediaChoosePresenter extends BasePresenter<AppSpecialMediaChooseContract.View> implements AppSpecialMediaChooseContract.Presenter {

    /**
     * 0 makes getExpandItems group by time; any other value groups by album folder. It also tags
     * every FileChooseAllCommand and is compared with the collect type of incoming commands.
     */
    private int listType;
    /**
     * 1 and 2 select the three-column grid and create deleteHelper; only 1 routes deletion through
     * that helper.
     */
    private int pageMode;
    private Context context;

    private ImageCleanDeleteHelper deleteHelper;

    /**
     * The list the groups are built from. groupByTime replaces it with a sorted copy, and
     * removeMedia and the collect subscription shrink it in place.
     */
    private List<Media> mediaList;
    /**
     * Groups from the latest build. lastExpandItems keeps the previous build so isItemChecked can
     * carry each header's checked flag over to the rebuilt groups.
     */
    private List<AppSpecialTimeExpandItemInfo> expandItems;
    private List<AppSpecialTimeExpandItemInfo> lastExpandItems;
    /**
     * Lets only the first time-based build force the last group's header to checked.
     */
    private boolean firstExpand = true;

    private AppSpecialMediaSelectCollection selectCollection;
    /**
     * The four age buckets filled by groupByTime and read back by getMediaListByType. An empty
     * mediaList leaves their earlier contents untouched.
     */
    private ArrayList<Media> weekMediaList;
    private ArrayList<Media> threeMonthMediaList;
    private ArrayList<Media> halfYearMediaList;
    private ArrayList<Media> olderMediaList;

    /**
     * 1 means a confirmed delete cleans immediately; 0 and other values do not (see
     * showDeleteDialog and removeDeletedMedia).
     */
    private int cleanType = 0;

    /**
     * Created lazily on the first audio preview and reused for every later one.
     */
    private MediaPlayer mediaPlayer;
    // Set when pause() stopped a playing preview, so resume() restarts only that one.
    private boolean pausedPlayback;
    /**
     * Maps album to its media. LinkedHashMap keeps the folder groups in the order their first item
     * appeared in mediaList.
     */
    private LinkedHashMap<String, List<Media>> mediaGroups;
    private boolean cleanable;

    private int sourceType;
    /**
     * Set true by the progress dialog's completion callback and reset by dismissProgressDialog.
     */
    private boolean calculating = false;

    AppSpecialFileCalculateProgressDialog progressDialog;
    private boolean resultDialogShown = false;

    /**
     * The fields are assigned before the two init calls, because initDeleteHelper reads pageMode
     * through isGridMode.
     */
    public AppSpecialMediaChoosePresenter(Context context, int listType, AppSpecialMediaChooseContract.View view, boolean cleanable, int pageMode, int cleanType, int sourceType) {
        super(context, view);
        this.context = context;
        this.listType = listType;
        this.cleanable = cleanable;
        this.pageMode = pageMode;
        this.cleanType = cleanType;
        this.sourceType = sourceType;
        subscribeRxBus();
        initDeleteHelper();
    }

    /**
     * The items are unchecked while getAllSelected still returns them; calling clearAll first
     * would leave their checked flags set. Passing -1 to refreshItem refreshes the whole list.
     */
    private void clearSelection() {
        for (Media item : selectCollection.getAllSelected()) {
            item.checked = false;
        }
        viewRef.get().refreshItem(-1);
        selectCollection.clearAll();
    }

    /**
     * Hands a new ArrayList copy of the selection to the share helper.
     */
    private void shareSelected() {
        ShareUtil.shareMedia(viewRef.get().getRxActivity(), new ArrayList<>(selectCollection.getAllSelected()));
    }

    /**
     * 按 album 文件夹归组。
     */
    private List<AppSpecialTimeExpandItemInfo> groupByFolder() {
        // Every item gets rank -1, which marks folder grouping for buildExpandItem, isItemChecked
        // and getMediaListByType. Each album list is sorted with MediaTimeComparator before its
        // header is built, so every group has at least one item. An empty or null mediaList
        // returns an empty result and keeps the old mediaGroups.
        expandItems = new ArrayList<>();
        if (mediaList == null || mediaList.isEmpty()) {
            return expandItems;
        }
        mediaGroups = new LinkedHashMap<>();
        for (Media media : mediaList) {
            media.rank = -1;
            List<Media> item = mediaGroups.get(media.album);
            if (item == null) {
                item = new ArrayList<>();
                mediaGroups.put(media.album, item);
            }
            item.add(media);
        }

        for (Map.Entry<String, List<Media>> entry : mediaGroups.entrySet()) {
            List<Media> list = entry.getValue();
            Collections.sort(list, new MediaTimeComparator());
            expandItems.add(buildExpandItem(list, -1));
        }
        return expandItems;
    }

    private List<AppSpecialTimeExpandItemInfo> groupByTime() {
        expandItems = new ArrayList<>();
        // Sorting a copy and then swapping it in means a caller's list passed to setMediaList is
        // never reordered.
        List<Media> initList = new ArrayList<>(this.mediaList);
        Collections.sort(initList, new MediaTimeComparator());
        this.mediaList = initList;
        if (CleanUnitUtil.isListEmpty(initList)) {
            return expandItems;
        }
        weekMediaList = new ArrayList<>();
        threeMonthMediaList = new ArrayList<>();
        halfYearMediaList = new ArrayList<>();
        olderMediaList = new ArrayList<>();

        for (Media media : this.mediaList) {
            // Age in seconds, with dateAdded read as epoch milliseconds. The limits are 604800 s
            // (7 days) for rank 1, 7776000 s (90 days) for rank 2 and 15552000 s (180 days) for
            // rank 3; anything older is rank 4. Example: a file added 10 days ago gives 864000 s,
            // which is rank 2.
            long fileSec = (System.currentTimeMillis() - media.dateAdded) / 1000;
            if (fileSec < 7 * 24 * 3600) {
                media.rank = 1;
                weekMediaList.add(media);
            } else if (fileSec < 3 * 30 * 24 * 3600) {
                media.rank = 2;
                threeMonthMediaList.add(media);
            } else if (fileSec < 6 * 30 * 24 * 3600) {
                media.rank = 3;
                halfYearMediaList.add(media);
            } else {
                media.rank = 4;
                olderMediaList.add(media);
            }
        }
        // Only add non-empty groups to expandItems
        if (!CleanUnitUtil.isListEmpty(weekMediaList)) {
            this.expandItems.add(buildExpandItem(weekMediaList, 1));
        }
        if (!CleanUnitUtil.isListEmpty(threeMonthMediaList)) {
            this.expandItems.add(buildExpandItem(threeMonthMediaList, 2));
        }
        if (!CleanUnitUtil.isListEmpty(halfYearMediaList)) {
            this.expandItems.add(buildExpandItem(halfYearMediaList, 3));
        }
        if (!CleanUnitUtil.isListEmpty(olderMediaList)) {
            this.expandItems.add(buildExpandItem(olderMediaList, 4));
        }

        // 首次加载：标记最后一组
        if (this.expandItems.size() > 0 && firstExpand) {
            firstExpand = false;
            // Marks the oldest non-empty group. On later builds buildExpandItem restores each
            // header's checked flag from lastExpandItems instead.
            this.expandItems.get(this.expandItems.size() - 1).setChecked(true);
        }
        return expandItems;
    }

    /** Collects selected file paths — used by ImageCleanDeleteHelper. */
    private ArrayList<String> collectSelectedPaths() {
        ArrayList<String> selectedPathList = new ArrayList<>();
        for (Media item : selectCollection.getAllSelected()) {
            selectedPathList.add(item.path);
        }
        return selectedPathList;
    }

    /**
     * Only grid modes get a helper; otherwise it is null. That holds because showDeleteDialog uses
     * it only when pageMode is 1, which is a grid mode. The helper pulls the selected paths
     * through getPaths and reports the deleted paths back through setPaths.
     */
    private void initDeleteHelper() {
        if (isGridMode()) {
            deleteHelper = new ImageCleanDeleteHelper((BaseActivity) context, new ImageCleanDeleteHelper.Callback() {
                @Override
                public void setPaths(@NotNull ArrayList<String> deletePaths) {
                    AppSpecialMediaChoosePresenter.this.removeDeletedMedia(deletePaths);
                }

                @NotNull
                @Override
                public ArrayList<String> getPaths() {
                    return collectSelectedPaths();
                }
            });
        } else {
            deleteHelper = null;
        }
    }

    /**
     * All three subscriptions are bound to the view's lifecycle, and each error handler ignores
     * the error so the stream is not broken.
     */
    private void subscribeRxBus() {
        RxBus.getInstance().observe(AppSpecialFileCalculateCommand.class)
                .compose(viewRef.get().bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<AppSpecialFileCalculateCommand>) command -> {
                    // A single media is removed only when flag is true, while every entry of
                    // mediaList is removed regardless of flag. removeDeletedMedia relies on this
                    // second path.
                    if (command.media != null && command.flag) {
                        removeMedia(command.media);
                    }
                    if (command.mediaList != null && !CleanUnitUtil.isListEmpty(command.mediaList)) {
                        for (Media item : command.mediaList) {
                            removeMedia(item);
                        }
                    }
                    viewRef.get().refreshList();
                }, throwable -> {
                });

        RxBus.getInstance().observe(AppSpecialCollectNewFileCommand.class)
                .compose(viewRef.get().bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<AppSpecialCollectNewFileCommand>) command -> {
                    // An empty collect only refreshes the list. Otherwise the items go to
                    // AppSpecialCollectManager only when the command's type matches this list.
                    // They are still deselected and marked collected here, and the first entry
                    // with the same path is dropped from mediaList.
                    if (command.collectList == null || command.collectList.size() == 0) {
                        viewRef.get().refreshList();
                        return;
                    }
                    if (command.collectType == listType) {
                        AppSpecialCollectManager.getInstance().addMedia(new ArrayList<>(command.collectList));
                    }
                    selectCollection.deselectAll(new ArrayList<>(command.collectList));
                    for (Media item : command.collectList) {
                        Media targetMedia = null;
                        for (Media media : mediaList) {
                            if (media.path.equals(item.path)) {
                                targetMedia = media;
                                break;
                            }
                        }
                        if (targetMedia != null) {
                            targetMedia.collected = true;
                            mediaList.remove(targetMedia);
                        }
                    }
                    viewRef.get().refreshList();
                }, throwable -> {
                });

        RxBus.getInstance().observe(ShowResultDialogCommand.class)
                .compose(viewRef.get().bindToLifecycle())
                .subscribe((Consumer<ShowResultDialogCommand>) command -> {
                    // When the result dialog is reported as not shown, the view may close itself
                    // if nothing is left to show.
                    this.resultDialogShown = command.getShowResult();
                    if (!this.resultDialogShown) {
                        viewRef.get().finishIfEmpty();
                    }
                }, throwable -> {
                });
    }

    private boolean isGridMode() {
        return pageMode == 1 || pageMode == 2;
    }

    /**
     * Maps time ranks 1 to 4 to their header labels. Any other rank, or a failure reading the
     * string, yields an empty title.
     */
    private String getTimeLabel(int rank) {
        try {
            if (rank == 1) {
                return BaseApp.getInstance().getApplication().getString(R.string.WhatsAppCleaning_Time_Recent);
            } else if (rank == 2) {
                return BaseApp.getInstance().getApplication().getString(R.string.WhatsAppCleaning_Time_Aweekago);
            } else if (rank == 3) {
                return BaseApp.getInstance().getApplication().getString(R.string.WhatsAppCleaning_Time_ThreeMonthsago);
            } else if (rank == 4) {
                return BaseApp.getInstance().getApplication().getString(R.string.WhatsAppCleaning_Time_Halfayearago);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private void preloadFileSizes(boolean isCleanImmediately) {
        if (isCleanImmediately) {
            return;
        }
        for (Media selectFile : selectCollection.getAllSelected()) {
            File file = new File(selectFile.path);
            file.length();
        }
    }

    @Override
    public List<AppSpecialTimeExpandItemInfo> getExpandItems() {
        // Saves the previous groups before rebuilding, so buildExpandItem can read the old header
        // states through isItemChecked.
        lastExpandItems = expandItems;
        if (listType == 0) {
            return groupByTime();
        } else {
            return groupByFolder();
        }
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        if (isGridMode()) {
            return new CommonGridLayoutManager(viewRef.get().getRxActivity(), 3);
        }
        return new LinearLayoutManager(viewRef.get().getRxActivity());
    }

    @Override
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismissAllowingStateLoss();
            calculating = false;
        }
    }

    @Override
    public void moveSelectedFiles() {
        // Does nothing without a selection or before setMediaList has created the collection.
        if (selectCollection == null || selectCollection.getSelectedTotalSize() <= 0) {
            return;
        }
        List<String> imagePathList = new ArrayList<>();
        for (Media selectFile : selectCollection.getAllSelected()) {
            String backupPath;
            // Types 1 and 2 go to the camera path and are queued for a media scan so the gallery
            // indexes the copies. All other types go to the backup path.
            if (selectFile.type == 1 || selectFile.type == 2) {
                backupPath = FileConstants.Companion.getCameraPath() + File.separator;
                imagePathList.add(backupPath + selectFile.displayName);
            } else {
                backupPath = FileConstants.Companion.getBackupPath();
            }
            // Adds a trailing separator when it is missing. Example: a backup path of "/x/Backup"
            // becomes "/x/Backup/" before the display name is appended.
            if (backupPath.lastIndexOf(File.separator) != backupPath.length() - 1) {
                backupPath += File.separator;
            }
            File srcFile = new File(selectFile.path);
            File targetFile = new File(backupPath + selectFile.displayName);
            // A failed copy is only printed and the loop moves on to the next file. Each
            // successful copy shows its own toast.
            try {
                L.logError("源文件: " + selectFile.path + ", 目标路径: " + backupPath + selectFile.displayName);
                CleanUtils.copyFile(srcFile, targetFile);
                ToastUtils.showShortToast(mContext.getResources().getString(R.string.Datacollation_Saveto, backupPath));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (imagePathList.size() > 0) {
            try {
                String[] imagePaths = new String[imagePathList.size()];
                imagePathList.toArray(imagePaths);
                MediaScannerConnection.scanFile(mContext, imagePaths, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cleanType == 1) {
            onMoveFinished(true);
        } else if (cleanType == 0) {
            onMoveFinished(false);
        }
    }

    @Override
    public void release() {
        if (mediaPlayer != null) {
            // MediaPlayer.stop throws IllegalStateException outside the prepared, started, paused
            // or completed states. Catching it lets release() still run.
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
        }
    }

    @Override
    public boolean needsRefresh() {
        if (mediaList == null) {
            return false;
        }
        // Returns true as soon as any listed file is missing from disk, without checking the rest.
        for (Media media : mediaList) {
            if (!new File(media.path).exists()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void refresh() {
        // Missing files are gathered first and removed afterwards, because removing from mediaList
        // while iterating it would throw ConcurrentModificationException. removeMedia also posts
        // an updated group size for each one.
        List<Media> gone = new ArrayList<>();
        for (Media media : mediaList) {
            if (!new File(media.path).exists()) {
                gone.add(media);
            }
        }
        for (Media media : gone) {
            removeMedia(media);
        }
        viewRef.get().refreshList();
    }

    @Override
    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            pausedPlayback = true;
        }
    }

    @Override
    public void resume() {
        // Restarts playback only when pause() interrupted it. The flag is cleared in every case,
        // so a second resume does nothing.
        if (mediaPlayer != null && pausedPlayback) {
            mediaPlayer.start();
        }
        pausedPlayback = false;
    }

    @Override
    public void initErrorView() {
        viewRef.get().finishIfEmpty();
    }

    @Override
    public boolean isResultDialogShown() {
        return resultDialogShown;
    }

    @Override
    public void showDeleteDialog() {
        // Returns with an empty selection. Page mode 1 hands off to deleteHelper, which was
        // created because mode 1 is a grid mode. Other modes show a confirmation dialog, and only
        // when the activity is not finishing.
        if (selectCollection.getAllSelected().size() <= 0) {
            return;
        }
        if (pageMode == 1) {
            deleteHelper.showDeleteDialog();
            return;
        }
        if (cleanType == 1) {
            onClearTrigger(true);
        } else if (cleanType == 0) {
            onClearTrigger(false);
        }
        Activity activity = (BaseActivity) viewRef.get().getRxActivity();
        TrashExitDialog dialog = new TrashExitDialog();
        dialog.setTitle(activity.getString(R.string.WhatsAppCleaning_Dialoge_Title));
        dialog.setContent(activity.getString(R.string.WhatsAppCleaning_Dialoge_Content));
        dialog.setConfirmText(activity.getString(R.string.WhatsAppCleaning_Dialoge_ButtonDelete));
        dialog.setCancelText(activity.getString(R.string.WhatsAppCleaning_Dialoge_ButtonCancel));
        dialog.setConfirmListener((CommonDialog.ConfirmListener) view -> {
            // Only cleanType 1 confirms an immediate clean. Every other type runs the size
            // calculation with a deferred clean.
            boolean bIsCleanImmediately = true;
            if (cleanType == 1) {
                onDeleteSuccess(true);
            } else if (cleanType == 0) {
                onDeleteFailed(true);
                bIsCleanImmediately = false;
            } else {
                bIsCleanImmediately = false;
            }
            startCalculate(bIsCleanImmediately);
        });
        dialog.setCancelListener((CommonDialog.CancleListener) view -> {
            if (cleanType == 1) {
                onDeleteSuccess(false);
            } else if (cleanType == 0) {
                onDeleteFailed(false);
            }
        });
        if (!viewRef.get().getRxActivity().isFinishing()) {
            dialog.show(viewRef.get().getRxActivity().getSupportFragmentManager(), "");
        }
    }

    @Override
    public void onShare() {
        onShareFinished(true);
        shareSelected();
    }

    /**
     * Reads a header's checked state from the previous build. Time mode matches by rank against
     * the header type; otherwise it matches a header whose path equals the album. With no previous
     * build, or no match, it returns false.
     */
    private boolean isItemChecked(int rank, String name) {
        if (lastExpandItems == null || lastExpandItems.isEmpty()) {
            return false;
        }
        for (Object data : lastExpandItems) {
            if (!(data instanceof AppSpecialTimeExpandItemInfo)) {
                continue;
            } else {
                AppSpecialTimeExpandItemInfo itemInfo = (AppSpecialTimeExpandItemInfo) data;
                if (listType == 0 && itemInfo.getType() == rank) {
                    return itemInfo.isChecked();
                }
                if (!TextUtils.isEmpty(itemInfo.getPath()) && itemInfo.getPath().equals(name)) {
                    return itemInfo.isChecked();
                }
            }
        }
        return false;
    }

    private void startCalculate(boolean bIsCleanImmediately) {
        // A new dialog is created on every call, and it receives the selection to process. Its
        // completion callback sets calculating, which isCalculating reports. The trailing
        // FileChooseAllCommand carries rank -2 and no group.
        progressDialog = new AppSpecialFileCalculateProgressDialog();
        progressDialog.setCompleteCallBack(() -> calculating = true);
        preloadFileSizes(bIsCleanImmediately);
        progressDialog.prepareCollection(selectCollection, pageMode, cleanable, bIsCleanImmediately);
        if (!viewRef.get().getRxActivity().isFinishing()) {
            progressDialog.show(viewRef.get().getRxActivity().getSupportFragmentManager(), "");
        }
        RxBus.getInstance().post(new FileChooseAllCommand(listType, -2, false, null));
    }

    @Override
    public boolean isCalculating() {
        return calculating;
    }

    /**
     * Removes the item from both the list and the selection, then posts the new selected size of
     * its group so header state stays consistent.
     */
    private void removeMedia(Media media) {
        mediaList.remove(media);
        selectCollection.deselectMedia(media);
        RxBus.getInstance().post(new FileChooseAllCommand(listType, media.rank, false, selectCollection.getSelectedSizeOf(media.rank, media.album), media.album));
    }

    @Override
    public void setMediaList(List<Media> mediaList) {
        // A new selection collection is built on every call, so any earlier selection is dropped
        // along with the old list.
        this.mediaList = mediaList;
        this.selectCollection = new AppSpecialMediaSelectCollection(BaseApp.getInstance().getApplication(), listType);
    }

    @Override
    public void onAdapterItemClick(View view, Object item, int childPosition) {
        // 点击子项缩略图 → 打开预览
        if ("TAG_VIEW".equals(view.getTag()) && item instanceof Media) {
            openMedia(view, (Media) item);
            return;
        }
        // 点击单个文件行 → 切换选中
        if (item instanceof Media) {
            // Toggling an item compares the selection against the full size of its group.
            // selectMediaIfSize reports whether the group is now fully selected, and the posted
            // command carries that flag with the group's selected size.
            Media media = (Media) item;
            int rank = media.rank;
            if (selectCollection.isSelected(media)) {
                selectCollection.deselectMediaIfSize(media, getMediaListByType(rank, media.album).size());
                media.checked = false;
                RxBus.getInstance().post(new FileChooseAllCommand(listType, rank, false,
                        selectCollection.getSelectedSizeOf(rank, media.album), media.album));
            } else {
                boolean isAllSelected = selectCollection.selectMediaIfSize(media, getMediaListByType(rank, media.album).size());
                media.checked = true;
                RxBus.getInstance().post(new FileChooseAllCommand(listType, rank, isAllSelected,
                        selectCollection.getSelectedSizeOf(rank, media.album), media.album));
            }
            viewRef.get().refreshItem(childPosition);
        } else if (item instanceof Boolean) {
            // 点击分组头复选框
            try {
                boolean isSelectAll = ((Boolean) item);
                List<Media> embeddedItem = null;
                String albumPath = null;
                int rank = childPosition;
                if (listType == 0) {
                    embeddedItem = getMediaListByType(rank, null);
                } else {
                    albumPath = (String) view.getTag();
                    if (albumPath != null) {
                        embeddedItem = mediaGroups.get(albumPath);
                    }
                    rank = -1;
                }
                long groupSize = 0;
                for (Media m : embeddedItem) {
                    groupSize += m.size;
                }
                if (isSelectAll) {
                    L.logDebug("onAdapterItemClick 全选");
                    selectCollection.select(embeddedItem, rank);
                    RxBus.getInstance().post(new FileChooseAllCommand(listType, rank, isSelectAll, groupSize, albumPath));
                } else {
                    L.logDebug("onAdapterItemClick 取消全选");
                    selectCollection.deselect(rank, albumPath);
                    RxBus.getInstance().post(new FileChooseAllCommand(listType, rank, isSelectAll, 0L, albumPath));
                }
                viewRef.get().refreshItem(-1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Tab state: 0 when nothing is selected by size, 1 when there is a selected size and
        // getSelectedMedia is non-empty, 2 when there is a selected size but getSelectedMedia is
        // empty.
        int selectionState = 0;
        long selectedTotalSize = selectCollection.getSelectedTotalSize();
        int selectedCount = selectCollection.getSelectedMedia().size();
        if (selectedTotalSize > 0) {
            if (selectedCount > 0) {
                selectionState = 1;
            } else {
                selectionState = 2;
            }
        }
        viewRef.get().setTab(selectionState);
    }

    private void openMedia(View childView, Media childModel) {
        // Images and videos open the in-app viewer, and any other non-audio file is opened by path
        // through MediaFileUtil.
        if (MediaFileUtil.isImageFile(childModel.path) || MediaFileUtil.isVideoFile(childModel.path)) {
            AppSpecialMediaViewActivity.start(viewRef.get().getRxActivity(), cleanType, childModel, cleanable, listType, sourceType);
        } else if (MediaFileUtil.isAudioFile(childModel.path)) {
            // Audio previews use state 0 for idle, 2 for playing and 1 for paused. Starting a new
            // track resets every child in every group to 0 first, so only one row ever shows as
            // playing. reset() comes before setDataSource because MediaPlayer accepts a data
            // source only in its idle state.
            if (childModel.state == 0) {
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
                try {
                    for (int i = 0; i < expandItems.size(); i++) {
                        if (expandItems.get(i) instanceof AppSpecialTimeExpandItemInfo) {
                            for (Media media : expandItems.get(i).getChildList()) {
                                media.state = 0;
                            }
                        }
                    }
                    childModel.state = 2;
                    mediaPlayer.setDataSource(childModel.path);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    // When the track finishes, its row returns to idle and the list is redrawn.
                    mediaPlayer.setOnCompletionListener(mp -> {
                        childModel.state = 0;
                        viewRef.get().refreshItem(-1);
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (childModel.state == 2) {
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }
                childModel.state = 1;
            } else if (childModel.state == 1) {
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                }
                childModel.state = 2;
            }
            viewRef.get().refreshItem(-1);
        } else {
            MediaFileUtil.openFile(viewRef.get().getRxActivity(), childModel.path);
        }
    }

    /**
     * Expects a non-empty list, which both callers guarantee, since it reads the first item. The
     * summed size becomes the formatted summary and is also stored through setTime. Folder groups
     * take the first item's artist as title and its album as path, while time groups take the time
     * label.
     */
    private AppSpecialTimeExpandItemInfo buildExpandItem(List<Media> list, int rank) {
        AppSpecialTimeExpandItemInfo mediaGroupInfo = new AppSpecialTimeExpandItemInfo();
        long totalFileSize = 0;
        for (Media media : list) {
            totalFileSize += media.size;
        }
        mediaGroupInfo.setSummary(StorageUtil.formatStorageSize(totalFileSize));
        mediaGroupInfo.setTime(totalFileSize);
        mediaGroupInfo.setMediaList(list);
        mediaGroupInfo.setTitle(rank == -1 ? list.get(0).artist : getTimeLabel(rank));
        if (rank == -1) {
            mediaGroupInfo.setPath(list.get(0).album);
        }
        mediaGroupInfo.setChecked(isItemChecked(rank, list.get(0).album));
        mediaGroupInfo.setType(rank);
        return mediaGroupInfo;
    }

    /**
     * Rank -1 looks up the album in mediaGroups, and ranks 1 to 3 return their buckets. Rank 4,
     * and any rank not listed, fall through to olderMediaList.
     */
    private List<Media> getMediaListByType(int rank, String albumPath) {
        List<Media> embeddedItem = olderMediaList;
        switch (rank) {
            case -1:
                embeddedItem = mediaGroups.get(albumPath);
                break;
            case 1:
                embeddedItem = weekMediaList;
                break;
            case 2:
                embeddedItem = threeMonthMediaList;
                break;
            case 3:
                embeddedItem = halfYearMediaList;
                break;
        }
        return embeddedItem;
    }

    private void removeDeletedMedia(ArrayList<String> deletePaths) {
        boolean bIsCleanImmediately = cleanType == 1;
        preloadFileSizes(bIsCleanImmediately);
        List<Media> removeList = new ArrayList<>();
        // Matching uses endsWith, so a deleted path that carries a prefix before the media path
        // still matches. removeList is built from the selection before clearSelection empties it.
        for (Media media : selectCollection.getAllSelected()) {
            for (String path : deletePaths) {
                if (path.endsWith(media.path)) {
                    removeList.add(media);
                }
            }
        }
        // The subscription in this presenter receives this command and removes every listed media
        // from mediaList, then refreshes the view.
        RxBus.getInstance().post(new AppSpecialFileCalculateCommand(removeList, cleanType, true));
        clearSelection();
        RxBus.getInstance().post(new FileChooseAllCommand(listType, -2, false, null));
    }

    private void onShareFinished(boolean succ) {
    }

    private void onClearTrigger(boolean cleanAfterBackup) {
    }

    private void onDeleteSuccess(boolean cleanAfterBackup) {
    }

    private void onDeleteFailed(boolean cleanAfterDelete) {
    }

    private void onMoveFinished(boolean cleanAfterBackup) {
    }
}
