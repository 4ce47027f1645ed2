/*
 * Runs one batch on an RxJava io thread and shows its progress as a percentage bar and a running
 * byte total. The caller picks the batch with prepareCollection or prepareSaveInfos before showing
 * the dialog; initData runs whichever list was prepared, or dismisses at once when neither was.
 * Progress reaches the views through the static update methods, which find the dialog in the
 * static current field and hand view changes to BaseApp.post. At the end, finish notifies the
 * callback and posts ShowResultDialogCommand on RxBus; for save runs it also opens the result
 * dialog. The delete and store-move runs additionally post a command with the files that
 * succeeded.
 */
package com.cylerix.android.keepclean.special.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cylerix.android.keepclean.bean.Media;
import com.cylerix.android.keepclean.constants.Constants;
import com.cylerix.android.keepclean.constants.FileConstants;
import com.cylerix.android.keepclean.special.collection.AppSpecialMediaSelectCollection;
import com.cylerix.android.keepclean.special.command.AppSpecialCollectNewFileCommand;
import com.cylerix.android.keepclean.special.command.AppSpecialFileCalculateCommand;
import com.cylerix.android.keepclean.special.command.ShowResultDialogCommand;
import com.cylerix.android.keepclean.special.model.MediaSaveInfo;
import com.cylerix.android.keepclean.util.CleanUnitUtil;
import com.cylerix.android.keepclean.util.CleanUtils;
import com.cylerix.android.keepclean.util.MediaFileUtil;
import com.cylerix.android.keepfile.R;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.BaseDialog;
import com.pelrivik.android.base.RxBus;
import com.pelrivik.android.base.utils.L;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Progress of a batch run over the selected media of the special-app clean: deleting them
 * (clean immediately), or moving them into the KeepFiles store (Image/Video/Audio/Other), or,
 * for a list of MediaSaveInfo, copying them back to the phone. Save runs end with
 * AppSpecialFileCalculateResultDialog (success, or failure with the files that failed).
 */
public class AppSpecialFileCalculateProgressDialog extends BaseDialog {

  // The dialog that the static update calls (and the RxJava combiners) report to.
  private static AppSpecialFileCalculateProgressDialog current;

  private ProgressBar progressBar;
  private TextView tvTitle;
  private TextView tvSize;

  private AppSpecialFileCalculateResultDialog.CompleteCallBack completeCallBack;

  /**
   * mediaList and saveInfos rule each other out: each prepare method sets one and nulls the other,
   * and initData checks saveInfos first.
   */
  private List<Media> mediaList;
  private int collectType;
  private boolean cleanable;
  private boolean cleanImmediately;

  private ArrayList<MediaSaveInfo> saveInfos;
  private int category;

  /**
   * total is the item count and the progress denominator; doneSize adds up the bytes handled so
   * far.
   */
  private int total;
  private long doneSize;
  private Disposable disposable;

  /**
   * Registering in the constructor, and again in initData, makes the newest dialog the one that
   * receives static updates.
   */
  public AppSpecialFileCalculateProgressDialog() {
    current = this;
  }

  public void setCompleteCallBack(AppSpecialFileCalculateResultDialog.CompleteCallBack completeCallBack) {
    this.completeCallBack = completeCallBack;
  }

  /**
   * Takes a copy of the selection. With cleanImmediately the files are deleted; otherwise they
   * are moved into the KeepFiles store (copied only when the page is not cleanable).
   */
  public void prepareCollection(AppSpecialMediaSelectCollection collection, int pageMode, boolean cleanable, boolean cleanImmediately) {
    // A copy, so later changes to the selection do not alter a running batch.
    this.mediaList = new ArrayList<>(collection.getAllSelected());
    this.collectType = collection.getMode();
    this.cleanable = cleanable;
    this.cleanImmediately = cleanImmediately;
    this.saveInfos = null;
    this.total = mediaList.size();
  }

  /**
   * Copies the given files back to the phone: category 1 (image) and 2 (video) to the camera
   * folder, anything else to the backup folder.
   */
  public void prepareSaveInfos(ArrayList<MediaSaveInfo> saveInfos, int category) {
    this.saveInfos = saveInfos;
    this.category = category;
    this.mediaList = null;
    this.total = saveInfos.size();
  }

