/*
 * Static helpers that read device facts: vendor ROM versions and brand checks from Build fields
 * and getprop, RAM from /proc/meminfo and ActivityManager, screen metrics, installed packages,
 * overlay permission and per-app storage sizes. Every brand check goes through getBrand, which
 * strips whitespace. getMiuiVersionCode and getVivoOsVersion go through getSystemProperty, which
 * starts a shell process on each call. Most methods catch their own exceptions and return a fixed
 * fallback such as 0, an empty string, false or an empty list, so callers cannot tell a failure
 * from a real zero or empty result.
 */
package com.pelrivik.android.base.utils;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Binder;
import android.os.Build;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;

import androidx.collection.ArrayMap;

import com.syvitia.common.DUIDUtil;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.common.Constants;
import com.pelrivik.android.base.model.AppInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

@SuppressWarnings("deprecation")
public final class DeviceUtils {
    public static Long getMiuiVersionCode() {
        String name;
        String manufacturer = Build.MANUFACTURER;
        // Only a manufacturer exactly equal to "Xiaomi" (case-sensitive) reads the MIUI property;
        // every other device gets an empty name and returns 0.
        if (!TextUtils.isEmpty(manufacturer) && manufacturer.equals("Xiaomi")) {
            name = getSystemProperty("ro.miui.version.code_time");
        } else {
            name = "";
        }
        if (!ObjectUtils.isEmpty(name)) {
            // A numeric property string such as "12345" becomes 12345L; a non-numeric string gives
            // 0.
            try {
                return Long.valueOf(name);
            } catch (NumberFormatException e) {
                return 0L;
            }
        }
        return 0L;
    }

    /**
     * 获取VIVO ROM版本号
     */
    public static double getVivoOsVersion() {
        double code;
        String manufacturer = Build.MANUFACTURER;
        String name;
        // Non-vivo devices use "0", which parses to 0.0; on vivo a missing property (null) or an
        // unparsable value such as "unknown" yields 1.0, while "3.0" yields 3.0.
        if (!TextUtils.isEmpty(manufacturer) && manufacturer.equals("vivo")) {
            name = getSystemProperty("ro.vivo.os.version");
        } else {
            name = "0";
        }
        L.logDebug("checkVIVOVersion manufacturer >>> " + manufacturer + " name >>> " + name + " code >>> " + name);
        if (name == null) {
            code = 1.0;
        } else {
            try {
                code = Double.valueOf(name);
            } catch (Exception e) {
                e.printStackTrace();
                code = 1.0;
            }
        }
        return code;
    }


    /**
     * 获取设备厂商
     */
    public static String getBrand() {
        if (Build.BRAND != null) {
            // Removes every whitespace character, not only those at the ends, so " Xiao Mi "
            // becomes "XiaoMi"; the brand checks below match against this form.
            return Build.BRAND.trim().replaceAll("\\s*", "");
        } else {
            return "";
        }
    }

