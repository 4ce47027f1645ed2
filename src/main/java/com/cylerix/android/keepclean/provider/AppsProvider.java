/*
 * Builds a list of RunningAppProcessInfo records, taking them from a different source for each
 * platform level. From O up it uses installed packages, on N running services, on Lollipop the
 * AndroidProcesses library, and below that ActivityManager's own list. Each record is filled from
 * its source's name, id, uid and foreground flag, so callers can treat every level alike.
 */
package com.cylerix.android.keepclean.provider;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.pelrivik.android.base.utils.Utils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class AppsProvider {

    /**
     * On O and above no process data is read at all. One entry is made per installed package, the
     * uid is passed where the constructor expects a pid, and importance is fixed to background, so
     * foreground state cannot be told apart.
     */
    public static List<ActivityManager.RunningAppProcessInfo> getRunningProcesses(Context context) {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> result = new ArrayList<>();

        if (Utils.isAtLeastO()) {
            List<PackageInfo> apps = context.getPackageManager().getInstalledPackages(getPackageQueryFlags());
            for (PackageInfo pi : apps) {
                ActivityManager.RunningAppProcessInfo run = new ActivityManager.RunningAppProcessInfo(pi.packageName,
                        pi.applicationInfo.uid, null);
                run.uid = pi.applicationInfo.uid;
                // one entry for app
                run.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
                result.add(run);

            }
        } else if (Utils.isAtLeastN()) {
            // A service is added only when its process name differs from the previous service's,
            // so only adjacent duplicates collapse: services in processes A, A, B, A yield entries
            // A, B, A.
            String lastProcess = "";
            // At most 1000 running services are requested.
            List<ActivityManager.RunningServiceInfo> runningServices = mActivityManager.getRunningServices(1000);
            for (ActivityManager.RunningServiceInfo mRunningService : runningServices) {
                ActivityManager.RunningAppProcessInfo run = new ActivityManager.RunningAppProcessInfo(mRunningService.process,
                        mRunningService.pid, null);
                run.uid = mRunningService.uid;
                run.importance = mRunningService.foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        : ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
                if (!lastProcess.equals(mRunningService.process)) {
                    lastProcess = mRunningService.process;
                    result.add(run);
                }
            }
        } else if (Utils.isAtLeastLollipop()) {
            List<AndroidAppProcess> processes = AndroidProcesses.getRunningAppProcesses();
            for (AndroidAppProcess p : processes) {
                ActivityManager.RunningAppProcessInfo run = new ActivityManager.RunningAppProcessInfo(p.name,
                        p.pid, null);
                run.uid = p.uid;
                run.importance = p.foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        : ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
                result.add(run);
            }
        } else {
            // Below Lollipop the system list is returned directly and result goes unused.
            return mActivityManager.getRunningAppProcesses();
        }

        return result;
    }

    @SuppressLint("InlinedApi")
    private static int getPackageQueryFlags() {
        // From N on the newer MATCH_UNINSTALLED_PACKAGES flag is used, before that the older
        // GET_UNINSTALLED_PACKAGES. Either way the query also returns packages whose data was kept
        // after uninstall.
        if (Utils.isAtLeastN()) {
            return PackageManager.MATCH_UNINSTALLED_PACKAGES;
        } else {
            return PackageManager.GET_UNINSTALLED_PACKAGES;
        }
    }

}