  /**
   * count is the number of items done so far, turned into a percentage by showProgress.
   */
  public static void updateMediaScan(Media media, Long count) {
    AppSpecialFileCalculateProgressDialog dialog = current;
    if (dialog != null) {
      dialog.showProgress(count);
    }
  }

  public static void updateMediaSize(Media media, Long size) {
    AppSpecialFileCalculateProgressDialog dialog = current;
    if (dialog != null) {
      dialog.addSize(size);
    }
  }

  public static void updateMediaProgress(Media media, Long index) {
    AppSpecialFileCalculateProgressDialog dialog = current;
    if (dialog != null) {
      dialog.showProgress(index);
    }
  }

  public static void updateSaveInfoSize(MediaSaveInfo info, Long size) {
    AppSpecialFileCalculateProgressDialog dialog = current;
    if (dialog != null) {
      dialog.addSize(size);
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.dialog_app_special_calculate_progress;
  }

  @Override
  protected void initView(View view) {
    // Not cancelable, and onKey swallows back, so the user cannot interrupt the run.
    setCancelable(false);
    progressBar = view.findViewById(R.id.progress_bar);
    tvTitle = view.findViewById(R.id.tv_progress_title);
    tvSize = view.findViewById(R.id.tv_progress_size);
    // The title reads "deleting" only for an immediate-clean collection run; save-info runs and
    // store moves show "saving".
    tvTitle.setText(cleanImmediately && saveInfos == null ? R.string.PictureCleanup_Deleting : R.string.AppSpecial_Saving);
    progressBar.setProgress(0);
  }

  @Override
  protected void initData() {
    current = this;
    if (saveInfos != null) {
      runSaveInfos();
    } else if (mediaList != null) {
      runMedias();
    } else {
      dismissAllowingStateLoss();
    }
  }

  @Override
  protected void initListener() {
  }

  @Override
  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    // Back is swallowed while the batch runs.
    return keyCode == KeyEvent.KEYCODE_BACK;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Cleared only while it still points here, so a newer dialog's registration survives this
    // one's teardown.
    if (current == this) {
      current = null;
    }
  }

  private void showProgress(long done) {
    BaseApp.post(() -> {
      if (progressBar != null && total > 0) {
        // Integer percentage: 3 of 8 items gives 300 / 8 = 37; skipped when total is 0.
        progressBar.setProgress((int) (done * 100 / total));
      }
    });
  }

  private void addSize(long size) {
    // doneSize grows on the calling thread; shown captures this call's total, so the posted update
    // shows that value even if more sizes arrive first.
    doneSize += size;
    long shown = doneSize;
    BaseApp.post(() -> {
      if (tvSize != null) {
        tvSize.setText(CleanUnitUtil.formatFileSize(shown));
      }
    });
  }

  /**
   * Checks run in order (image, video, audio) and the first match wins; any other file goes to
   * OTHER_FILE_DIR.
   */
  private static String collectDir(String path) {
    if (MediaFileUtil.isImageFile(path)) {
      return Constants.IMAGE_DIR;
    } else if (MediaFileUtil.isVideoFile(path)) {
      return Constants.VIDEO_DIR;
    } else if (MediaFileUtil.isAudioFile(path)) {
      return Constants.AUDIO_DIR;
    }
    return Constants.OTHER_FILE_DIR;
  }

  /**
   * One file: deleted, or copied into the store with its origin recorded (see
   * CleanUtils.readTrashRecord) and then removed when the page is cleanable. Returns whether it
   * worked.
   */
  private boolean processMedia(Media media) {
    // The size is read before deleting or moving, so a removed file still counts; a missing file
    // reads as 0 bytes.
    long size = new File(media.path).length();
    boolean ok;
    try {
      if (cleanImmediately) {
        ok = new File(media.path).delete();
      } else {
        File dir = new File(collectDir(media.path));
        if (!dir.exists()) {
          dir.mkdirs();
        }
        File target = new File(dir, media.displayName != null ? media.displayName : new File(media.path).getName());
        ok = CleanUtils.copyFileWithRecord(new File(media.path), target, media.artist, media.album);
        // The original is removed only after a successful copy and only on cleanable pages;
        // otherwise both copies remain.
        if (ok && cleanable) {
          new File(media.path).delete();
        }
      }
    } catch (Exception e) {
      L.logError("calculate " + media.path + " " + e.getMessage());
      ok = false;
    }
    // The size is added whether or not the operation worked.
    updateMediaSize(media, size);
    return ok;
  }

