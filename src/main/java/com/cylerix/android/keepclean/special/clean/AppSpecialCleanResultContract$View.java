package com.cylerix.android.keepclean.special.clean;

import com.pelrivik.android.base.IBaseView;

/**
 * View of the result screen; the presenter pushes both sizes for display.
 */
public interface AppSpecialCleanResultContract$View extends IBaseView<AppSpecialCleanResultContract$Presenter> {
  void showResultSize(long resultSize);

  void showCleanedSize(long cleanResultSize);
}
