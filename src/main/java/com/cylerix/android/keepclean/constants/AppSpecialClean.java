/*
 * Table of supported apps, each constant pairing a package name with default storage paths to
 * clean and an icon resource. Static lookups scan values() to map a package name to its icon or to
 * the constant's name, with fallbacks for empty or unknown names. Path lookup first asks
 * AppSpecialArrangeScanHelper for paths recorded for the package, passes any it gets through
 * ExceptLowDirectoryUtils and returns that result, and uses the built-in array only when the
 * helper returns none.
 */
package com.cylerix.android.keepclean.constants;

import android.text.TextUtils;

import com.cylerix.android.keepclean.special.arrange.AppSpecialArrangeScanHelper;
import com.cylerix.android.keepclean.special.helper.ExceptLowDirectoryUtils;
import com.cylerix.android.keepfile.R;

import java.util.ArrayList;
import java.util.List;

public enum AppSpecialClean {
    /**
     * Each entry's paths start from Constants.SDCARD_ROOT or a Constants path; this array is what
     * getPaths returns when the helper yields nothing.
     */
    WhatsApp("com.whatsapp", new String[]{Constants.SDCARD_ROOT + "/Android/data/com.whatsapp/cache", Constants.SDCARD_ROOT + "/Android/data/com.whatsapp/testdata", Constants.SDCARD_ROOT + "/Android/data/com.whatsapp/debug", Constants.SDCARD_ROOT + "/Android/data/com.whatsapp/.thumbnails", Constants.SDCARD_ROOT + "/whatsapp/.trash", Constants.SDCARD_ROOT + "/whatsapp/logs", Constants.SDCARD_ROOT + "/com.whatsapp/debug", Constants.SDCARD_ROOT + "/com.whatsapp/testdata", Constants.WHATSAPP_THUMBS, Constants.WHATSAPP_MEDIA_THUMBS, Constants.WHATSAPP_STATUSES, Constants.WHATSAPP_MEDIA_STATUSES, Constants.WHATSAPP_SHARED, Constants.WHATSAPP_MEDIA_SHARED, Constants.WHATSAPP_MEDIA_TRASH}, R.drawable.home_ic_whatsapp),
    Facebook("com.facebook.katana", new String[]{Constants.SDCARD_ROOT + "/DCIM/Facebook", Constants.SDCARD_ROOT + "/.facebook_cache"}, R.drawable.home_ic_facebook),
    Instagram("com.instagram.android", new String[]{Constants.SDCARD_ROOT + "/instavideo/.data", Constants.SDCARD_ROOT + "/instavideo/.temp", Constants.SDCARD_ROOT + "/Android/data/com.instagram.android/cache/video", Constants.SDCARD_ROOT + "/Android/data/com.instagram.android/files/temp_video_import", Constants.SDCARD_ROOT + "/Pictures/Instagram", Constants.SDCARD_ROOT + "/Movies/Instagram", Constants.SDCARD_ROOT + "/Music/Instagram", Constants.SDCARD_ROOT + "/Android/data/com.instagram.android/files/decors", Constants.SDCARD_ROOT + "/Android/data/com.instagram.android/files/music"}, R.drawable.home_ic_ins),
    Messenger("com.facebook.orca", new String[]{Constants.SDCARD_ROOT + "/Pictures/Messenger", Constants.SDCARD_ROOT + "/Movies/Messenger", Constants.SDCARD_ROOT + "/Music/Messenger"}, R.drawable.home_ic_messenger),
    Twitter("com.twitter.android", new String[]{Constants.SDCARD_ROOT + "/Pictures/Twitter", Constants.SDCARD_ROOT + "/Movies/Twitter", Constants.SDCARD_ROOT + "/Music/Twitter"}, R.drawable.home_ic_twitter),
    Wexin("com.tencent.mm", new String[]{Constants.SDCARD_ROOT + "/tencent/MicroMsg", Constants.SDCARD_ROOT + "/Android/data/com.tencent.mm/MicroMsg", Constants.SDCARD_ROOT + "/Picture/Weixin"}, R.drawable.home_ic_wechat),
    QQ("com.tencent.mobileqq", new String[]{Constants.SDCARD_ROOT + "/tencent/MobileQQ/chatpic", Constants.SDCARD_ROOT + "/tencent/MobileQQ/shortvideo/", Constants.SDCARD_ROOT + "/tencent/QQ_Image", Constants.SDCARD_ROOT + "/tencent/QQ_Favorite", Constants.SDCARD_ROOT + "/tencent/QQfile_colleaction", Constants.SDCARD_ROOT + "/tencent/QQfile_recv", Constants.SDCARD_ROOT + "/tencent/MobileQQ/<[0-9]+>/ptt", Constants.SDCARD_ROOT
            + "/Android/data/com.tencent.mobileqq/Tencent/MobileQQ/chatpic", Constants.SDCARD_ROOT + "/Android/data/com.tencent.mobileqq/Tencent/MobileQQ/shortvideo", Constants.SDCARD_ROOT + "/Android/data/com.tencent.mobileqq/Tencent/MobileQQ/<[0-9]+>/ptt", Constants.SDCARD_ROOT
            + "/Android/data/com.tencent.mobileqq/Tencent/QQ_Image", Constants.SDCARD_ROOT + "/Android/data/com.tencent.mobileqq/Tencent/QQ_Favorite", Constants.SDCARD_ROOT + "/Android/data/com.tencent.mobileqq/Tencent/QQfile_colleaction", Constants.SDCARD_ROOT
            + "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv", Constants.SDCARD_ROOT + "/Picture/QQ"}, R.drawable.home_ic_qq),
    Vkontakte("com.vkontakte.android", new String[]{Constants.SDCARD_ROOT + "/VK"}, R.drawable.home_ic_vk),
    /**
     * Line has no built-in paths, so both getPaths overloads return null for it whenever the
     * helper finds no paths.
     */
    Line("jp.naver.line.android", null, R.drawable.home_ic_line),
    TikTok("com.zhiliaoapp.musically", new String[]{Constants.SDCARD_ROOT + "/Android/data/com.zhiliaoapp.musically/files/share/pic", Constants.SDCARD_ROOT + "/Android/data/com.zhiliaoapp.musically/cache/profileHeader", Constants.SDCARD_ROOT
            + "/Android/data/com.zhiliaoapp.musically/files/share/out"}, R.drawable.home_ic_tiktok),
    TikTok2("com.ss.android.ugc.trill", new String[]{Constants.SDCARD_ROOT + "/Android/data/com.ss.android.ugc.trill/files/share/pic", Constants.SDCARD_ROOT
            + "/Android/data/com.ss.android.ugc.trill/cache/profileHeader", Constants.SDCARD_ROOT + "/Android/data/com.ss.android.ugc.trill/files/share/out"}, R.drawable.home_ic_tiktok),
    Snapchat("com.snapchat.android", new String[]{Constants.SDCARD_ROOT + "/Snapchat"}, R.drawable.home_ic_snapchat),
    Helo("app.buzz.share", new String[]{Constants.SDCARD_ROOT + "/Pictures/Helo", Constants.SDCARD_ROOT + "/Movies/Helo", Constants.SDCARD_ROOT + "/Music/Helo"}, R.drawable.home_ic_helo),
    youtube("com.google.android.youtube", new String[]{Constants.SDCARD_ROOT + "/Android/data/com.google.android.youtube/cache"}, R.drawable.ic_youtube),
    netflix("com.netflix.mediaclient", new String[]{Constants.SDCARD_ROOT + "/Android/data/com.google.android.youtube/cache"}, R.drawable.ic_netflix),
    spotify("com.spotify.music", new String[]{Constants.SDCARD_ROOT + "/Android/data/com.google.android.youtube/cache"}, R.drawable.ic_spotify);
    private String pkgName;
    private String[] paths;
    private int iconId;

