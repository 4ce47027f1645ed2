package com.cylerix.android.keepclean.special.clean;

import android.content.Intent;

/**
 * Result screen presenter; startClean opens this screen with the cleaned size.
 */
public interface AppSpecialCleanResultContract$Presenter {
  void handleIntent(Intent intent);

  boolean isFromClean();

  void refreshResult();

  void handleBack();

  void reportResult();

  void loadAd();
}
