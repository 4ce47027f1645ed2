/*
 * Static helpers: app ID and key from manifest meta-data, memory and storage totals, process and
 * network checks, a cached lowercase device brand, background task launch, and calendar-day
 * comparison in the IGGAgent time zone. The main-process flag and brand are kept in static fields
 * after their first successful lookup. Most failures are swallowed and turned into 0, an empty
 * string, -1 or false.
 */
package com.syvitia.libs.base.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import bolts.ExecutorException;
import bolts.Task;

import com.syvitia.common.AppUtil;
import com.syvitia.common.DeviceUtil;
import com.syvitia.common.MLog;
import com.syvitia.common.Utils;
import com.syvitia.libs.base.constant.Constant;
import com.syvitia.libs.statistics.IGGAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.Random;
import java.util.concurrent.Callable;

public class LibUtils {
    private static Boolean mainProcess;
    private static String cachedBrand;

    /**
     * Seeded from the current time when the class loads.
     */
    public static final Random random = new Random(System.currentTimeMillis());

    /**
     * 取AppId
     */
    public static int getAppId(Context context) {
        if (context == null) return 0;
        try {
            final ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai != null) {
                // A missing key reads as 0, which counts as not found; a null metaData bundle
                // throws and is caught below, also giving 0.
                int appId = ai.metaData.getInt(Constant.appIdMetaName);
                if (appId != 0) {
                    return appId;
                }
                if (Constant.debugEnabled) {
                    Log.e("LibUtils", "Could not read IGG_APPKEY meta-data from AndroidManifest.xml.");
                }
            }
        } catch (Exception e) {
            if (Constant.debugEnabled) {
                Log.e("LibUtils", "Could not read IGG_APPKEY meta-data from AndroidManifest.xml.");
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * 取AppKey
     */
    public static String getAppKey(Context context) {
        if (context == null) return "";
        try {
            final ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai != null) {
                // Same lookup as getAppId but for a string; an empty or absent value falls through
                // to the empty-string result.
                String appKey = ai.metaData.getString(Constant.appKeyMetaName);
                if (!TextUtils.isEmpty(appKey)) {
                    return appKey;
                }
                if (Constant.debugEnabled) {
                    Log.e("LibUtils", "Could not read IGG_APPKEY meta-data from AndroidManifest.xml.");
                }
            }
        } catch (Throwable e) {
            if (Constant.debugEnabled) {
                Log.e("LibUtils", "Could not read IGG_APPKEY meta-data from AndroidManifest.xml.");
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * 取软件版本号
     */
    public static int getAppVersionCode(Context aContext) {
        return AppUtil.getVersionCode(aContext);
    }

    /**
     * 取总内存
     */
    public static long getTotalMemory(Context aContext) throws Exception {
        long totalMemory = 0;
        try {
            FileReader localFileReader = new FileReader("/proc/meminfo");
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 2048);
            // Only the first line of /proc/meminfo is read and must hold MemTotal; non-digits are
            // stripped, so "MemTotal: 3987652 kB" becomes 3987652, scaled to 4083355648 bytes. A
            // line without MemTotal makes substring throw, and that escapes; only IOException
            // gives 0.
            String firstLine = localBufferedReader.readLine();
            String memTotal = firstLine.substring(firstLine.indexOf("MemTotal:"));
            localBufferedReader.close();
            totalMemory = Integer.parseInt(memTotal.replaceAll("\\D+", "")) * 1024l;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return totalMemory;
    }

    public static boolean isMainProcess(Context context) {
        // Cached after the first call with a non-null context; before that, a null context returns
        // false without caching.
        if(mainProcess == null && context != null) {
            String name = AppUtil.getProcessName(context);
            // Secondary processes carry a colon in their name, so the main process is one with a
            // non-empty name and no colon.
            mainProcess = !TextUtils.isEmpty(name) && name.lastIndexOf(':') == -1;
        }
        return mainProcess == null ? false : mainProcess.booleanValue();
    }

    public static boolean isWifiConnected(Context context) {
        try {
            return DeviceUtil.isWifiConnected(context);
        } catch (Throwable ex) {
        }
        return false;
    }

    /**
     * 取外部内存的总空间
     */
    public static long getTotalStorage() throws Exception {
        long result = -1;
        try {
            if (isExternalStorageMounted()) {
                File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getPath());
                // Uses the long-valued StatFs methods from API 18; the result is block count times
                // block size in bytes, or -1 when storage is not mounted or the query fails.
                long blockSize = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                        ? stat.getBlockSizeLong() : stat.getBlockSize();
                long totalBlocks = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                        ? stat.getBlockCountLong() : stat.getBlockCount();
                result = totalBlocks * blockSize;
            }
        } catch (Exception ex) {
        }
        return result;
    }

    public static String randomString(int length) {
        return Utils.randomString(length);
    }

    /**
     * 取sdcard挂载状态
     *
     * @return true: sdcard挂载 false: sdcard没有挂载
     */
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);

    }

    public static String getDeviceBrand() {
        // An empty cached brand is recomputed on every call, and a null Build.BRAND leaves the
        // result null.
        if(TextUtils.isEmpty(cachedBrand)) {
            String brand = android.os.Build.BRAND;
            if(brand != null) {
                cachedBrand = brand.toLowerCase();
            }
        }
        return cachedBrand;
    }

    public static <T> void runCallableSafely(Callable<T> callable) {
        try {
            // Starts the callable on bolts' background executor; if the task has already failed
            // with ExecutorException, the callable runs on the calling thread instead. Any
            // throwable is printed, not rethrown.
            final Task<T> task = Task.callInBackground(callable);
            if(task.getError() instanceof ExecutorException) {
                callable.call();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static int toDayNumber(Calendar calendar, long time) {
        // Overwrites the passed calendar's time, so a shared calendar loses its previous value.
        calendar.setTimeInMillis(time);
        // YEAR*10000 + (MONTH+1)*100 + DATE; MONTH is zero-based, so month index 11 adds 1200 and
        // days sort numerically.
        return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DATE);
    }

    public static boolean isSameDay(long reportTime, long everydayReportTime, String logFilter) {
        Calendar calendar = Calendar.getInstance();
        // Both timestamps are read in IGGAgent's time zone, so they match only when they fall on
        // the same calendar day there, not necessarily in the device's zone.
        calendar.setTimeZone(IGGAgent.getDefaultInstance().getTimeZone());
        int reportDay = toDayNumber(calendar, reportTime);
        int recordDay = toDayNumber(calendar, everydayReportTime);
        MLog.debug(logFilter, "reportDay = "+ reportDay+", recordDay = "+ recordDay);
        return reportDay == recordDay;
    }
}