  private void runMedias() {
    List<Media> done = new ArrayList<>();
    ArrayList<MediaSaveInfo> failed = new ArrayList<>();
    // zip pairs each media with its 1-based position up to total, and map casts the combined value
    // back to Media.
    disposable = Observable.zip(Observable.fromIterable(mediaList),
            Observable.rangeLong(1, Math.max(total, 1)),
            MediaProgressCombiner.INSTANCE)
        .map(o -> {
          // done and failed are filled on the io thread and read in subscribe only after toList
          // has finished.
          Media media = (Media) o;
          if (processMedia(media)) {
            done.add(media);
          } else {
            // Failures are turned into MediaSaveInfo so the result dialog can list them.
            failed.add(MediaSaveInfo.convertMedia(media, media.path));
          }
          return media;
        })
        .toList()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(list -> {
          // Delete runs send the list of deleted files and call finish(false), so no result dialog
          // opens and failed is not shown.
          if (cleanImmediately) {
            RxBus.getInstance().post(new AppSpecialFileCalculateCommand(done, 0, true));
            finish(false, failed);
          } else {
            // The store entries keep their origin path in title, as the collect manager reads it.
            for (Media media : done) {
              media.title = media.path;
            }
            RxBus.getInstance().post(new AppSpecialCollectNewFileCommand(done, collectType));
            // Store moves end with the result dialog, which reports any failed files.
            finish(true, failed);
          }
        }, throwable -> finish(false, failed));
  }

  private void runSaveInfos() {
    ArrayList<MediaSaveInfo> failed = new ArrayList<>();
    // Category 1 or 2 goes to the camera folder; any other category goes to the backup folder.
    String targetDir = (category == 1 || category == 2)
        ? FileConstants.Companion.getCameraPath() : FileConstants.Companion.getBackupPath();
    disposable = Observable.fromIterable(saveInfos)
        .map(info -> {
          File from = new File(info.currPath);
          try {
            File dir = new File(targetDir);
            if (!dir.exists()) {
              dir.mkdirs();
            }
            // A false return and an exception both add the item to failed; the source file is
            // never deleted on this path.
            if (!CleanUtils.copyFile(from, new File(dir, info.name != null ? info.name : from.getName()))) {
              failed.add(info);
            }
          } catch (Exception e) {
            failed.add(info);
          }
          updateSaveInfoSize(info, from.length());
          // indexOf gives the item's position, and adding 1 makes the count 1-based, so the last
          // item gives 100%.
          showProgress(saveInfos.indexOf(info) + 1);
          return info;
        })
        .toList()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(list -> finish(true, failed), throwable -> finish(true, failed));
  }

  /**
   * Ends the run: reports completion, tells the page whether a result dialog follows, and shows
   * it for save runs.
   */
  private void finish(boolean showResult, ArrayList<MediaSaveInfo> failed) {
    // Order: callback first, then the RxBus command, then the result dialog, and finally
    // dismissal.
    if (completeCallBack != null) {
      completeCallBack.onComplete();
    }
    RxBus.getInstance().post(new ShowResultDialogCommand(showResult));
    FragmentActivity activity = getActivity();
    // The result dialog opens only while the activity is alive; code 0 means every file worked and
    // 1 means some failed.
    if (showResult && activity != null && !activity.isFinishing()) {
      AppSpecialFileCalculateResultDialog.newInstance(failed.isEmpty() ? 0 : 1, failed)
          .show(activity.getSupportFragmentManager(), "");
    }
    dismissAllowingStateLoss();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Disposing on destroy stops a batch that is still running, and finish is then never called
    // for it.
    if (disposable != null && !disposable.isDisposed()) {
      disposable.dispose();
    }
  }
}
