package com.cylerix.android.keepclean.special.clean;

import com.cylerix.android.keepclean.bean.Media;
import com.cylerix.android.keepclean.data.model.AppSpecialTrash;
import com.pelrivik.android.base.IBaseView;
import com.pelrivik.android.base.RxBaseActivity;

import java.util.ArrayList;

/**
 * Screen the presenter drives; after a scan it calls showTrashSize, showTrashList, refreshList,
 * the four media lists, then onScanFinished.
 */
public interface AppSpecialCleanContract$View extends IBaseView<AppSpecialCleanContract$Presenter> {
  RxBaseActivity getActivity();

  void onScanFinished();

  void showTrashSize(long totalSize);

  void showTotalSize(long totalSize);

  void refreshList();

  /**
   * The long is the size to show for that category, and the list holds the items behind it.
   */
  void showVideoList(long configVideoSize, ArrayList<Media> videoList);

  void showTrashList(long configTrashSize, ArrayList<AppSpecialTrash> trashList);

  void showFileList(long configFileSize, ArrayList<Media> fileList);

  void showPicList(long configPicSize, ArrayList<Media> picList);

  void showAudioList(long configAudioSize, ArrayList<Media> audioList);
}
