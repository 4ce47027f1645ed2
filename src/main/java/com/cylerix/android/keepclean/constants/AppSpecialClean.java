package com.cylerix.android.keepclean.constants;

import android.text.TextUtils;

import com.cylerix.android.keepclean.special.arrange.AppSpecialArrangeScanHelper;
import com.cylerix.android.keepclean.special.helper.ExceptLowDirectoryUtils;
import com.cylerix.android.keepfile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Each constant pairs a package name with fallback cleanup paths and an icon. The constant's name
 * doubles as the app name shown by getAppName.
 */
public enum AppSpecialClean {
    WhatsApp("com.whatsapp", new String[]{Constants.a + "/Android/data/com.whatsapp/cache", Constants.a + "/Android/data/com.whatsapp/testdata", Constants.a + "/Android/data/com.whatsapp/debug", Constants.a + "/Android/data/com.whatsapp/.thumbnails", Constants.a + "/whatsapp/.trash", Constants.a + "/whatsapp/logs", Constants.a + "/com.whatsapp/debug", Constants.a + "/com.whatsapp/testdata", Constants.f, Constants.i, Constants.g, Constants.k, Constants.e, Constants.h, Constants.j}, R.drawable.home_ic_whatsapp),
    Facebook("com.facebook.katana", new String[]{Constants.a + "/DCIM/Facebook", Constants.a + "/.facebook_cache"}, R.drawable.home_ic_facebook),
    Instagram("com.instagram.android", new String[]{Constants.a + "/instavideo/.data", Constants.a + "/instavideo/.temp", Constants.a + "/Android/data/com.instagram.android/cache/video", Constants.a + "/Android/data/com.instagram.android/files/temp_video_import", Constants.a + "/Pictures/Instagram", Constants.a + "/Movies/Instagram", Constants.a + "/Music/Instagram", Constants.a + "/Android/data/com.instagram.android/files/decors", Constants.a + "/Android/data/com.instagram.android/files/music"}, R.drawable.home_ic_ins),
    Messenger("com.facebook.orca", new String[]{Constants.a + "/Pictures/Messenger", Constants.a + "/Movies/Messenger", Constants.a + "/Music/Messenger"}, R.drawable.home_ic_messenger),
    Twitter("com.twitter.android", new String[]{Constants.a + "/Pictures/Twitter", Constants.a + "/Movies/Twitter", Constants.a + "/Music/Twitter"}, R.drawable.home_ic_twitter),
    Wexin("com.tencent.mm", new String[]{Constants.a + "/tencent/MicroMsg", Constants.a + "/Android/data/com.tencent.mm/MicroMsg", Constants.a + "/Picture/Weixin"}, R.drawable.home_ic_wechat),
    /**
     * Entries containing <[0-9]+> are plain strings here; nothing in this enum expands them.
     */
    QQ("com.tencent.mobileqq", new String[]{Constants.a + "/tencent/MobileQQ/chatpic", Constants.a + "/tencent/MobileQQ/shortvideo/", Constants.a + "/tencent/QQ_Image", Constants.a + "/tencent/QQ_Favorite", Constants.a + "/tencent/QQfile_colleaction", Constants.a + "/tencent/QQfile_recv", Constants.a + "/tencent/MobileQQ/<[0-9]+>/ptt", Constants.a
            + "/Android/data/com.tencent.mobileqq/Tencent/MobileQQ/chatpic", Constants.a + "/Android/data/com.tencent.mobileqq/Tencent/MobileQQ/shortvideo", Constants.a + "/Android/data/com.tencent.mobileqq/Tencent/MobileQQ/<[0-9]+>/ptt", Constants.a
            + "/Android/data/com.tencent.mobileqq/Tencent/QQ_Image", Constants.a + "/Android/data/com.tencent.mobileqq/Tencent/QQ_Favorite", Constants.a + "/Android/data/com.tencent.mobileqq/Tencent/QQfile_colleaction", Constants.a
            + "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv", Constants.a + "/Picture/QQ"}, R.drawable.home_ic_qq),
    Vkontakte("com.vkontakte.android", new String[]{Constants.a + "/VK"}, R.drawable.home_ic_vk),
    /**
     * The paths are null, so getPaths returns null for Line whenever the scan helper finds no
     * keys.
     */
    Line("jp.naver.line.android", null, R.drawable.home_ic_line),
    TikTok("com.zhiliaoapp.musically", new String[]{Constants.a + "/Android/data/com.zhiliaoapp.musically/files/share/pic", Constants.a + "/Android/data/com.zhiliaoapp.musically/cache/profileHeader", Constants.a
            + "/Android/data/com.zhiliaoapp.musically/files/share/out"}, R.drawable.home_ic_tiktok),
    TikTok2("com.ss.android.ugc.trill", new String[]{Constants.a + "/Android/data/com.ss.android.ugc.trill/files/share/pic", Constants.a
            + "/Android/data/com.ss.android.ugc.trill/cache/profileHeader", Constants.a + "/Android/data/com.ss.android.ugc.trill/files/share/out"}, R.drawable.home_ic_tiktok),
    Snapchat("com.snapchat.android", new String[]{Constants.a + "/Snapchat"}, R.drawable.home_ic_snapchat),
    Helo("app.buzz.share", new String[]{Constants.a + "/Pictures/Helo", Constants.a + "/Movies/Helo", Constants.a + "/Music/Helo"}, R.drawable.home_ic_helo),
    youtube("com.google.android.youtube", new String[]{Constants.a + "/Android/data/com.google.android.youtube/cache"}, R.drawable.ic_youtube),
    netflix("com.netflix.mediaclient", new String[]{Constants.a + "/Android/data/com.google.android.youtube/cache"}, R.drawable.ic_netflix),
    spotify("com.spotify.music", new String[]{Constants.a + "/Android/data/com.google.android.youtube/cache"}, R.drawable.ic_spotify);
    private String pkgName;
    private String[] paths;
    private int iconId;

