/*
 * Stateless singleton RxJava BiFunction that hands a Media and a Long to
 * AppSpecialFileCalculateProgressDialog.updateMediaSize and returns that Media. Inputs of other
 * types throw ClassCastException.
 */
package com.cylerix.android.keepclean.special.dialog;

import com.cylerix.android.keepclean.bean.Media;

import io.reactivex.functions.BiFunction;

public final class MediaSizeCombiner implements BiFunction {
   public static final MediaSizeCombiner INSTANCE = new MediaSizeCombiner();

   private MediaSizeCombiner() {
   }

   @Override
   public final Object apply(Object first, Object second) throws Exception {
      Media media = (Media)first;
      AppSpecialFileCalculateProgressDialog.updateMediaSize(media, (Long)second);
      return media;
   }
}
