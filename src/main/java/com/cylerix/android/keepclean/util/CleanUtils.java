/*
 * Finds and removes junk on Android storage and reports RAM usage, with each scan turning folder
 * walks or MediaStore rows into model objects such as LargeFiles, AppCache, UselessApk and
 * AdTotalTrash. The scans post their progress as ScanningCommand or TrashSizeCommand events on
 * RxBus as they go, and the cleaning methods delete paths and return the bytes they counted as
 * freed. Files copied into the trash folder get one record line appended, which readTrashRecord
 * later reads back through readLastLine. The instance holds shared state that callers must order
 * their calls around: the stop and cancel flags that allowScan resets, the cached usage percent
 * and the pathGroups map.
 */
package com.cylerix.android.keepclean.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.cylerix.android.keepclean.bean.Media;
import com.cylerix.android.keepclean.command.ScanningCommand;
import com.cylerix.android.keepclean.command.TrashSizeCommand;
import com.cylerix.android.keepclean.constants.FileConstants;
import com.cylerix.android.keepclean.data.model.AdTotalTrash;
import com.cylerix.android.keepclean.data.model.AdTrash;
import com.cylerix.android.keepclean.data.model.ApkInfo;
import com.cylerix.android.keepclean.data.model.ApkTrash;
import com.cylerix.android.keepclean.data.model.AppCache;
import com.cylerix.android.keepclean.data.model.DCIMThumbnails;
import com.cylerix.android.keepclean.data.model.EmptyFileTrash;
import com.cylerix.android.keepclean.data.model.LargeFileBean;
import com.cylerix.android.keepclean.data.model.LargeFiles;
import com.cylerix.android.keepclean.data.model.LogTrashModel;
import com.cylerix.android.keepclean.data.model.TrashFile;
import com.cylerix.android.keepclean.data.model.UninstallResidual;
import com.cylerix.android.keepclean.data.model.UselessApk;
import com.cylerix.android.keepclean.provider.AppsProvider;
import com.cylerix.android.keepclean.receiver.AppInstallReceiver;
import com.cylerix.android.keepclean.util.saf.FileLevel;
import com.cylerix.android.keepclean.util.saf.SafFile;
import com.cylerix.android.keepclean.util.saf.SafUtils;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.RxBus;
import com.pelrivik.android.base.common.Constants;
import com.pelrivik.android.base.model.AppInfo;
import com.pelrivik.android.base.utils.DeviceUtils;
import com.pelrivik.android.base.utils.EncryptUtils;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.ObjectUtils;
import com.pelrivik.android.base.utils.RegexUtils;
import com.pelrivik.android.base.utils.SPHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Reached through getInstance, though the constructor is public, so other instances would hold
 * their own flags, cache and groups.
 */
public class CleanUtils {
    public static final String TAG = CleanUtils.class.getName();
    /**
     * Filled on the first buildApkInfo call and reused by later calls; buildApkInfoFromFile takes
     * its manager as a parameter instead.
     */
    static PackageManager packageManager;
    private static volatile CleanUtils instance;
    /**
     * Matched by endsWithAny against MediaStore paths, case-sensitively, so a file ending in
     * ".APK" does not match.
     */
    public static final String[] apkSuffixes = {".apk"};
    /**
     * Compared by scanJunkDirectory against each file's absolute path without lowercasing; a name
     * can match at most one entry, since no entry is a suffix of another.
     */
    public static final String[] logSuffixes = {".log", ".logs", ".xlog", ".livelog"};
    /**
     * Checked by isTempFile after lowercasing, so "Debug.TMP" counts as temp.
     */
    public static final String[] tempSuffixes = {".log", ".xlog", ".tmp"};

    /**
     * readApkCursor looks up DATA, TITLE, MIME_TYPE and SIZE by column name, so their order here
     * does not matter, but each must stay in the array.
     */
    final String[] mediaProjection = new String[]{
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.TITLE,
    };
    /**
     * The same array object as mediaProjection, passed as the column list of the APK query in
     * scanApkFiles.
     */
    final String[] projection = mediaProjection;


    /**
     * Maps a group key to the paths it stands for; cleanPathGroup takes a whole entry out with
     * remove before deleting, so each group is cleaned once.
     */
    ConcurrentHashMap<String, ArrayList<String>> pathGroups = new ConcurrentHashMap<>();
    private Context context;
    /**
     * -1 means not yet measured; getUsagePercent measures whenever the value is negative, and
     * setThreshold can overwrite it.
     */
    private float usagePercent = -1;
    /**
     * Checked by scanUninstallResidual, and only during refresh scans, to break out of its loop;
     * allowScan clears it.
     */
    private volatile boolean cancelRequested = false;
    /**
     * Volatile so that a stopScan call made on another thread is seen by the loop in
     * scanDirectory.
     */
    private volatile boolean stopRequested = true;