    private AppSpecialClean(String packageName, String[] paths, int iconId) {
        this.pkgName = packageName;
        this.paths = paths;
        this.iconId = iconId;
    }

    /**
     * Returns package names in declaration order, one per constant.
     */
    public static List<String> getAllPkgName() {
        List<String> pkgList = new ArrayList<>();
        AppSpecialClean[] allClean = AppSpecialClean.values();
        for (AppSpecialClean as : allClean) {
            pkgList.add(as.pkgName);
        }
        return pkgList;
    }

    /**
     * @return icon id
     */
    public static int getAppIconId(String pkgName) {
        // Empty or null input falls back to the generic APK icon.
        if (TextUtils.isEmpty(pkgName)) {
            return R.drawable.ic_clean_apk;
        }
        int iconId = 0;
        // The loop has no break, so if several constants matched, the last one would win.
        for (AppSpecialClean as : AppSpecialClean.values()) {
            if (pkgName.equals(as.pkgName)) {
                iconId = as.getIconId();
            }
        }
        // A match with a non-positive id is treated like no match.
        return iconId > 0 ? iconId : R.drawable.ic_clean_apk;
    }

    /**
     * @return app name
     */
    public static String getAppName(String packageName) {
        // Returns the enum constant name, e.g. "WhatsApp" or "Wexin", and "unknow" for empty input
        // or an unknown package.
        if (TextUtils.isEmpty(packageName)) {
            return "unknow";
        }
        for (AppSpecialClean s : AppSpecialClean.values()) {
            if (packageName.equals(s.pkgName)) {
                return s.name();
            }
        }
        return "unknow";
    }

    public int getIconId() {
        return iconId;
    }

    /**
     * Keys found by the scan helper replace the built-in paths entirely. The built-in array is
     * used only when none are found.
     */
    public String[] getPaths() {
        List<String> cachePaths = AppSpecialArrangeScanHelper.Companion.getMatchingKeys(pkgName, null);
        if (cachePaths.size() > 0) {
            // The identity provider passes each key to ExceptLowDirectoryUtils unchanged.
            ExceptLowDirectoryUtils<String> exceptLowDirectoryUtils = new ExceptLowDirectoryUtils<>(IdentityPathProvider.INSTANCE);
            for (String cachePath : cachePaths) {
                exceptLowDirectoryUtils.addPath(cachePath);
            }
            List<String> newPaths = exceptLowDirectoryUtils.getPaths();
            return newPaths.toArray(new String[newPaths.size()]);
        }
        return paths;
    }

    public String getPkgName() {
        return pkgName;
    }

    /**
     * Same as getPaths(), but the lookup is filtered by type and keys go through
     * NormalizedPathProvider.
     */
    public String[] getPaths(String type) {
        List<String> cachePaths = AppSpecialArrangeScanHelper.Companion.getMatchingKeys(pkgName, type);
        if (cachePaths.size() > 0) {
            ExceptLowDirectoryUtils<String> exceptLowDirectoryUtils = new ExceptLowDirectoryUtils<>(NormalizedPathProvider.INSTANCE);
            for (String cachePath : cachePaths) {
                exceptLowDirectoryUtils.addPath(cachePath);
            }
            List<String> newPaths = exceptLowDirectoryUtils.getPaths();
            return newPaths.toArray(new String[newPaths.size()]);
        }
        return paths;
    }

    /**
     * Currently returns its input unchanged, so normalized and identity providers yield the same
     * strings.
     */
    static String normalizePath(String path) {
        return path;
    }
}
