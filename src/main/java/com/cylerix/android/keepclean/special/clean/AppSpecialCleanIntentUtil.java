/*
 * Keeps one static, mutable list of trash groups, which the presenter's startClean clears and
 * refills.
 */
package com.cylerix.android.keepclean.special.clean;

import com.cylerix.android.keepclean.data.model.AppSpecialTrash;

import java.util.ArrayList;

public class AppSpecialCleanIntentUtil {

  public static final ArrayList<AppSpecialTrash> trashList = new ArrayList<>();
}
