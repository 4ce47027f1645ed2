package com.cylerix.android.keepclean.special.clean;

import android.content.Intent;

import com.pelrivik.android.base.IBaseView;

/**
 * Contract between the special-clean result screen and AppSpecialCleanResultPresenter.
 */
public interface AppSpecialCleanResultContract {

  /**
   * View of the result screen; the presenter pushes the cleaned size and reports the clean's end.
   */
  interface View extends IBaseView<Presenter> {
    void showCleanedSize(long size);

    void notifyCleanEnd(long size);
  }

  /**
   * Result screen presenter; startClean opens this screen with the size to clean.
   */
  interface Presenter {
    void handleIntent(Intent intent);

    /**
     * True once the clean this screen was opened for has finished.
     */
    boolean isFromClean();

    void refreshResult();

    void handleBack();

    void reportResult();

    void loadAd();
  }
}
