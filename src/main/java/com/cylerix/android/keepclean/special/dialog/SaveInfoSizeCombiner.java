/*
 * Stateless singleton RxJava BiFunction that passes a MediaSaveInfo and a Long to
 * AppSpecialFileCalculateProgressDialog.updateSaveInfoSize and returns the same info. Inputs of
 * other types throw ClassCastException.
 */
package com.cylerix.android.keepclean.special.dialog;

import com.cylerix.android.keepclean.special.model.MediaSaveInfo;

import io.reactivex.functions.BiFunction;

public final class SaveInfoSizeCombiner implements BiFunction {
   public static final SaveInfoSizeCombiner INSTANCE = new SaveInfoSizeCombiner();

   private SaveInfoSizeCombiner() {
   }

   @Override
   public final Object apply(Object first, Object second) throws Exception {
      MediaSaveInfo info = (MediaSaveInfo)first;
      AppSpecialFileCalculateProgressDialog.updateSaveInfoSize(info, (Long)second);
      return info;
   }
}
