/*
 * Stateless singleton RxJava BiFunction that hands a Media and a Long to
 * AppSpecialFileCalculateProgressDialog.updateMediaScan and returns that Media. Inputs of other
 * types throw ClassCastException.
 */
package com.cylerix.android.keepclean.special.dialog;

import com.cylerix.android.keepclean.bean.Media;

import io.reactivex.functions.BiFunction;

public final class MediaScanCombiner implements BiFunction {
   public static final MediaScanCombiner INSTANCE = new MediaScanCombiner();

   private MediaScanCombiner() {
   }

   @Override
   public final Object apply(Object first, Object second) throws Exception {
      Media media = (Media)first;
      AppSpecialFileCalculateProgressDialog.updateMediaScan(media, (Long)second);
      return media;
   }
}