    /**
     * 获取已安装APP列表
     */
    public static ArrayMap<String, List<AppInfo>> getInstalledAppMap(Context context) {
        // One pass over the installed packages builds two lists: every package except this app,
        // and the subset without FLAG_SYSTEM; both lists share the same AppInfo objects.
        List<AppInfo> installList = new ArrayList<>();
        List<AppInfo> nosystemList = new ArrayList<>();
        ArrayMap<String, List<AppInfo>> map = new ArrayMap<>();
        try {
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> packages = pm.getInstalledPackages(0);
            for (PackageInfo packageInfo : packages) {
                // This app's own package is skipped, so it never appears in either list.
                if (packageInfo.packageName.equals(BaseApp.getInstance().getApplication().getPackageName())) {
                    continue;
                }
                AppInfo appInfo = new AppInfo();
                appInfo.setPackageName(packageInfo.packageName);
                appInfo.setApplicationInfo(packageInfo.applicationInfo);
                // Data paths are formed by appending the package name directly to the base paths
                // in Constants; no separator is added here.
                appInfo.setExternalPath(Constants.externalDataPath + packageInfo.packageName);
                appInfo.setInternalPath(Constants.userRootPath + packageInfo.packageName);
                appInfo.setSystemProcess(false);
                appInfo.setName(packageInfo.applicationInfo.loadLabel(pm).toString());
                installList.add(appInfo);
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    nosystemList.add(appInfo);
                }
            }
            // The keys are put only after the loop finishes, so if anything throws earlier the
            // returned map is empty rather than holding partial lists.
            map.put("install_app_key", installList);
            map.put("no_system_app_key", nosystemList);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 获取非系统APP列表
     */
    public static List<AppInfo> getNonSystemApps(Context context) {
        // Builds the same per-package AppInfo as getInstalledAppMap, but only for packages without
        // FLAG_SYSTEM; an exception part-way returns the apps collected so far.
        List<AppInfo> apps = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        try {
            List<PackageInfo> packages = pm.getInstalledPackages(0);
            for (PackageInfo pi : packages) {
                // 判断是否为非系统预装的应用程序
                if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    if (pi.packageName.equals(BaseApp.getInstance().getApplication().getPackageName())) {
                        continue;
                    }
                    // 添加自己已经安装的应用程序
                    AppInfo appInfo = new AppInfo();
                    appInfo.setPackageName(pi.packageName);
                    appInfo.setApplicationInfo(pi.applicationInfo);
                    appInfo.setExternalPath(Constants.externalDataPath + pi.packageName);
                    appInfo.setInternalPath(Constants.userRootPath + pi.packageName);
                    appInfo.setSystemProcess(false);
                    appInfo.setName(pi.applicationInfo.loadLabel(pm).toString());
                    apps.add(appInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return apps;
    }

    /**
     * 获取设备DUID
     */
    public static String getDuid() {
        // Delegates to DUIDUtil with the Application from BaseApp; nothing is cached here.
        return DUIDUtil.getAppDud(BaseApp.getInstance().getApplication());
    }

    public static String getBrandModel() {
        // Joins the whitespace-stripped brand and model with a slash, e.g. brand " Acme " and
        // model "X 100" give "Acme/X100".
        return getBrand() + "/" + getModel();
    }

    public static boolean isScreenOn(Context context) {
        boolean isScreenOn = false;
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // Uses the deprecated PowerManager.isScreenOn; a missing service or any exception
            // leaves the result false.
            isScreenOn = pm.isScreenOn();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isScreenOn;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getScreenResolution() {
        String result = "";
        try {
            // Reads the system-wide display metrics rather than a Context's, e.g. 1080 by 2340
            // gives "1080*2340"; a failure gives an empty string.
            int W = Resources.getSystem().getDisplayMetrics().widthPixels;
            int H = Resources.getSystem().getDisplayMetrics().heightPixels;
            result = W + "*" + H;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static long getTotalRamGb() {
        String memTotalKb = null;
        try {
            FileReader localFileReader = new FileReader(
                    "/proc/meminfo");
            BufferedReader localBufferedReader = new BufferedReader(
                    localFileReader, 8192);
            // The first line of /proc/meminfo is the MemTotal entry in kB; splitting on whitespace
            // puts the number at index 1, e.g. "MemTotal:  3882344 kB" gives "3882344".
            memTotalKb = localBufferedReader.readLine().split("\\s+")[1];
            localBufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        long res = 0;
        if (memTotalKb != null) {
            // Converts kB to GB and rounds up: 3882344 / 1024 / 1024 is about 3.70, so the method
            // returns 4; a failed read returns 0.
            float ram = Float.valueOf(memTotalKb) / 1024 / 1024;// GB
            res = (long) Math.ceil(new Float(ram).doubleValue());
        }
        return res;
    }

    public static String getTotalRamText() {
        // Formats the rounded-up figure, e.g. 4 becomes "4GB".
        return getTotalRamGb() + "GB";
    }

    public static float getTotalRamBytes() {
        String memTotalKb;
        float totalSize = 0L;
        try {
            FileReader localFileReader = new FileReader("/proc/meminfo");
            BufferedReader localBufferedReader = new BufferedReader(
                    localFileReader, 8192);
            // Parses MemTotal the same way as getTotalRamGb, but a read failure returns 0 at once.
            memTotalKb = localBufferedReader.readLine().split("\\s+")[1];
            localBufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
            return totalSize;
        }
        if (memTotalKb != null) {
            // Multiplies kB by 1024 to get bytes as a float, so 3882344 kB gives about 3.98e9.
            totalSize = 1024 * Float.valueOf(memTotalKb);
        }
        L.logDebug("RamSize : TotalRamSize >> " + totalSize);
        return totalSize;
    }

    /**
     * 当前版本是安卓7.x
     *
     * @return true 当前版本是安卓7.x; false 不是安卓7.x
     */
    public static boolean isAndroid7() {
        int osSdkVersion = Build.VERSION.SDK_INT;
        // True only for API levels 24 and 25, from N up to but not including O.
        return osSdkVersion >= Build.VERSION_CODES.N && osSdkVersion < Build.VERSION_CODES.O;
    }

    /**
     * 判断当前设备是否是华为（包括荣耀）
     */
    public static boolean isHuawei() {
        // Matches substrings of the lowercased brand, so both "HUAWEI" and "HONOR" count.
        return getBrand().trim().toLowerCase(Locale.ROOT).contains("huawei")
                || getBrand().trim().toLowerCase(Locale.ROOT).contains("honor");
    }

    /**
     * 判断当前设备是否是OPPO
     */
    public static boolean isOppo() {
        return getBrand().trim().toLowerCase(Locale.ROOT).contains("oppo");
    }

    /**
     * 判断当前设备是否是三星
     */
    public static boolean isSamsung() {
        L.logDebug("isSamSungDevice  :" + getBrand().trim().toLowerCase());
        return getBrand().trim().toLowerCase(Locale.ROOT).contains("samsung");
    }

    /**
     * 判断当前设备是否是VIVO
     */
    public static boolean isVivo() {
        L.logDebug("isVivoDevice  :" + getBrand().trim().toLowerCase());
        return getBrand().trim().toLowerCase(Locale.ROOT).contains("vivo");
    }

    /**
     * 判断当前设备是否是小米
     */
    public static boolean isXiaomi() {
        // Redmi-branded devices also count as Xiaomi here.
        String brand = getBrand().trim().toLowerCase(Locale.ROOT);
        return brand.contains("xiaomi") || brand.contains("redmi");
    }

    public static int getScreenHeight(Context context) {
        // 480 is returned only if the metrics lookup throws; a null context falls back to the
        // system-wide display metrics.
        int screenHeight = 480;
        if (null == context) {
            try {
                screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                screenHeight = context.getResources().getDisplayMetrics().heightPixels;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return screenHeight;
    }

    public static int getScreenWidth(Context context) {
        // Follows the same pattern as getScreenHeight, with 320 as the fallback width.
        int screenWidth = 320;
        if (null == context) {
            try {
                screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        }
        return screenWidth;
    }

    /**
     * 获取可用内存 单位byte
     */
    public static long getAvailableMemory(Context context) {
        // A null context returns 0, which callers cannot tell apart from having no free memory.
        if (context == null) {
            return 0;
        }
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();

        // getMemoryInfo fills mi in place; availMem is in bytes.
        am.getMemoryInfo(mi);

        long freeSize = 0;
        freeSize = mi.availMem;
        L.logDebug("RamSize : FreeRamSize >> " + freeSize);
        return freeSize;
    }

    /**
     * 返回设备名称
     *
     * @return String
     */
    public static String getModel() {
        if (Build.MODEL != null) {
            return Build.MODEL.trim().replaceAll("\\s*", "");
        } else {
            return "";
        }
    }


    /**
     * 返回操作系统信息：PhoneSystem info
     */
    public static String getSystemProperty(String propName) {
        BufferedReader input = null;
        Process p = null;
        try {
            // Runs the getprop shell command and returns its first output line, or null if nothing
            // is printed or the process cannot start; each call starts a new process.
            p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            String result = input.readLine();
            input.close();
            return result;
        } catch (IOException ex) {
            return null;
        } finally {
            // The finally block closes the reader and destroys the process on every path,
            // including after the close inside the try.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
            if (p != null) {
                p.destroy();
            }
        }
    }


    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px
     *
     * @param dpVal
     * @return
     */
    public static int dpToPx(float dpVal) {
        // Uses the system-wide display metrics rather than a Context's, and the int cast truncates
        // the converted value.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal
                + 0.5f, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * 判断某个应用程序是否安装
     */
    public static boolean isPackageInstalled(String packageName) {
        // Takes the Application context from BaseApp, so callers pass no Context.
        final PackageManager pm = BaseApp.getInstance().getApplication().getApplicationContext().getPackageManager();
        if (null == pm) {
            return false;
        }
        List<PackageInfo> installedPackages = null;
        try {
            installedPackages = pm.getInstalledPackages(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != installedPackages) {
            for (PackageInfo pi : installedPackages) {
                // Each installed name is lowercased before comparing, so the argument must be
                // given in lowercase to match; a null argument throws once the list is non-empty.
                if (packageName.equals(pi.packageName.toLowerCase(Locale.ENGLISH))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取可用内存Gb值
     */
    public static double getAvailableMemoryGb(Context context) {
        // E.g. 2147483648 bytes from getAvailableMemory gives 2.0.
        return bytesToGb(getAvailableMemory(context));
    }

    private static double bytesToGb(long bytes) {
        return bytes / 1024.0 / 1024.0 / 1024.0;
    }


    /**
     * 检查是否有显示悬浮窗权限,
     */
    public static boolean canDrawOverlays(Context context) {
        boolean result = false;
        L.logDebug("Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
        // Below KITKAT no check is made and the permission is treated as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            L.logDebug("Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT");
            return true;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                L.logDebug("Build.VERSION.SDK_INT < Build.VERSION_CODES.M");
                // From KITKAT up to M, the app-ops service name, the service and MODE_ALLOWED are
                // all reached by reflection; any reflective failure lands in the catch and returns
                // false.
                Class cls = Class.forName("android.content.Context");
                Field declaredField = cls.getDeclaredField("APP_OPS_SERVICE");
                declaredField.setAccessible(true);

                Object obj = declaredField.get(cls);
                if (!(obj instanceof String)) {
                    return false;
                }

                String serviceName = (String) obj;
                obj = cls.getMethod("getSystemService", String.class).invoke(context, serviceName);

                cls = Class.forName("android.app.AppOpsManager");
                Field modeAllowedField = cls.getDeclaredField("MODE_ALLOWED");
                modeAllowedField.setAccessible(true);

                Method checkOp = cls.getMethod("checkOp", int.class, int.class, String.class);
                // Checks the op for the calling uid and this package, and reports true only when
                // the returned mode equals MODE_ALLOWED.
                int mode = (Integer) checkOp.invoke(obj, 24, Binder.getCallingUid(), context.getPackageName());
                if (mode == modeAllowedField.getInt(cls)) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                return result;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AppOpsManager appOpsMgr = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOpsMgr == null) return false;
            // From M on, the op is checked by its string name for this process's uid without
            // throwing; any mode other than MODE_ALLOWED, such as MODE_DEFAULT, gives false.
            int mode = appOpsMgr.checkOpNoThrow("android:system_alert_window", android.os.Process.myUid(), context.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED;
        } else {
            return Settings.canDrawOverlays(context);
        }
    }

    /**
     * 获得app uid
     *
     * @return uid
     */
    public static int getAppUid(final Context context, final String packName) {
        // -1 is returned when the package is not found or the lookup throws.
        int uid = -1;
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo ai = packageManager.getApplicationInfo(packName,
                    PackageManager.GET_META_DATA);
            uid = ai.uid;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
        return uid;
    }

    /**
     * 获取屏幕Dpi
     */
    public static int getScreenDensity() {
        // Reads the density from the system-wide display metrics, not from a Context.
        return Resources.getSystem().getDisplayMetrics().densityDpi;
    }

    /**
     * 获取Cpu型号
     */
    public static String getCpuModel() {
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            // Only the first line of /proc/cpuinfo is read; the result is whatever follows its
            // first colon and the whitespace after it, e.g. "Processor : X" gives "X".
            String text = br.readLine();
            br.close();
            String[] array = text.split(":\\s+", 2);
            for (int i = 0; i < array.length; ++i) {
            }
            return array[1];
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 判断当前环境中是否存在指定活动
     *
     * @param context
     * @param packageName
     * @param className
     * @return
     */
    public static boolean isActivityAvailable(Context context, String packageName, String className) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, className));
        // An explicit component intent can resolve only that activity, and MATCH_DEFAULT_ONLY
        // further limits results to activities that accept the default category.
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfos.size() > 0) {
            // Available
            return true;
        }
        return false;
    }


    /**
     * 获取App的存储空间信息
     *
     * @param context     上下文
     * @param packageName PackageName
     * @return AppInfo包含缓存、数据及应用大小的信息
     */
    public static AppInfo getAppStorageInfo(final Context context, final String packageName) {
        final AppInfo appInfo = new AppInfo();
        // From O on, sizes come directly from StorageStatsManager, for the volume holding
        // Constants.userRootPath and the package's uid; null stats leave the returned AppInfo at
        // its defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
                StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
                UUID uuid = storageManager.getUuidForPath(new File(Constants.userRootPath));
                StorageStats storageStats = storageStatsManager.queryStatsForUid(uuid, getAppUid(context, packageName));
                if (storageStats != null) {
                    appInfo.setCacheSize(storageStats.getCacheBytes());
                    appInfo.setDataSize(storageStats.getDataBytes());
                    appInfo.setAppSize(storageStats.getAppBytes());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Before O, the hidden getPackageSizeInfo is invoked by reflection, and its observer
            // fills appInfo from a callback that may run after this method returns, so the caller
            // can receive the object before its sizes are set; any reflection failure is ignored
            // and the defaults remain.
            PackageManager packageManager = context.getPackageManager();
            try {
                Method method = packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                method.invoke(packageManager, packageName, new IPackageStatsObserver.Stub() {
                    @Override
                    public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
                        appInfo.setAppSize(pStats.codeSize);
                        appInfo.setDataSize(pStats.dataSize);
                        appInfo.setCacheSize(pStats.cacheSize);
                    }
                });
            } catch (Exception | AbstractMethodError e) {
            }
        }
        return appInfo;
    }
}
