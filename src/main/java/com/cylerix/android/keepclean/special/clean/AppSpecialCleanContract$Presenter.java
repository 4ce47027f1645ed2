package com.cylerix.android.keepclean.special.clean;

import com.cylerix.android.keepclean.data.model.AppSpecialTrash;
import com.cylerix.android.keepclean.special.arrange.AppSpecialArrangeScanHelper;

import java.util.List;

/**
 * Contract between the special-clean screen and its presenter, which owns the trash list and the
 * arrange helper.
 */
public interface AppSpecialCleanContract$Presenter {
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

  /**
   * Only index 0 changes selection in the implementation; any other index just refreshes the list.
   */
  void setGroupSelected(int i, boolean z);
}
