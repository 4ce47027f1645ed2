/*
 * Declares both sides of the special-app clean screen. The Presenter takes the app package through
 * setSpecialPkg, holds the trash list and its selection, and starts the clean. The View is told
 * when the scan finishes and receives the sizes and each category's list: videos, trash, files,
 * images and audio.
 */
package com.cylerix.android.keepclean.special.clean;

import com.cylerix.android.keepclean.bean.Media;
import com.cylerix.android.keepclean.data.model.AppSpecialTrash;
import com.cylerix.android.keepclean.special.arrange.AppSpecialArrangeScanHelper;
import com.pelrivik.android.base.IBaseView;
import com.pelrivik.android.base.RxBaseActivity;

import java.util.ArrayList;
import java.util.List;

public interface AppSpecialCleanContract {

  interface View extends IBaseView<Presenter> {
    RxBaseActivity getActivity();

    void onScanFinished();

    void showTrashSize(long totalSize);

    void showTotalSize(long totalSize);

    void refreshList();

    void openTrash();

    /**
     * Each show method pairs its list with a separate long that names a configured size for that
     * category, apart from the list's contents.
     */
    void showVideoList(long configVideoSize, ArrayList<Media> videoList);

    void showTrashList(long configTrashSize, ArrayList<AppSpecialTrash> trashList);

    void showFileList(long configFileSize, ArrayList<Media> fileList);

    void showImageList(long configPicSize, ArrayList<Media> picList);

    void showAudioList(long configAudioSize, ArrayList<Media> audioList);
  }

  interface Presenter {
    String getStoragePath();

    void setSpecialPkg(String pkgName);

    void openMediaChooser(int id);

    void start();

    long getSelectedSize();

    AppSpecialArrangeScanHelper getArrangeHelper();

    List<AppSpecialTrash> getTrashList();

    void updateView();

    void removeSelected();

    void startClean();

    void setGroupSelected(int index, boolean selected);
  }
}
