/*
 * Drives the app-specific clean screen. start subscribes to three bus commands: two feed per-type
 * file results into arrangeHelper and refresh the view, and the scan-finish command runs
 * scanSpecialTrash once. That scan builds one trash group per AppSpecialClean app on a background
 * thread, accumulating totalSize and trashList, seeds arrangeHelper's keep paths and runs its
 * per-app scan, then reports everything to the view on the main thread. pkgName sets the scope:
 * empty means all installed apps with per-group selection, while a set value means only that
 * package. startClean passes the chosen media through IntentModel and opens the result screen.
 */
package com.cylerix.android.keepclean.special.clean;

import android.content.Context;
import android.text.TextUtils;

import com.cylerix.android.keepclean.bean.Media;
import com.cylerix.android.keepclean.constants.AppSpecialClean;
import com.cylerix.android.keepclean.data.intentmodel.IntentModel;
import com.cylerix.android.keepclean.data.model.AppSpecialTrash;
import com.cylerix.android.keepclean.receiver.AppInstallReceiver;
import com.cylerix.android.keepclean.special.arrange.AppSpecialArrangeScanHelper;
import com.cylerix.android.keepclean.special.collection.AppSpecialCollectManager;
import com.cylerix.android.keepclean.special.command.AppSpecialCollectFileScanFinishCommand;
import com.cylerix.android.keepclean.special.command.AppSpecialCollectNewFileCommand;
import com.cylerix.android.keepclean.special.command.AppSpecialFileCalculateCommand;
import com.cylerix.android.keepclean.special.helper.SocialAppListHelper;
import com.pelrivik.android.base.BasePresenter;
import com.pelrivik.android.base.RxBus;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.StorageUtil;
import com.pelrivik.android.base.utils.Trace;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AppSpecialCleanPresenter extends BasePresenter<AppSpecialCleanContract.View>
    implements AppSpecialCleanContract.Presenter {

  /**
   * Sum of the media sizes scanPackage found for packages in scope, lowered by removeSelected; the
   * view shows it added to the arrange helper's own total.
   */
  private long totalSize;
  /**
   * Padding slept at the end of the scan so that it lasts at least five seconds; it stays at its
   * default 0 when the scan alone already took that long.
   */
  private long delayMillis;
  /**
   * Empty or null means every installed app in AppSpecialClean is in scope; otherwise only this
   * package counts toward sizes and cleaning.
   */
  private String pkgName;
  private ArrayList<AppSpecialTrash> trashList = new ArrayList<>();
  /**
   * Makes scanSpecialTrash run once per presenter, even if several scan-finish commands arrive.
   */
  private boolean scanStarted = false;
  private AppSpecialArrangeScanHelper arrangeHelper;

  public AppSpecialCleanPresenter(Context context, AppSpecialCleanContract.View view) {
    super(context, view);
    arrangeHelper = new AppSpecialArrangeScanHelper();
  }

  @Override
  public String getStoragePath() {
    return StorageUtil.getPath(StorageUtil.getStorageInfo().root);
  }

  @Override
  public void setSpecialPkg(String pkg) {
    this.pkgName = pkg;
    AppSpecialCollectManager.getInstance().start();
  }

  @Override
  public void openMediaChooser(int type) {
    ArrayList<Media> list = arrangeHelper.getMediaList(type);
    IntentModel.INSTANCE.setMediaList(list);
    AppSpecialMediaChooseActivity.start(mView.get().getActivity(), type, 1, pkgName);
  }

  /**
   * Each subscription is bound to the view's lifecycle and delivered on the main thread, so
   * arrangeHelper and the view are only touched there. The two progress commands refresh the type
   * lists, while the finish command starts the full scan.
   */
  private void registerRxBus() {
    RxBus.getInstance().observe(AppSpecialFileCalculateCommand.class)
        .compose(mView.get().bindToLifecycle())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe((Consumer<AppSpecialFileCalculateCommand>) cmd -> {
          arrangeHelper.onCalculateCommand(cmd);
          updateView();
        }, e -> {
        });
    RxBus.getInstance().observe(AppSpecialCollectNewFileCommand.class)
        .compose(mView.get().bindToLifecycle())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe((Consumer<AppSpecialCollectNewFileCommand>) cmd -> {
          arrangeHelper.onNewFileCollected(cmd);
          updateView();
        }, e -> {
        });
    // 接收扫描结束
    RxBus.getInstance().observe(AppSpecialCollectFileScanFinishCommand.class)
        .compose(mView.get().bindToLifecycle())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe((Consumer<AppSpecialCollectFileScanFinishCommand>) cmd -> scanSpecialTrash(), e -> {
        });
  }

  @Override
  public void start() {
    // registerRxBus calls mView.get() for the lifecycle binding, so the view must still be
    // available when start runs.
    registerRxBus();
  }

  /**
   * 扫描应用专清
   */
  private void scanSpecialTrash() {
    // Runs the package loop on the io scheduler, then pushes totalSize, trashList and the type
    // lists to the view on the main thread.
    if (scanStarted) {
      return;
    }
    scanStarted = true;
    long startTime = System.currentTimeMillis();
    Observable
        .just(1)
        .map((Func1<Integer, Integer>) temp -> {
          for (AppSpecialClean specialClean : AppSpecialClean.values()) {
            // With pkgName empty, uninstalled apps are skipped. With pkgName set, every enum value
            // reaches scanPackage, which still adds its trash group but counts its size only for
            // the matching package.
            if (TextUtils.isEmpty(pkgName) && !AppInstallReceiver.isInstalled(
                specialClean.getPkgName())) {
              continue;
            }
            scanPackage(specialClean.getPkgName());
            if (TextUtils.isEmpty(pkgName)) {
              // 设置已选择增量文件
              if (trashList != null) {
                // Keep paths are rebuilt for each app from the lowercased media paths of the group
                // scanPackage just added, and scanSpecialApp reads them; the search stops at the
                // first group of that app.
                arrangeHelper.getKeepPaths().clear();
                for (AppSpecialTrash trash : trashList) {
                  if (!trash.getPkgName()
                      .equals(specialClean.getPkgName())) {
                    continue;
                  }
                  if (trash.getTrashList() != null) {
                    for (Media media : trash.getTrashList()) {
                      arrangeHelper.getKeepPaths()
                          .add(media.path.toLowerCase());
                    }
                  }
                  break;
                }
              }
              arrangeHelper.scanSpecialApp(specialClean);
            } else if (pkgName.equals(specialClean.getPkgName())) {
              // 设置已选择增量文件
              if (trashList != null) {
                // Same keep-path setup as above, done only for the requested package.
                arrangeHelper.getKeepPaths().clear();
                for (AppSpecialTrash trash : trashList) {
                  if (!trash.getPkgName()
                      .equals(specialClean.getPkgName())) {
                    continue;
                  }
                  if (trash.getTrashList() != null) {
                    for (Media media : trash.getTrashList()) {
                      arrangeHelper.getKeepPaths()
                          .add(media.path.toLowerCase());
                    }
                  }
                  break;
                }
              }
              arrangeHelper.scanSpecialApp(specialClean);
            }
          }
          // Example: if the loop took 1,200 ms, delayMillis becomes 3,800 and the sleep brings the
          // total to about 5,000 ms.
          if (System.currentTimeMillis() - startTime < 5000) {
            delayMillis = 5000 - (System.currentTimeMillis() - startTime);
            L.logDebug("SpecialCleanDelayTime:" + delayMillis);
          }
          try {
            Thread.sleep(delayMillis);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
          return temp;
        })
        .subscribeOn(Schedulers.io())
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(temp -> {
          // The view may be gone or its activity finishing by the time the scan completes; in that
          // case the results are dropped.
          if (mView.get() != null
              && !mView.get()
              .getActivity()
              .isFinishing()) {
            mView.get()
                .showTrashSize(totalSize);
            mView.get()
                .showTrashList(calcTotalSize(), trashList);
            mView.get()
                .refreshList();
            updateView();
            mView.get()
                .onScanFinished();
          }
        }, e -> e.printStackTrace());
  }

  /**
   * Sums the groups that isSelectedForClean accepts. With a target package, only that package's
   * groups count, whatever their selected flag.
   */
  private long calcSelectedSize() {
    long selectedSize = 0;
    for (AppSpecialTrash trash : trashList) {
      if (!isSelectedForClean(trash, trash.getPkgName())) {
        continue;
      }
      selectedSize += trash.getSize();
    }
    return selectedSize;
  }

  /**
   * Sums every group's getSize, whether selected or not; the view shows this as the list total.
   */
  private long calcTotalSize() {
    long size = 0;
    if (trashList != null) {
      for (AppSpecialTrash trash : trashList) {
        size += trash.getSize();
      }
    }
    return size;
  }

  @Override
  public long getSelectedSize() {
    return calcSelectedSize();
  }

  @Override
  public AppSpecialArrangeScanHelper getArrangeHelper() {
    return arrangeHelper;
  }

  @Override
  public List<AppSpecialTrash> getTrashList() {
    return trashList;
  }

  @Override
  public void updateView() {
    mView.get()
        .showImageList(arrangeHelper.getType1Size(), arrangeHelper.getMediaList(1));
    mView.get()
        .showVideoList(arrangeHelper.getType2Size(), arrangeHelper.getMediaList(2));
    mView.get()
        .showFileList(arrangeHelper.getType4Size(), arrangeHelper.getMediaList(4));
    mView.get()
        .showAudioList(arrangeHelper.getType3Size(), arrangeHelper.getMediaList(3));
    mView.get()
        .showTotalSize(totalSize + arrangeHelper.getTotalSize());
  }

  @Override
  public void removeSelected() {
    // Removing through the iterator allows deletion during the walk without a
    // ConcurrentModificationException; each removed group's size is subtracted from totalSize
    // before the view is refreshed.
    Iterator<AppSpecialTrash> iterator = trashList.iterator();
    while (iterator.hasNext()) {
      AppSpecialTrash appSpecialTrash = iterator.next();
      if (isSelectedForClean(appSpecialTrash, appSpecialTrash.getPkgName())) {
        totalSize -= appSpecialTrash.getSize();
        iterator.remove();
      }
    }
    mView.get()
        .showTrashSize(totalSize);
    mView.get()
        .showTrashList(calcTotalSize(), trashList);
    mView.get()
        .refreshList();
    mView.get()
        .showTotalSize(totalSize + arrangeHelper.getTotalSize());
  }

  @Override
  public void startClean() {
    // With pkgName empty, only selected groups are collected and the static list stays empty. With
    // pkgName set, that package's groups are collected and every other non-empty group goes into
    // AppSpecialCleanIntentUtil.trashList.
    long size = 0;
    List<Media> list = new ArrayList<>();
    AppSpecialCleanIntentUtil.trashList.clear();
    for (AppSpecialTrash trash : trashList) {
      if (TextUtils.isEmpty(pkgName) || pkgName.equals(
          trash.getPkgName())) {
        if (TextUtils.isEmpty(pkgName) && !trash.isSelected()) {
          continue;
        }
        size += trash.getSize();
        list.addAll(trash.getTrashList());
      } else if (trash.getSize() > 0) {
        AppSpecialCleanIntentUtil.trashList.add(trash);
      }
    }

    // Nothing is launched when the collected size is zero, for example when every group is
    // deselected, but the static list has already been refilled by then.
    if (size <= 0) {
      return;
    }
    // The media to clean are passed through the IntentModel singleton; the result activity
    // receives only the size and pkgName.
    IntentModel.INSTANCE.setMediaItems(list);
    AppSpecialCleanResultActivity.start(mView.get().getActivity(), size, 100, pkgName);
  }

  private void scanPackage(String pkgName) {
    // 获取该应用的垃圾文件
    AppSpecialTrash appSpecialTrash = SocialAppListHelper.INSTANCE.buildSocialAppTrash(pkgName);
    List<Media> mediaList = appSpecialTrash.getTrashList();
    if (mediaList == null || mediaList.isEmpty()) {
      // 未发现该应用垃圾
      return;
    }
    for (int i = 0; i < mediaList.size(); i++) {
      if (!TextUtils.isEmpty(this.pkgName) && !this.pkgName.equals(pkgName)) {
        continue;
      }
      totalSize = totalSize + mediaList.get(i).size;
    }
    // Every group found starts selected, so with no target package everything is cleaned unless
    // the user deselects it.
    appSpecialTrash.setSelected(true);
    Trace.log("应用专清- 应用专清页扫描 " + pkgName + ", appSpecialTrashByMaxSize:" + appSpecialTrash
        .getSize());
    trashList.add(appSpecialTrash);
  }

  private boolean isSelectedForClean(AppSpecialTrash appSpecialTrash, String pkg) {
    // Example: with an empty target, the group's selected flag decides; with target "x", the
    // result is true exactly when pkg equals "x".
    return (TextUtils.isEmpty(pkgName) && appSpecialTrash.isSelected()) || (!TextUtils
        .isEmpty(pkgName) && pkgName.equals(
        pkg));
  }

  @Override
  public void setGroupSelected(int index, boolean selected) {
    // Only index 0 toggles every group; any other index just refreshes the list.
    if (index == 0) {
      for (AppSpecialTrash trash : trashList) {
        trash.setSelected(selected);
      }
    }
    mView.get()
        .refreshList();
  }
}
