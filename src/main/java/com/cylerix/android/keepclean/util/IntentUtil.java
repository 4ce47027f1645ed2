/*
 * Launchers for the cleaner's screens. Each one builds an explicit intent and starts it from the
 * given context without FLAG_ACTIVITY_NEW_TASK, so the context should be an Activity. Trash
 * screens receive the caller's origin under "extra_from". The clean animation also gets its file
 * list through a static field on its activity.
 */
package com.cylerix.android.keepclean.util;

import android.content.Context;
import android.content.Intent;

import com.cylerix.android.keepclean.ui.appmanage.AppManageActivity;
import com.cylerix.android.keepclean.ui.clean.TrashCleanAnimationActivity;
import com.cylerix.android.keepclean.ui.clean.TrashCleanResultActivity;
import com.cylerix.android.keepclean.ui.clean.TrashListActivity;
import com.cylerix.android.keepclean.ui.largefile.LargeFileCleanActivity;

import java.util.ArrayList;

public class IntentUtil {
    public static void openAppManage(Context context) {
        Intent intent = new Intent(context, AppManageActivity.class);
        context.startActivity(intent);
    }

    public static void openLargeFileClean(Context context) {
        Intent intent = new Intent(context, LargeFileCleanActivity.class);
        context.startActivity(intent);
    }

    public static void openTrashList(Context context, int from) {
        // Passing -1 means no flags are added.
        startTrashListWithFlags(context, from, -1);
    }

    private static void startTrashListWithFlags(Context context, int from, int flags) {
        Intent intent = new Intent(context, TrashListActivity.class);
        intent.putExtra("extra_from", from);
        // -1 is the only value treated as "no flags". Any other value, including 0, goes to
        // addFlags.
        if (flags != -1) {
            intent.addFlags(flags);
        }
        context.startActivity(intent);
    }

    public static void openTrashCleanAnimation(Context context, ArrayList<String> fileList, long rubbishSize, boolean isCleanRam, int from) {
        // The list is stored in the activity's static field before the start, and it is also put
        // in the extras.
        TrashCleanAnimationActivity.pendingTrashList = fileList;
        Intent intent = new Intent(context, TrashCleanAnimationActivity.class);
        intent.putExtra("intent_trash_file_list", fileList);
        intent.putExtra("intent_trash_result_size", rubbishSize);
        intent.putExtra("is_clean_ram", isCleanRam);
        intent.putExtra("extra_from", from);
        context.startActivity(intent);
    }

    public static void openTrashCleanResult(Context context, int from, long size) {
        Intent intent = new Intent(context, TrashCleanResultActivity.class);
        intent.putExtra("extra_from", from);
        intent.putExtra("intent_trash_result_size", size);
        context.startActivity(intent);
    }
}
