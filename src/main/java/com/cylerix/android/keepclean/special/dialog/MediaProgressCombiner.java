/*
 * Stateless singleton RxJava BiFunction that passes a Media and a Long to
 * AppSpecialFileCalculateProgressDialog.updateMediaProgress and returns the same Media. Arguments
 * of other types throw ClassCastException.
 */
package com.cylerix.android.keepclean.special.dialog;

import com.cylerix.android.keepclean.bean.Media;

import io.reactivex.functions.BiFunction;

public final class MediaProgressCombiner implements BiFunction {
   public static final MediaProgressCombiner INSTANCE = new MediaProgressCombiner();

   private MediaProgressCombiner() {
   }

   @Override
   public final Object apply(Object first, Object second) throws Exception {
      Media media = (Media)first;
      AppSpecialFileCalculateProgressDialog.updateMediaProgress(media, (Long)second);
      return media;
   }
}