    /**
     * The application context may be null here, so every use inside the constructor stays behind
     * the null check.
     */
    public CleanUtils() {
        context = BaseApp.getInstance().getApplication();
        if (context != null) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }
    }


    /**
     * Deletes one path and returns the bytes counted as freed, picking one of three routes: a
     * cached FileLevel for the path, SAF access for Android/data on Android 11 and later, or plain
     * File deletion. A missing path returns 0.
     */
    public long cleanPath(String path) {
        long totalFree = 0;
        // The cache is keyed by the exact path string, so the same folder written with a trailing
        // slash misses it.
        FileLevel fileLevel = FileLevel.levelCache.get(path);
        if (fileLevel != null) {
            totalFree += fileLevel.deleteAndGetSize();
        } else {
            // On Android 11+ app-private folders under androidDataDir go through SafFile, whose
            // relative path is the input with SafUtils.storageRoot stripped. The size is read
            // before delete is called and is added whatever delete does.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && path
                    .startsWith(FileLevel.androidDataDir)) {
                Application application = BaseApp.getInstance().getApplication();
                SafFile safFile = new SafFile(application, path.replace(SafUtils.storageRoot, ""));
                totalFree += safFile.getTotalSize();
                safFile.delete();
            } else {
                File file = new File(path);
                if (file.exists()) {
                    // The size is taken before deleting, since nothing is left to measure
                    // afterwards; directories are summed with getPathSize and files use length().
                    long fileSize = file.isDirectory() ? getPathSize(path) : file.length();
                    if (file.isDirectory()) {
                        // deleteRecursive reports only whether the top folder itself was removed,
                        // so a folder that kept any child adds 0 even if other children were
                        // deleted.
                        if (deleteRecursive(file)) {
                            totalFree += fileSize;
                        }
                    } else {
                        if (file.delete()) {
                            totalFree += fileSize;
                        }
                    }
                }
            }
        }
        return totalFree;
    }

    /**
     * Replaces the measured value with the caller's number, so later getUsagePercent(false) calls
     * return it until a refresh measures again.
     */
    public void setThreshold(float threshold) {
        usagePercent = threshold;
        notifyUsageChanged();
    }

    /**
     * Adds File.length() for each entry through getFileLength, so an entry that throws counts 0;
     * an empty list gives 0.
     */
    public long sumFileSizes(List<File> fileList) {
        long sum = 0;
        for (File f : fileList) {
            sum += getFileLength(f);
        }
        return sum;
    }

    /**
     * Returns RAM in use as a percent of total RAM, measuring only when nothing is cached or
     * refresh is true. Total RAM is a whole number of GB while available memory is fractional; for
     * example 8 GB total with 2.5 GB free gives 5.5 / 8, about 68.75.
     */
    public float getUsagePercent(boolean refresh) {
        if (usagePercent < 0 || refresh) {
            // 总大小
            final long totalSize = DeviceUtils.getTotalRamGb();
            // 剩余大小
            final double availableSize = DeviceUtils.getAvailableMemoryGb(BaseApp.getInstance().getApplication());
            double usage = totalSize - availableSize;
            try {
                // A zero total gives 0 instead of dividing, and any exception from the division
                // also leaves 0 cached.
                usagePercent = (totalSize == 0) ? 0 : (float) (CleanUnitUtil.divideWithDefaultScale(usage, ((double) totalSize)) * 100);
            } catch (Exception e) {
                e.printStackTrace();
                usagePercent = 0;
            }
            // Listeners are told only on an explicit refresh, not when the value is first computed
            // lazily.
            if (refresh) {
                notifyUsageChanged();
            }
        }
        return usagePercent;
    }

    /**
     * Math.round rounds half up, so 68.75 gives 69 and 68.4 gives 68.
     */
    public int getUsagePercentInt(boolean refresh) {
        return Math.round(getUsagePercent(refresh));
    }

    /**
     * Returns the files under DCIM/Screenshots, or under Pictures/Screenshots when the first
     * yields none.
     */
    public List<File> getScreenshots() {
        List<File> screenshots = listFilesRecursive(Constants.externalStoragePath + "/DCIM/Screenshots");
        // Falls back when the first folder is missing, unreadable or holds only dot-named files,
        // since listFilesRecursive leaves out all three.
        if (screenshots.size() == 0) {
            screenshots = listFilesRecursive(Constants.externalStoragePath + "/Pictures/Screenshots");
        }
        return screenshots;
    }

    /**
     * Groups look-alike images under the backup path and keeps only groups with at least two
     * files; each key is the hash of the first image placed in its group.
     */
    public HashMap<String, ArrayList<String>> getSimilarImages() {
        LogUtil.Companion.logDebug(TAG, "SimiLar,开始");
        HashMap<String, ArrayList<String>> map = findSimilarImagesIn(FileConstants.Companion.getBackupPath());
        LogUtil.Companion.logDebug(TAG, "SimiLar,结束");
        // Entries are removed from map while a copy is iterated, since removing during iteration
        // of map itself would throw ConcurrentModificationException.
        Map<String, ArrayList<String>> tempMaps = new HashMap<>();
        tempMaps.putAll(map);
        for (Map.Entry<String, ArrayList<String>> data : tempMaps.entrySet()) {
            if (data.getValue().size() == 1) {
                map.remove(data.getKey());
            }
        }
        return map;
    }

    /**
     * Returns every regular, non-dot-named file below the trash folder at any depth, or an empty
     * list if the folder is missing.
     */
    public List<File> getTrashFiles() {
        String trashPath = FileConstants.Companion.getTRASH_PATH();
        File trashDir = new File(trashPath);
        return listFilesRecursive(trashPath);
    }

    /**
     * Forces a fresh measurement of RAM usage, overwriting any value set by setThreshold.
     */
    public void refreshUsage() {
        getUsagePercent(true);
        notifyUsageChanged();
    }

    //重置扫描状态，允许扫描
    public void allowScan() {
        // Both flags must be false before scanDirectory walks anything or before
        // scanUninstallResidual can finish a refresh scan.
        stopRequested = false;
        cancelRequested = false;
    }

    //停止扫描
    public void stopScan() {
        stopRequested = true;
    }

    /**
     * Depth-first recursion that returns regular files only, never directory entries. Files whose
     * names start with "." are left out, but dot-named directories are still entered. An
     * unreadable folder gives a null listing and is skipped, and any exception or OutOfMemoryError
     * is caught, so the result may hold only part of the tree.
     */
    public static ArrayList<File> listFilesRecursive(String path) {
        ArrayList<File> result = new ArrayList<>();
        try {
            File f = new File(path);
            File[] fileList = f.listFiles();
            if (fileList != null) {
                ArrayList<File> tempList = new ArrayList<>(Arrays.asList(fileList));
                int len = tempList.size();
                for (int i = 0; i < len; i++) {
                    File temp = tempList.get(i);
                    if (temp.isDirectory())
                        result.addAll(listFilesRecursive(temp.getAbsolutePath()));
                    else {
                        if (!temp.getName().startsWith(".")) {
                            result.add(temp);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
        return result;
    }

    /**
     * Reverses encodePath; a name that already held "-_-_" before encoding decodes with an extra
     * slash.
     */
    public static String decodePath(String path) {
        return path.replace("-_-_", "/");
    }

    /**
     * Turns a path into a single file-name-safe token, e.g. "/sdcard/a" becomes "-_-_sdcard-_-_a".
     */
    public static String encodePath(String path) {
        return path.replace("/", "-_-_");
    }

    /**
     * With appendPercent the value gets one decimal through "###.0" with English symbols, so the
     * separator is always a dot; DecimalFormat rounds half-even, giving 68.75 as "68.8", and its
     * optional integer part gives 0.5 as ".5". Otherwise the rounded integer, e.g. "69", is
     * returned.
     */
    public String formatUsage(boolean refresh, boolean appendPercent) {
        if (appendPercent) {
            DecimalFormat decimalFormat = new DecimalFormat("###.0", new DecimalFormatSymbols(Locale.ENGLISH));//格式化小数
            return decimalFormat.format(getUsagePercent(refresh));
        }
        return String.valueOf(getUsagePercentInt(refresh));
    }

    /**
     * Returns the length of the given path as counted before deletion, or 0 when the delete fails.
     */
    public long deleteFileAndGetSize(File file) {
        long allFileSize = 0;
        // File.length() of the path itself; no tree walk is done here, unlike getPathSize.
        long fileSize = file.length();
        boolean isDeleted = false;
        if (file.isDirectory()) {
            isDeleted = deleteRecursive(file);
        } else {
            isDeleted = file.delete();
        }
        // For a folder, success means deleteRecursive removed the top folder itself.
        if (isDeleted) {
            allFileSize += fileSize;
        }
        L.logDebug("allFileSize ==> " + allFileSize);
        return allFileSize;
    }

    /**
     * Any Throwable from length(), such as a SecurityException, turns into 0 so a sum over many
     * files keeps going.
     */
    public long getFileLength(File file) {
        try {
            return file.length();
        } catch (Throwable th) {
            return 0L;
        }
    }

    /**
     * File.length() of the path itself, or 0 when nothing exists there; folders are not summed.
     */
    public long getPathLength(String path) {
        File file = new File(path);
        if (file.exists()) {
            return file.length();
        }
        return 0;
    }

    /**
     * Walks the tree from rootPath with an explicit stack and only posts a ScanningCommand with
     * each folder's absolute path; files are visited but produce nothing. Every exception is
     * swallowed.
     */
    public void scanDirectory(String rootPath) {
        try {
            Stack<File> stack = new Stack<>();
            File rootFile = new File(rootPath);
            if (rootFile.exists()) {
                stack.add(rootFile);

                while (stack.size() > 0) {
                    File f = stack.pop();
                    // stopRequested starts as true, so this scan returns at once unless allowScan
                    // ran first. stopScan sets it again and ends a running scan at its next pop.
                    if (stopRequested) {
                        return;
                    }
                    if (CleanUnitUtil.hasPrefix(f.getName(), ".")) {
                        continue;
                    }

                    // Each folder costs a 100 ms sleep, so a tree of 50 folders takes at least 5
                    // seconds to walk.
                    if (f.isDirectory()) {
                        try {
                            Thread.sleep(100);
                        } catch (Throwable th) {
                            th.printStackTrace();
                        }
                        String absolutePath = f.getAbsolutePath();
                        // The event goes out before the children are pushed, so listeners see a
                        // folder before anything inside it.
                        RxBus.getInstance().post(new ScanningCommand(absolutePath));

                        for (File tempFile : f.listFiles()) {
                            stack.add(tempFile);
                        }
                    }
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Same sum as sumFileSizes: File.length() per entry, 0 for entries that throw.
     */
    public long totalSize(List<File> fileList) {
        long result = 0;
        for (File f : fileList) {
            result += getFileLength(f);
        }
        return result;
    }


    /**
     * Groups images by MD5 so identical copies share one list. Only folders whose lowercase name
     * contains "image" or "img" are read, and only the files directly inside them; every other
     * folder is searched recursively.
     */
    public Map<String, List<String>> findDuplicateImages(String path) {
        Map<String, List<String>> map = new HashMap<>();
        try {
            File file = new File(path);
            if (file.exists()) {
                File[] files = file.listFiles();
                if (files != null) {
                    int length = files.length;
                    for (int j = 0; j < length; j++) {
                        File f = files[j];
                        if (CleanUnitUtil.hasPrefix(f.getName(), ".")) {
                            continue;
                        }
                        // Plain files at this level are never hashed; they count only when their
                        // parent folder matched the name test.
                        if (files[j].isDirectory()) {
                            String fileName = f.getName().toLowerCase();
                            // A folder whose name matches is not searched further, so its
                            // subfolders are never looked at.
                            if (fileName.contains("image") || fileName.contains("img")) {
                                File[] imgFiles = f.listFiles();
                                for (File imgFile : imgFiles) {
                                    // The suffix test is case-sensitive: "a.JPG" is skipped while
                                    // "a.jpg" and "a.png" are hashed.
                                    boolean isImgFormat = imgFile.getName().endsWith("jpeg")
                                            || imgFile.getName().endsWith("jpg")
                                            || imgFile.getName().endsWith("png");
                                    if (isImgFormat) {
                                        String md5Value = EncryptUtils.getFileMd5(imgFile);
                                        boolean isExist = false;
                                        // A linear scan over every key; when the hash is already a
                                        // key, the path joins that list, otherwise a new
                                        // single-entry list is made.
                                        for (Iterator<Map.Entry<String, List<String>>> iterator = map.entrySet().iterator(); iterator.hasNext(); ) {
                                            Map.Entry<String, List<String>> entry = iterator.next();
                                            String key = entry.getKey();
                                            List<String> fileList = entry.getValue();
                                            if (key.equals(md5Value)) {
                                                fileList.add(imgFile.getAbsolutePath());
                                                isExist = true;
                                            }
                                        }
                                        if (!isExist) {
                                            List<String> fileList = new ArrayList<>();
                                            fileList.add(imgFile.getAbsolutePath());
                                            map.put(md5Value, fileList);
                                        }
                                    }
                                }
                            } else {
                                // putAll merges a subfolder's results, and where both maps hold
                                // the same hash the subfolder's list takes the place of this
                                // level's.
                                map.putAll(findDuplicateImages(f.getAbsolutePath()));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Null or empty names are not temp files; the rest match case-insensitively, e.g. "Debug.LOG"
     * gives true.
     */
    public static boolean isTempFile(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        String name = fileName.toLowerCase();
        for (String suffix : tempSuffixes) {
            if (name.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns DCIMThumbnails with one TrashFile for DCIM/.thumbnails when that folder exists, or
     * an empty DCIMThumbnails otherwise.
     */
    public DCIMThumbnails getThumbnails() {
        DCIMThumbnails thumbnails = new DCIMThumbnails();
        String path = Constants.externalStoragePath + "/DCIM/.thumbnails";
        File file = new File(path);
        if (file.exists()) {
            TrashFile trashFile = new TrashFile();
            trashFile.path = path;
            // getPathSize counts dot-named files as well, which matters since everything here sits
            // in a dot-named folder.
            trashFile.size = getPathSize(path);
            thumbnails.setFile(trashFile);
        }
        return thumbnails;
    }

    /**
     * Synchronized on this instance so two callers never run the MediaStore APK scan at the same
     * time through this path; getApkTrash calls scanApkFiles without this lock.
     */
    public synchronized UselessApk getUselessApk(boolean refresh) {
        Context app = BaseApp.getInstance().getApplication();
        return scanApkFiles(app, refresh);
    }

    /**
     * Deletes children depth-first, ignoring each child's result, then deletes the path itself.
     * The return value reflects only that final delete, and a missing path returns false.
     */
    public boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.exists()) {
            // A plain file gives a null listing, so that branch just deletes it.
            File[] files = fileOrDirectory.listFiles();
            if (files != null) {
                int length = files.length;
                for (int i = 0; i < length; i++) {
                    if (files[i].isDirectory()) {
                        deleteRecursive(files[i]);
                    } else {
                        files[i].delete();
                    }
                }
            } else {
                return fileOrDirectory.delete();
            }
        }
        return fileOrDirectory.delete();
    }

    //大图文件
    public List<File> getLargeImages() {
        // Searches the whole external storage root under the rules of findLargeImages.
        return findLargeImages(Constants.externalStoragePath);
    }

    //获取重复图片
    public Map<String, List<String>> getDuplicateImages() {
        // Singletons are dropped so only hashes shared by two or more files remain; the copy lets
        // entries be removed while iterating.
        Map<String, List<String>> map = findDuplicateImages(Constants.externalStoragePath);
        Map<String, List<String>> tempMaps = new HashMap<>();
        tempMaps.putAll(map);
        for (Map.Entry<String, List<String>> data : tempMaps.entrySet()) {
            if (data.getValue().size() == 1) {
                map.remove(data.getKey());
            }
        }
        return map;
    }


    //无效图片 扫描
    public List<File> findInvalidImages(String path) {
        List<File> list = new ArrayList<>();
        try {
            File file = new File(path);
            if (file.exists()) {
                File[] files = file.listFiles();
                if (files != null) {
                    int length = files.length;
                    for (int i = 0; i < length; i++) {
                        File f = files[i];
                        if (CleanUnitUtil.hasPrefix(f.getName(), ".")) {
                            continue;
                        }
                        if (files[i].isDirectory()) {
                            String fileName = f.getName().toLowerCase();
                            if (fileName.contains("image") || fileName.contains("img")) {
                                File[] imgFiles = f.listFiles();
                                for (File imgFile : imgFiles) {
                                    boolean isImgFormat = imgFile.getName().endsWith("jpeg")
                                            || imgFile.getName().endsWith("jpg")
                                            || imgFile.getName().endsWith("png");
                                    if (isImgFormat) {
                                        // Images failing the check are dropped without hashing or
                                        // further reading here.
                                        if (BitmapUtil.Companion.isSmallImage(imgFile)) {
                                            list.add(imgFile);
                                        }
                                    }
                                }
                            } else {
                                list.addAll(findInvalidImages(f.getAbsolutePath()));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Sums file sizes below dir with an explicit stack, skipping any entry whose name
     * CleanUnitUtil.hasPrefix flags with ".", the root included. getPathSize counts those entries,
     * so the two can differ on the same folder.
     */
    public long getFileTreeSize(File dir) {
        if (!dir.exists()) {
            return 0;
        }
        long size = 0;
        Stack<File> stack = new Stack<>();
        stack.add(dir);
        try {
            while (stack.size() > 0) {
                File f = stack.pop();
                if (CleanUnitUtil.hasPrefix(f.getName(), ".")) {
                    continue;
                }
                if (f.isDirectory()) {
                    File[] fs = f.listFiles();
                    if (fs != null) {
                        for (File tempFile : fs) {
                            stack.push(tempFile);
                        }
                    }
                } else {
                    // Only plain files add bytes; folder entries contribute nothing of their own.
                    size += getFileLength(f);
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return size;
    }

    /**
     * Groups look-alike images by perceptual hash at any depth. Every non-flagged file ending in
     * jpeg, jpg or png is hashed, so unlike the duplicate search no folder-name filter applies.
     */
    public HashMap<String, ArrayList<String>> findSimilarImagesIn(String path) {
        HashMap<String, ArrayList<String>> map = new HashMap<>();
        try {
            File file = new File(path);
            if (!file.exists()) {
                return map;
            }
            File[] files = file.listFiles();
            // An unreadable folder returns an empty map, as a missing one does above.
            if (files == null) {
                return new HashMap<>();
            }
            int length = files.length;
            for (int i = 0; i < length; i++) {
                File f = files[i];
                if (CleanUnitUtil.hasPrefix(f.getName(), ".")) {
                    continue;
                }
                //判断类型
                if (f.isDirectory()) {
                    // Subfolder groups are merged by putAll and are never compared against hashes
                    // found at this level, so matches across folders stay in separate groups.
                    map.putAll(findSimilarImagesIn(f.getAbsolutePath()));
                } else {
                    boolean isImgFormat = f.getName().endsWith("jpeg")
                            || f.getName().endsWith("jpg")
                            || f.getName().endsWith("png");
                    if (isImgFormat) {
                        long time0 = System.currentTimeMillis();
                        String currentFinger = BitmapUtil.Companion.computeImageHash(f.getAbsolutePath());
                        long time1 = System.currentTimeMillis();
                        // Images that cannot be hashed, giving an empty string, are skipped
                        // instead of forming a group.
                        if (TextUtils.isEmpty(currentFinger)) {
                            continue;
                        }
                        LogUtil.Companion.logDebug(TAG, "currentFinger为:" + currentFinger + ";文件为" + f.getAbsolutePath() + ";耗时:" + (time1 - time0));
                        boolean isExist = false;
                        // The file is compared with every group key, not only the first match, so
                        // it can be added to several groups.
                        for (Iterator<Map.Entry<String, ArrayList<String>>> iterator = map.entrySet().iterator(); iterator.hasNext(); ) {
                            Map.Entry<String, ArrayList<String>> entry = iterator.next();
                            String key = entry.getKey();
                            int diff = BitmapUtil.Companion.hammingDistance(currentFinger, key);
                            ArrayList<String> fileList = entry.getValue();
                            // A distance below 3 counts as similar: hashes 2 bits apart join the
                            // group, 3 bits apart start a new one.
                            if (diff < 3) {
                                LogUtil.Companion.logDebug(TAG, "diff为:" + diff + ";文件为" + f.getAbsolutePath() + ";List为:" + fileList);
                                isExist = true;
                                fileList.add(f.getAbsolutePath());
                            }
                        }
                        // The new group is keyed by this file's own hash, so later files are
                        // measured against it.
                        if (!isExist) {
                            ArrayList<String> fileList = new ArrayList<>();
                            fileList.add(f.getAbsolutePath());
                            map.put(currentFinger, fileList);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    //扫描大图
    public List<File> findLargeImages(String path) {
        List<File> list = new ArrayList<>();
        try {
            File file = new File(path);
            if (file.exists()) {
                File[] files = file.listFiles();
                if (files != null) {
                    int length = files.length;
                    for (int i = 0; i < length; i++) {
                        File f = files[i];
                        if (CleanUnitUtil.hasPrefix(f.getName(), ".")) {
                            continue;
                        }
                        //判断类型
                        if (files[i].isDirectory()) {
                            String fileName = f.getName().toLowerCase();
                            if (fileName.contains("image") || fileName.contains("img")) {
                                File[] imgFiles = f.listFiles();
                                for (File imgFile : imgFiles) {
                                    // The strict greater-than leaves out an image of exactly
                                    // 5,242,880 bytes.
                                    boolean isImgFormat = imgFile.getName().endsWith("jpeg")
                                            || imgFile.getName().endsWith("jpg")
                                            || imgFile.getName().endsWith("png");
                                    //过滤5M以下图片
                                    if (isImgFormat && getFileLength(imgFile) > 5242880L) {
                                        list.add(imgFile);
                                    }
                                }
                            } else {
                                list.addAll(findLargeImages(f.getAbsolutePath()));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Deletes every path in the named group and returns the total bytes freed; a key that is not a
     * group is cleaned as a path itself.
     */
    public long cleanPathGroup(String groupKey) {
        long result = 0;
        if (pathGroups == null || !pathGroups.containsKey(groupKey)) {
            return cleanPath(groupKey);
        }
        // The group is removed before cleaning, so a second call with the same key falls through
        // to cleanPath(groupKey) instead.
        ArrayList<String> pathList = pathGroups.remove(groupKey);
        // An empty or null list still loses its entry and returns 0.
        if (pathList == null || pathList.size() == 0) {
            return result;
        }
        Iterator<String> iterator = pathList.iterator();
        while (iterator.hasNext()) {
            String path = iterator.next();
            long len = cleanPath(path);
            result += len;
        }
        return result;
    }

    /**
     * Reports entries directly under path that look like folders of apps not in the installed
     * list. Names are compared exactly, so installed apps must be listed by the same package name
     * the folder uses.
     */
    public UninstallResidual scanUninstallResidual(String path, List<AppInfo> list, boolean refresh) {
        UninstallResidual uninstallResidual = new UninstallResidual();
        List<TrashFile> trashFiles = new ArrayList<>();
        List<String> packageNames = new ArrayList<>();
        for (AppInfo appInfo : list) {
            packageNames.add(appInfo.getPackageName());
        }

        try {
            File file = new File(path);
            if (file.exists()) {
                File[] files = file.listFiles();
                for (File fileDir : files) {
                    // The cancel flag is honoured only during refresh scans; other scans always
                    // run to the end.
                    if (refresh && cancelRequested) {
                        break;
                    }

                    if (fileDir == null) {
                        continue;
                    }

                    // Entries other than folders and temp-suffixed files are skipped.
                    if (!fileDir.isDirectory() && !isTempFile(fileDir.getName())) {
                        continue;
                    }

                    String dirName = fileDir.getName();
                    // Only names passing RegexUtils.isPackageName are candidates; e.g. a folder
                    // "com.example.old" absent from the installed list is reported.
                    boolean isPackageDirName = RegexUtils.isPackageName(dirName);
                    if (isPackageDirName) {
                        boolean isInstalled = packageNames.contains(dirName);
                        //卸载应用
                        if (!isInstalled) {
                            String cachePath = fileDir.getAbsolutePath();
                            // getPathLength gives File.length() of the entry itself, not the total
                            // of what a folder holds.
                            long fileSize = getPathLength(cachePath);
                            TrashFile trashFile = new TrashFile();
                            trashFile.path = cachePath;
                            trashFile.size = fileSize;
                            trashFiles.add(trashFile);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An exception ends the loop, but the entries collected before it are still returned.
            L.logDebug("卸载残留文件夹 : " + e.getMessage());
        }
        uninstallResidual.setFileList(trashFiles);
        return uninstallResidual;
    }


    /**
     * Iterative sum of every file below path, dot-named ones included; a missing path returns 0
     * and an unreadable folder adds nothing.
     */
    public long getPathSize(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            return 0;
        }
        long size = 0;
        Stack<File> stack = new Stack<>();
        stack.add(dir);
        while (stack.size() > 0) {
            File f = stack.pop();
            // Folders push their children while files add their length, so each file is counted
            // once.
            if (f.isDirectory()) {
                File[] fs = f.listFiles();
                if (fs != null) {
                    for (File tempFile : fs) {
                        stack.push(tempFile);
                    }
                }
            } else {
                size += getFileLength(f);
            }
        }
        return size;
    }


    /**
     * Scans external storage for files over 10,485,760 bytes and adds them to LargeFiles in
     * descending order.
     */
    public LargeFiles getLargeFiles(boolean refresh) {
        LargeFiles largeFiles = new LargeFiles();
        List<LargeFileBean> list = scanLargeFiles(Constants.externalStoragePath, refresh);
        if (list != null && !list.isEmpty()) {
            // reverseOrder relies on LargeFileBean's own ordering, so the order depends on its
            // compareTo.
            Collections.sort(list, Collections.reverseOrder());
            for (LargeFileBean largeFileBean : list) {
                String path = largeFileBean.path;
                // Repeats the .obb filter that scanLargeFiles already applies, so such files stay
                // out either way.
                if (path.toLowerCase().endsWith(".obb")) {
                    continue;
                }
                largeFiles.addFile(largeFileBean);
            }
        }

        return largeFiles;
    }

    /**
     * Returns the MediaStore APKs sorted with the latest lastModified first, together with their
     * total size.
     */
    public ApkTrash getApkTrash(boolean refresh) {
        ApkTrash apkTrash = new ApkTrash();
        UselessApk uselessApk = scanApkFiles(BaseApp.getInstance().getApplication(), refresh);
        // A null means the query threw, so an empty ApkTrash is returned.
        if (uselessApk == null) {
            return apkTrash;
        }
        List<ApkInfo> list = uselessApk.getApkList();
        apkTrash.setFileList(list);
        if (list != null && !list.isEmpty()) {
            Collections.sort(list, new Comparator<ApkInfo>() {
                @Override
                public int compare(ApkInfo o1, ApkInfo o2) {
                    // Arguments are compared in reverse to put larger timestamps first;
                    // Long.compare avoids the overflow of subtracting two longs.
                    return Long.compare(o2.getLastModified(), o1.getLastModified());
                }
            });
            long size = 0;
            for (ApkInfo apkInfo : list) {
                size += apkInfo.getSize();
            }
            apkTrash.setSize(size);
        }
        return apkTrash;
    }

    /**
     * The root folder is read even though its name starts with a dot, since listFilesRecursive
     * checks only the names of its contents.
     */
    public List<File> getThumbnailDirFiles() {
        return listFilesRecursive(Constants.externalStoragePath + "/DCIM/.thumbnails");
    }


    /**
     * Parses the record that writeStreamWithRecord appends, "::" + original path + "#1" with an
     * optional app name, "&&", package name and "#2". For
     * "::/sdcard/a.jpg#1Gallery&&com.example.gallery#2" it returns {"/sdcard/a.jpg", "Gallery",
     * "com.example.gallery"}.
     */
    public static String[] readTrashRecord(File filePath) throws java.io.IOException {
        String[] result = new String[3];
        String line = readLastLine(filePath, null);
        // A missing or unreadable file gives null and an empty file gives "", and both land in the
        // else branch with an empty path.
        if (!TextUtils.isEmpty(line) && line.startsWith("::")) {
            // lastIndexOf finds the last "#1", so a path that itself contains "#1" stays whole.
            int pathEnd = line.lastIndexOf("#1");
            String path = line.substring(2, pathEnd);
            result[0] = path;

            // The names part exists only when "#2" comes after "#1"; the text between them must
            // split into exactly two parts on "&&".
            int namesEnd = line.lastIndexOf("#2");
            if (namesEnd > pathEnd) {
                String content = line.substring(pathEnd + "#2".length(), namesEnd);
                String[] split = content.split("&&");
                if (split.length == 2) {
                    result[1] = split[0];
                    result[2] = split[1];
                }
            }
            // A record without usable names gets a fixed app name and package name in their place.
            if (TextUtils.isEmpty(result[1])) {
                result[1] = "WhatsApp";
                result[2] = "com.whatsapp";
            }
        } else {
            //解析不出来
            result[0] = "";
        }
        return result;
    }

    /**
     * Creates the trash folder and any missing parents; an existing folder is left alone and the
     * mkdirs result is not checked.
     */
    public void createTrashDir() {
        String backupPath = FileConstants.Companion.getTRASH_PATH();
        File backupFile = new File(backupPath);

        if (!backupFile.exists()) {
            backupFile.mkdirs();
        }
    }

    /**
     * Deletes trash files whose last change is more than day days old; folders stay, and dot-named
     * files are never listed, so they stay as well.
     */
    public void deleteOldTrash(int day) {
        List<File> fileList = listFilesRecursive(FileConstants.Companion.getTRASH_PATH());
        long currentTime = System.currentTimeMillis();
        for (File file : fileList) {
            // Strictly greater: with day = 7 a file changed 8 days ago is removed, one changed
            // exactly 7 days ago is kept.
            if (currentTime - file.lastModified() > TimeUnit.DAYS.toMillis(day)) {
                deleteFileAndGetSize(file);
            }
        }
    }


    /**
     * Walks path with an explicit stack and returns every file over 10,485,760 bytes (10 × 1024 ×
     * 1024), posting a TrashSizeCommand for each. An exception ends the walk, leaving only the
     * files found so far.
     */
    public List<LargeFileBean> scanLargeFiles(String path, boolean refresh) {

        List<LargeFileBean> largeFileBeans = new ArrayList<>();
        try {
            Stack<File> stack = new Stack<>();
            File rootFile = new File(path);
            if (!rootFile.exists()) {
                return largeFileBeans;
            }

            stack.push(rootFile);

            while (stack.size() > 0) {
                File f = stack.pop();

                // Flagged names are skipped at every level, the root included, and a skipped
                // folder's contents are never pushed.
                if (CleanUnitUtil.hasPrefix(f.getName(), ".")) {
                    continue;
                }

                // The trash folder is left out so files copied into it are not reported again as
                // large files.
                if (CleanUnitUtil.hasPrefix(f.getPath(), FileConstants.Companion.getTRASH_PATH())) {
                    continue;
                }

                if (f.isDirectory()) {
                    File[] fs = f.listFiles();
                    if (fs != null) {
                        for (File tempFile : fs) {
                            stack.push(tempFile);
                        }
                    }
                } else {
                    String fileAbsolutePath = f.getAbsolutePath();
                    // .obb files are excluded no matter how large they are.
                    if (fileAbsolutePath.toLowerCase().endsWith(".obb")) {
                        continue;
                    }
                    long length = f.length();
                    // Strictly greater, so a file of exactly 10,485,760 bytes is not reported.
                    if (length > 10485760L) {
                        RxBus.getInstance().post(new TrashSizeCommand(length, refresh));
                        LargeFileBean largeFileBean = new LargeFileBean();
                        largeFileBean.path = fileAbsolutePath;
                        largeFileBean.size = length;
                        largeFileBeans.add(largeFileBean);
                    }
                }
            }
        } catch (Exception e) {
            L.logDebug("scanLargeFiles err :" + e.getMessage());
        }
        return largeFileBeans;
    }


    /**
     * Builds AppCache by taking each app's known cache paths from AppCachePathHelper and adding
     * any entry in its external folder whose lowercase name contains "cache". Each app with a
     * positive total is stored and announced by TrashSizeCommand. Any exception ends the whole
     * loop, leaving the apps done so far.
     */
    public AppCache scanAppCache(List<AppInfo> installedPackages, boolean refresh) {
        AppCache cache = new AppCache();
        long size;
        try {
            for (AppInfo appInfo : installedPackages) {
                String packageName = appInfo.getPackageName();
                // May be null; the list is created below only when a "cache" entry is found.
                List<String> cachePathList = AppCachePathHelper.INSTANCE.getCachePaths(packageName);
                File appFolder = new File(appInfo.getExternalPath());
                if (appFolder.exists()) {
                    File[] appFiles = appFolder.listFiles();
                    if (appFiles == null) {
                        appFiles = new File[0];
                    }
                    for (File f : appFiles) {
                        // Only entries directly inside the external folder are looked at, files as
                        // well as folders, e.g. "cache" or "Cache_img".
                        if (f.getName().toLowerCase().contains("cache")) {
                            if (cachePathList == null) {
                                cachePathList = new ArrayList<>();
                            }

                            boolean isContain = false;
                            Iterator<String> iterator = cachePathList.iterator();
                            while (iterator.hasNext()) {
                                // Exact string comparison, so the same folder written another way
                                // is added twice.
                                if (iterator.next().equals(f.getAbsolutePath())) {
                                    isContain = true;
                                    break;
                                }
                            }
                            if (!isContain) {
                                cachePathList.add(f.getAbsolutePath());
                            }
                        }
                    }
                }

                // Apps with no cache paths are skipped before their AppInfo is changed.
                if (cachePathList == null || cachePathList.isEmpty()) {
                    continue;
                }

                // Each AppInfo that gets this far is changed in place, even when its total later
                // turns out to be 0.
                appInfo.setCachePath(appInfo.getExternalPath() + "/");
                appInfo.setCachePathList(cachePathList);
                long allSize = 0;
                List<TrashFile> trashFileList = new ArrayList<>();
                for (String cachePath : cachePathList) {
                    TrashFile trashFile = new TrashFile();
                    trashFile.path = cachePath;
                    size = getPathSize(cachePath);
                    // Each size is scaled by 1.2 and truncated: 1000 bytes become 1200 and 999
                    // become 1198.
                    trashFile.size = (long) (size * 1.2f);
                    allSize += trashFile.size;
                    trashFileList.add(trashFile);
                }
                // Only apps with bytes to report are stored and posted; an InterruptedException
                // from the sleep is caught as an Exception and ends the scan.
                if (allSize > 0) {
                    RxBus.getInstance().post(new TrashSizeCommand(allSize, refresh));
                    appInfo.setCacheSize(allSize);
                    cache.add(appInfo, trashFileList);
                    Thread.sleep(1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.logDebug("scan trash getAppExternalCache err : " + e.getMessage());
        } catch (OutOfMemoryError outOfMemoryError) {

        }
        return cache;
    }


    /**
     * Fills three buckets, log files, ad folders and empty folders, with one walk of external
     * storage and wraps them in an AdTotalTrash.
     */
    public AdTotalTrash scanAdTrash(boolean refresh) {
        AdTotalTrash totalTrash = new AdTotalTrash();
        LogTrashModel logTrash = new LogTrashModel();
        AdTrash adsTrash = new AdTrash();
        EmptyFileTrash emptyFileTrash = new EmptyFileTrash();
        L.logDebug("广告垃圾 start ");
        scanJunkDirectory(logTrash, adsTrash, emptyFileTrash, Constants.externalStoragePath, refresh);
        L.logDebug("广告垃圾  end ： ");
        // The buckets are added in a fixed order: logs, then ads, then empty folders.
        totalTrash.addAdTrash(logTrash);
        totalTrash.addAdTrash(adsTrash);
        totalTrash.addAdTrash(emptyFileTrash);
        return totalTrash;
    }

    /**
     * Queries MediaStore for rows whose DATA ends in ".apk", newest date_added first, and turns
     * them into UselessApk. A null cursor gives an empty result and any Throwable gives null.
     */
    private UselessApk scanApkFiles(Context context, boolean refresh) {
        long start;
        UselessApk apkTrash = null;
        try {
            Uri uri = MediaStore.Files.getContentUri("external");
            // SQLite LIKE ignores ASCII case, so "x.APK" rows are returned here but are dropped
            // later by the case-sensitive endsWithAny check.
            String selection = "(" + MediaStore.Files.FileColumns.DATA + " LIKE '%." + "apk" + "')";
            Cursor cursor = context.getContentResolver().query(uri, projection, selection, null, "date_added DESC");
            L.logInfo("C&C", "全局扫描apk start");
            // The cursor is closed only after readApkCursor has read every row.
            if (cursor != null) {
                apkTrash = readApkCursor(cursor, refresh);
                cursor.close();
                start = System.currentTimeMillis();
            } else {
                apkTrash = new UselessApk();
                start = System.currentTimeMillis();
            }
        } catch (Throwable th) {
            th.printStackTrace();
            start = 0;
        }
        long end = System.currentTimeMillis();
        L.logInfo("C&C", "全局扫描apk end " + (end - start));
        return apkTrash;
    }

    /**
     * Reads every row, builds an ApkInfo for each parsable ".apk" path and skips duplicates. A
     * failing row is logged and skipped without ending the loop.
     */
    private UselessApk readApkCursor(Cursor cursor, boolean refresh) {
        UselessApk apkTrash = new UselessApk();
        L.logDebug("FileScanner", "getUselessApkFromCursor  start");
        while (cursor.moveToNext()) {
            try {
                // Column indexes are looked up again for each row; a missing column throws, and
                // the catch below skips the row.
                int columnIndex_PATH = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                int columnIndex_TITLE = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE);
                int columnIndex_MIME_TYPE = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE);
                String path = cursor.getString(columnIndex_PATH);
                String fileTitle = cursor.getString(columnIndex_TITLE);
                String mimeType = cursor.getString(columnIndex_MIME_TYPE);
                long fileSize = 0;
                try {
                    int columnIndex_SIZE = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE);
                    // A null or non-numeric size falls into the catch and leaves the size at 0
                    // instead of dropping the row.
                    fileSize = Long.valueOf(cursor.getString(columnIndex_SIZE));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Rows with an empty path are skipped.
                if (ObjectUtils.isNotEmpty(path)) {
                    if (endsWithAny(apkSuffixes, path)) {
                        L.logDebug("FileScanner", " APK size: " + fileSize);
                        ApkInfo apkInfo = buildApkInfo(path, fileTitle, fileSize);

                        // buildApkInfo returns null for archives it cannot parse, and those rows
                        // leave no entry.
                        if (apkInfo == null) {
                            continue;
                        }

                        // Progress events are posted only during refresh scans.
                        if (refresh) {
                            RxBus.getInstance().post(new TrashSizeCommand(fileSize, refresh));
                        }

                        L.logDebug("FileScanner", " APK mimeType: " + mimeType);
                        if (!TextUtils.isEmpty(mimeType)) {
                            apkInfo.setMimeType(mimeType);
                        } else {
                            apkInfo.setMimeType("");
                        }

                        try {
                            Thread.sleep(1);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                        // contains uses ApkInfo.equals, so the same file from two rows is added
                        // once.
                        if (!apkTrash.getApkList().contains(apkInfo)) {
                            apkTrash.add(apkInfo);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return apkTrash;
    }

    /**
     * Case-sensitive suffix test; an empty suffix array never matches.
     */
    boolean endsWithAny(String[] suffixes, String str) {
        for (String suffix : suffixes) {
            if (str.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param rootPath 根目录
     */
    public void scanJunkDirectory(LogTrashModel logTrash, AdTrash adsTrash, EmptyFileTrash emptyFileTrash, String rootPath, boolean refresh) {
        // Sorts each child of rootPath into the three buckets and recurses into other folders.
        // Children flagged by CleanUnitUtil.hasPrefix with "." are skipped, and so are folders
        // whose lowercase name is on the fixed list below, at any depth. An exception, including
        // an interrupted sleep, ends the walk at this level.
        try {
            File rootFile = new File(rootPath);
            if (rootFile.exists()) {
                File[] files = rootFile.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (CleanUnitUtil.hasPrefix(files[i].getName(), ".")) {
                        continue;
                    }
                    // Folders are checked against the skip list before anything else, so a listed
                    // name is neither reported nor searched.
                    if (files[i].isDirectory()) {
                        //过滤不适合扫到的文件夹
                        if (files[i].getName().toLowerCase().equals("android") ||
                                files[i].getName().toLowerCase().equals("backup") ||
                                files[i].getName().toLowerCase().equals("backups") ||
                                files[i].getName().toLowerCase().equals("data") ||
                                files[i].getName().toLowerCase().equals("dcim") ||
                                files[i].getName().toLowerCase().equals("music") ||
                                files[i].getName().toLowerCase().equals("sansung") ||
                                files[i].getName().toLowerCase().equals("download") ||
                                files[i].getName().toLowerCase().equals("pictures"))
                            continue;
                        String absolutePath = files[i].getAbsolutePath();
                        File[] subFiles = files[i].listFiles();
                        // Unreadable folders give null and are skipped rather than reported as
                        // empty.
                        if (subFiles == null) {
                            continue;
                        }
                        // An empty folder is reported with File.length() of the folder entry
                        // itself, the same value as the event and the TrashFile size.
                        if (subFiles.length == 0) {
                            long size = files[i].length();
                            RxBus.getInstance().post(new TrashSizeCommand(size, refresh));

                            TrashFile trashFile = new TrashFile();
                            trashFile.path = absolutePath;
                            trashFile.size = files[i].length();
                            emptyFileTrash.add(trashFile);
                            Thread.sleep(1);
                        } else {
                            //扫描广告
                            if (files[i].getName().toLowerCase().equals("ad")) {
                                // getFolderSize counts dot-named files too, then the total is
                                // scaled by 1.2, so 10,000 bytes are reported as 12,000.
                                long size = (long) (getFolderSize(files[i]) * 1.2f);
                                RxBus.getInstance().post(new TrashSizeCommand(size, refresh));

                                TrashFile trashFile = new TrashFile();
                                trashFile.path = absolutePath;
                                trashFile.size = size;
                                adsTrash.add(trashFile);

                                Thread.sleep(1);
                            } else if (files[i].getName().toLowerCase().endsWith("log")) {
                                long size = (long) (getFolderSize(files[i]) * 1.2f);
                                RxBus.getInstance().post(new TrashSizeCommand(size, refresh));

                                TrashFile trashFile = new TrashFile();
                                trashFile.path = absolutePath;
                                trashFile.size = size;
                                logTrash.add(trashFile);
                                Thread.sleep(1);
                            } else {
                                // Folders of other names are searched with the same rules and the
                                // same buckets.
                                scanJunkDirectory(logTrash, adsTrash, emptyFileTrash, absolutePath, refresh);
                            }
                        }

                    } else {
                        //文件log
                        for (int j = 0; j < logSuffixes.length; j++) {
                            String absolutePath = files[i].getAbsolutePath();
                            // The suffixes are matched against the full path without lowercasing,
                            // so "A.LOG" is not picked up.
                            if (absolutePath.endsWith(logSuffixes[j])) {
                                long fileSize = files[i].length();
                                // Scaled by 1.2 and truncated: a 500-byte ".log" file is reported
                                // as 600 bytes.
                                long size = (long) (fileSize * 1.2f);
                                // Zero-length log files are skipped, since 0 scaled is still 0.
                                if (size > 0) {
                                    RxBus.getInstance().post(new TrashSizeCommand(size, refresh));

                                    TrashFile trashFile = new TrashFile();
                                    trashFile.path = absolutePath;
                                    trashFile.size = size;
                                    logTrash.add(trashFile);

                                    Thread.sleep(1);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            L.logDebug(e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a half-built
     * instance.
     */
    public static CleanUtils getInstance() {
        if (instance == null) {
            synchronized (CleanUtils.class) {
                if (instance == null) {
                    instance = new CleanUtils();
                }
            }
        }
        return instance;
    }

    private void notifyUsageChanged() {

    }

    /**
     * Adds to the running total stored under "total_clean_trash_size", starting from 0: a stored
     * 1000 plus 500 leaves 1500. The read and the write are separate calls with no lock between
     * them.
     */
    public void addCleanedSize(long cleanedTotalHumanSize) {
        long cleanedTotalSize = SPHelper.getInstance().getLong("total_clean_trash_size", 0);
        cleanedTotalSize += cleanedTotalHumanSize;
        SPHelper.getInstance().putLong("total_clean_trash_size", cleanedTotalSize);
    }

    /**
     * Fetches running processes on the io scheduler, kills them in the background, and hands the
     * change in available memory to the main thread. The Disposable from subscribe is not kept, so
     * nothing here can cancel the work.
     */
    public void cleanMemory(Context context) {
        Observable.create(new ObservableOnSubscribe<List<ActivityManager.RunningAppProcessInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ActivityManager.RunningAppProcessInfo>> e) throws Exception {
                List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = AppsProvider.getRunningProcesses(context);
                // With a null list no item is sent, so the kill step is skipped and no clean time
                // is stored.
                if (runningAppProcesses != null) {
                    e.onNext(runningAppProcesses);
                }
                e.onComplete();
            }
        }).map(new Function<List<ActivityManager.RunningAppProcessInfo>, Double>() {
            @Override
            public Double apply(List<ActivityManager.RunningAppProcessInfo> runningAppProcesses) throws Exception {
                // Available memory is measured on both sides of the kill so the difference shows
                // what it freed, in GB.
                double before = DeviceUtils.getAvailableMemoryGb(context);
                killBackgroundProcesses(context, runningAppProcesses);
                // Other processes use memory at the same time, so the difference can be 0 or even
                // negative.
                return DeviceUtils.getAvailableMemoryGb(context) - before;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Double>() {
            @Override
            public void accept(Double freedRam) throws Exception {
                // Stored only on success, on the main thread, as the current time in milliseconds.
                SPHelper.getInstance().putLong("last_clean_ram_time", System.currentTimeMillis()); //记录上次清理时间
                L.logDebug("clean 了 getFreeRAM : " + freedRam);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                L.logDebug(throwable.getMessage());
            }
        });
    }

    /**
     * Calls ActivityManager.killBackgroundProcesses for each process name; that call needs the
     * KILL_BACKGROUND_PROCESSES permission.
     */
    public void killBackgroundProcesses(Context context, List<ActivityManager.RunningAppProcessInfo> runningAppProcesses) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Iterator<ActivityManager.RunningAppProcessInfo> it = runningAppProcesses.iterator();
        while (it.hasNext()) {
            try {
                // Each failure is caught so that one process that cannot be killed does not stop
                // the rest.
                activityManager.killBackgroundProcesses(it.next().processName);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }


    /**
     * Builds an ApkInfo from an APK archive, returning null when the archive cannot be parsed or
     * has no applicationInfo. If only the label or icon fails, the object is still returned
     * without them; lastModified is not set here.
     */
    public static ApkInfo buildApkInfo(String path, String fileTitle, long fileSize) {
        ApkInfo apkInfo = new ApkInfo();
        PackageInfo packageInfo = null;
        boolean isInstalled;
        ApplicationInfo appInfo = null;

        try {
            // Fetched once from the application and kept in the static field for later calls.
            if (packageManager == null) {
                packageManager = BaseApp.getInstance().getApplication().getPackageManager();
            }
            // A Throwable here leaves packageInfo null, which returns null below.
            packageInfo = packageManager.getPackageArchiveInfo(path, PackageManager.GET_META_DATA);
        } catch (Throwable th) {
            th.printStackTrace();
        }

        if (packageInfo != null) {
            appInfo = packageInfo.applicationInfo;
            try {
                if (appInfo == null) {
                    return null;
                }

                // The installed flag and installed version come from AppInstallReceiver's records,
                // not from the archive.
                isInstalled = AppInstallReceiver.isKnownPackage(packageInfo.packageName);
                try {
                    // Pointing both source paths at the archive file lets loadLabel and loadIcon
                    // read resources from an APK that is not installed.
                    appInfo.sourceDir = path;
                    appInfo.publicSourceDir = path;
                    String appName = appInfo.loadLabel(packageManager).toString();
                    apkInfo.setPkgName(packageInfo.packageName);
                    apkInfo.setAppName(appName);
                    apkInfo.setAppVersionName(packageInfo.versionName);
                    try {
                        Drawable icon = appInfo.loadIcon(packageManager);
                        apkInfo.setIcon(icon);
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }
                apkInfo.setInstalled(isInstalled);
                apkInfo.setFileName(fileTitle);
                apkInfo.setPath(path);
                apkInfo.setSize(fileSize);

                long longVersionCode;
                // getLongVersionCode exists from Android 9 (P); older releases only have the int
                // versionCode.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    longVersionCode = packageInfo.getLongVersionCode();
                } else {
                    longVersionCode = packageInfo.versionCode;
                }
                apkInfo.setLongVersionCode(longVersionCode);

                // Stored next to the archive's own version code so callers can compare the file
                // with what is installed.
                long installedVersionCode = AppInstallReceiver.getVersionCode(packageInfo.packageName);
                apkInfo.setInstalledLongVersionCode(installedVersionCode);

                return apkInfo;
            } catch (Throwable th) {
                th.printStackTrace();
            }
        } else {
            return null;
        }
        return apkInfo;
    }


    /**
     * Builds an ApkInfo from a file with the caller's PackageManager, returning null when the
     * archive cannot be parsed. Size and lastModified come from the file itself, so getApkTrash's
     * date sort works for these.
     */
    public static ApkInfo buildApkInfoFromFile(PackageManager packageManager, File apkFile) {
        ApkInfo apkInfo = new ApkInfo();
        PackageInfo packageInfo = null;
        boolean isInstalled = false;
        ApplicationInfo appInfo = null;
        String apkPath = null;
        try {
            apkPath = apkFile.getAbsolutePath();
            packageInfo = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_META_DATA);
            // Unparsable archives and archives without applicationInfo both give null rather than
            // a partial object.
            if (packageInfo == null) {
                return null;
            }
            appInfo = packageInfo.applicationInfo;
            if (appInfo == null) {
                return null;
            }

            isInstalled = AppInstallReceiver.isKnownPackage(packageInfo.packageName);

            // Same archive-path setup as buildApkInfo so the label and icon load from the file.
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            String appName = appInfo.loadLabel(packageManager).toString();
            apkInfo.setPkgName(packageInfo.packageName);
            apkInfo.setAppName(appName);
            apkInfo.setAppVersionName(packageInfo.versionName);
            try {
                Drawable icon = appInfo.loadIcon(packageManager);
                apkInfo.setIcon(icon);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An exception after parsing still returns an object with the file fields filled and the
        // package fields it had reached.
        apkInfo.setInstalled(isInstalled);
        apkInfo.setFileName(apkFile.getName());
        apkInfo.setPath(apkPath);
        apkInfo.setSize(apkFile.length());
        apkInfo.setLastModified(apkFile.lastModified());

        return apkInfo;
    }


    /**
     * Copies with a record line holding only the original path, since both names are null.
     */
    public static boolean copyFile(File fromFile, File toFile) throws java.io.IOException {
        return copyFileWithRecord(fromFile, toFile, null, null);
    }

    /**
     * Creates the destination's parent folders, then copies and appends the record. Returns false
     * when either side is a folder or the source is missing; an existing destination file is
     * overwritten.
     */
    public static boolean copyFileWithRecord(File fromFile, File toFile, String appName, String packageName) throws java.io.IOException {
        File dir = toFile.getParentFile();
        // The parent is created before the copy, so the copy can target a folder that does not
        // exist yet.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // isDirectory is false for paths that do not exist, so a missing destination passes this
        // check.
        if (!fromFile.isDirectory() && !toFile.isDirectory()) {
            if (!fromFile.exists()) {
                return false;
            } else {
                InputStream is = new FileInputStream(fromFile);
                return writeStreamWithRecord(is, toFile, fromFile.getPath(), appName, packageName);
            }
        } else {
            return false;
        }
    }


    /**
     * Copies the stream into toFile, then appends one record line "\n::" + path + "#1", plus app
     * name, "&&", package name and "#2" when both are non-empty. Both streams are closed in
     * finally blocks, the output before the input.
     */
    private static boolean writeStreamWithRecord(InputStream is, File toFile, String fromFilePath, String appName, String packageName) throws java.io.IOException {
        if (toFile.isDirectory()) {
            return false;
        }
        try {
            // Opened without append, so any earlier content of toFile is replaced.
            FileOutputStream out = new FileOutputStream(toFile);
            try {
                // Copies in 1024-byte chunks, writing only the count each read returned.
                byte[] buffer = new byte[1024];
                int b = -1;
                while ((b = is.read(buffer)) != -1) {
                    out.write(buffer, 0, b);
                }
                L.logDebug("copyFileTo 原文件路径 : " + fromFilePath);

                // The leading newline puts the record on its own last line, which is what
                // readLastLine and readTrashRecord look for; e.g. "\n::/sdcard/a.jpg#1".
                String recordStr = "\n::" + fromFilePath + "#1";
                if (!TextUtils.isEmpty(appName) && !TextUtils.isEmpty(packageName)) {
                    recordStr += (appName + "&&" + packageName + "#2");
                }
                L.logDebug("copyFileTo 文件末尾添加原文件路径 : " + recordStr);
                // getBytes uses the default charset, and readLastLine called with a null charset
                // decodes with the same one.
                out.write(recordStr.getBytes());
                out.flush();
            } finally {
                out.close();
            }
        } finally {
            is.close();
        }
        return true;
    }

    /**
     * 读取文件的最后一行。
     *
     * @param file 需要读取的文件。
     * @param charset 读取文件的编码。
     * @return 文件的最后一行，如果文件为空，则返回"".如果文件不存在、是目录或不可读，返回null
     */
    private static String readLastLine(File file, String charset) throws java.io.IOException {
        // The null and "" results described above come from these checks and from the zero length
        // below.
        if (!file.exists() || file.isDirectory() || !file.canRead()) {
            return null;
        }
        RandomAccessFile raf = null;
        try {
            // RandomAccessFile lets the search start at the end instead of reading the whole file.
            raf = new RandomAccessFile(file, "r");
            long len = raf.length();
            if (len == 0L) {
                return "";
            } else {
                // The search starts one byte before the end, so a newline that is the file's final
                // byte is not taken as the start of the last line.
                long pos = len - 1;
                // Walks backward one byte at a time; after readByte the pointer sits just past the
                // newline found, which is where the line starts.
                while (pos > 0) {
                    pos--;
                    raf.seek(pos);
                    if (raf.readByte() == '\n') {
                        break;
                    }
                }
                // Either no newline was found, so the whole file, from offset 0, is treated as the
                // last line, or the newline sits at offset 0 and the line starts after it.
                if (pos == 0) {
                    raf.seek(0);
                    if (raf.readByte() != '\n') {
                        raf.seek(0);
                    }
                }
                // The remaining bytes, from the pointer to the end, are read in one call; e.g. for
                // "x\n::p#1" the pointer lands after the newline and "::p#1" is read.
                byte[] bytes = new byte[(int) (len - pos)];
                raf.read(bytes);
                // A null charset means the platform default.
                if (charset == null) {
                    return new String(bytes);
                } else {
                    return new String(bytes, charset);
                }
            }
        } catch (FileNotFoundException ignored) {
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (Exception ignored) {
                }
            }
        }
        // Reached only after FileNotFoundException; other IOExceptions still propagate, after raf
        // is closed.
        return null;
    }

    /**
     * @param media
     * @return 当前文件类别的目录
     */
    public static String getMediaDir(Media media) {

        // Picks a folder by type: 1 images, 2 videos, 4 audio, and any other value the other-files
        // folder.
        String dirPath;
        switch (media.type) {
            case 1:
                dirPath = com.cylerix.android.keepclean.constants.Constants.IMAGE_DIR;
                break;
            case 2:
                dirPath = com.cylerix.android.keepclean.constants.Constants.VIDEO_DIR;
                break;
            case 4:
                dirPath = com.cylerix.android.keepclean.constants.Constants.AUDIO_DIR;
                break;
            default:
                dirPath = com.cylerix.android.keepclean.constants.Constants.OTHER_FILE_DIR;
                break;
        }

        // mkdir creates only the last level, so the parent must already exist; the path is
        // returned whether or not creation worked.
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdir();
        }

        return dirPath;
    }


    /**
     * Recursive sum of every file below folder, dot-named ones included.
     */
    public static long getFolderSize(File folder) {
        long size = 0;
        try {
            // An unreadable folder gives null, and the exception that follows is caught, so it
            // adds 0 instead of failing the caller.
            File[] fileList = folder.listFiles();
            int length = fileList.length;
            for (int i = 0; i < length; i++) {
                // Subfolders recurse, so a failure deep in the tree loses only that branch's
                // bytes.
                if (fileList[i].isDirectory()) {
                    size += getFolderSize(fileList[i]);
                } else {
                    size += fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }
}