    /**
     * The paths array is stored by reference, not copied.
     */
    private AppSpecialClean(String packageName, String[] paths, int iconId) {
        this.pkgName = packageName;
        this.paths = paths;
        this.iconId = iconId;
    }

    /**
     * Returns a new list with one package name per constant, in declaration order; changing it
     * does not affect the enum.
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
        // A null or empty name goes straight to the generic APK icon.
        if (TextUtils.isEmpty(pkgName)) {
            return R.drawable.ic_clean_apk;
        }
        int iconId = 0;
        // The loop does not stop at a match, so the last constant with this package would win;
        // every package name here appears once, and the two TikTok packages simply share one icon.
        for (AppSpecialClean as : AppSpecialClean.values()) {
            if (pkgName.equals(as.pkgName)) {
                iconId = as.getIconId();
            }
        }
        // 0 marks no match, so unknown packages fall back to ic_clean_apk.
        return iconId > 0 ? iconId : R.drawable.ic_clean_apk;
    }

    /**
     * @return app name
     */
    public static String getAppName(String packageName) {
        // Returns the constant's declared name, such as WhatsApp or youtube, not a display label;
        // null, empty and unmatched names all give "unknow".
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

    public String[] getPaths() {
        // Passes null as the type, unlike getPaths(String); when the helper returns entries, they
        // replace the built-in array entirely rather than adding to it.
        List<String> cachePaths = AppSpecialArrangeScanHelper.Companion.getPathsForApp(pkgName, null);
        if (cachePaths.size() > 0) {
            // Each path goes into ExceptLowDirectoryUtils, which reads it through
            // IdentityPathProvider, i.e. unchanged, and the list returned is whatever that utility
            // keeps.
            ExceptLowDirectoryUtils<String> exceptLowDirectoryUtils = new ExceptLowDirectoryUtils<>(IdentityPathProvider.INSTANCE);
            for (String cachePath : cachePaths) {
                exceptLowDirectoryUtils.addPath(cachePath);
            }
            List<String> newPaths = exceptLowDirectoryUtils.getPaths();
            // Converts the kept list to a fresh array, so callers of this branch never hold the
            // enum's own paths.
            return newPaths.toArray(new String[newPaths.size()]);
        }
        return paths;
    }

    public String getPkgName() {
        return pkgName;
    }

    /**
     * Same steps as getPaths() but forwards type to the helper and uses NormalizedPathProvider,
     * which feeds ExceptLowDirectoryUtils the same strings as the identity provider.
     */
    public String[] getPaths(String type) {
        List<String> cachePaths = AppSpecialArrangeScanHelper.Companion.getPathsForApp(pkgName, type);
        if (cachePaths.size() > 0) {
            ExceptLowDirectoryUtils<String> exceptLowDirectoryUtils = new ExceptLowDirectoryUtils<>(NormalizedPathProvider.INSTANCE);
            for (String cachePath : cachePaths) {
                exceptLowDirectoryUtils.addPath(cachePath);
            }
            List<String> newPaths = exceptLowDirectoryUtils.getPaths();
            return newPaths.toArray(new String[newPaths.size()]);
        }
        // Falls back to the constant's built-in array, ignoring type; every call returns the same
        // array instance, so writing into it changes later results.
        return paths;
    }

    /**
     * Returns its input unchanged, so normalized and identity providers yield the same strings.
     */
    static String normalizePath(String path) {
        return path;
    }
}
