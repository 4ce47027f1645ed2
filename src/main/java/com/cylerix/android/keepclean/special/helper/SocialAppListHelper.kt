/*
 * Keeps two orderings of social-app package names in preferences, stored as JSON LinkedLists: one
 * for sorting and one for rotating the uninstall notification. Whenever nothing is stored or the
 * stored JSON cannot be parsed, both lists fall back to the same built-in default order.
 * findInstalledSocialApp rotates its list round-robin, so successive calls start from the next
 * app. showNotifyUninstall runs that lookup on the IO dispatcher and then opens
 * NotifyUninstallActivity on the main thread. buildSocialAppTrash turns one app's cache paths into
 * an AppSpecialTrash with a sized Media entry for each path.
 */
package com.cylerix.android.keepclean.special.helper

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.cylerix.android.keepclean.bean.Media
import com.cylerix.android.keepclean.data.model.AppSpecialTrash
import com.cylerix.android.keepclean.notification.newui.NotifyUninstallActivity
import com.cylerix.android.keepclean.receiver.AppInstallReceiver
import com.cylerix.android.keepclean.util.AppCachePathHelper
import com.cylerix.android.keepclean.util.CleanUtils
import com.google.gson.reflect.TypeToken
import com.syvitia.libs.base.utils.GsonUtils
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.ObjectUtils
import com.pelrivik.android.base.utils.SPHelper
import java.io.File
import java.util.LinkedList
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object SocialAppListHelper {
    /**
     * Preference keys for the two lists, which are stored and ordered independently of each other.
     */
    private var KEY_SOCIAL_APP_SORT = "KEY_SOCIAL_APP_SORT"
    private var KEY_SOCIAL_APP_NOTIFY_SORT = "KEY_SOCIAL_APP_NOTIFY_SORT"

    /**
     * 在后台查找已安装的社交应用，找到则打开 NotifyUninstallActivity
     *
     * @param context
     */
    fun showNotifyUninstall(context: Context?) {
        // MainScope runs on the main dispatcher; only the lookup switches to IO, and the activity
        // is opened back on main. The scope is not kept, so nothing here cancels it.
        MainScope().launch {
            var currNotify: PackageInfo? = null
            withContext(Dispatchers.IO) {
                currNotify = findInstalledSocialApp()
                L.logInfo("7.3.0 currNotify socialApp:${currNotify?.packageName}")
            }
            // When no listed app is installed, currNotify stays null and nothing is opened.
            currNotify?.let {
                NotifyUninstallActivity.show(context, "AppClean_Home", it)
            }
        }
    }

    /**
     * Moves pkgName to the head of the stored sort list after removing its first occurrence. For
     * example, [a,b,c] with c gives [c,a,b]. A name that is not in the list is still added at the
     * front.
     */
    fun moveAppToFront(pkgName: String) {
        val socialAppList = getSocialAppList()
        socialAppList!!.remove(pkgName)
        socialAppList.addFirst(pkgName)
        SPHelper.getInstance().putString(KEY_SOCIAL_APP_SORT, GsonUtils.getGson().toJson(socialAppList))
    }

    fun findInstalledSocialApp(): PackageInfo? {
        // A missing value or a parse failure falls back to the default order below.
        val list: LinkedList<String> = SPHelper.getInstance().getString(KEY_SOCIAL_APP_NOTIFY_SORT, null)?.let {
            try {
                GsonUtils.getGson().fromJson(it, object : TypeToken<LinkedList<String>>() {
                }.type)
            } catch (e: Exception) {
                LinkedList(listOf("com.zhiliaoapp.musically",
                        "com.whatsapp",
                        "com.google.android.youtube",
                        "com.facebook.katana",
                        "com.instagram.android",
                        "com.twitter.android",
                        "com.netflix.mediaclient",
                        "com.spotify.music",
                        "jp.naver.line.android",
                        "com.ss.android.ugc.trill",
                        "com.tencent.mm",
                        "com.tencent.mobileqq",
                        "com.facebook.orca",
                        "com.snapchat.android",
                        "app.buzz.share",
                        "com.vkontakte.android"))
            }
        } ?: LinkedList(listOf("com.zhiliaoapp.musically",
                "com.whatsapp",
                "com.google.android.youtube",
                "com.facebook.katana",
                "com.instagram.android",
                "com.twitter.android",
                "com.netflix.mediaclient",
                "com.spotify.music",
                "jp.naver.line.android",
                "com.ss.android.ugc.trill",
                "com.tencent.mm",
                "com.tencent.mobileqq",
                "com.facebook.orca",
                "com.snapchat.android",
                "app.buzz.share",
                "com.vkontakte.android"))

        var info: PackageInfo? = null
        // Round-robin: each visited name moves from the head to the tail, so the saved order
        // starts after the last name checked. For example, with [a,b,c] and b as the first
        // installed app, the list becomes [c,a,b] and the next call starts at c. If no app is
        // installed, every name rotates once and the list returns to its starting order.
        for (i in 0 until list.size) {
            val pkgName = list.removeFirst()
            list.addLast(pkgName)
            // getPackageInfo can still throw NameNotFoundException after the installed check
            // passes; in that case the loop moves on to the next name.
            if (AppInstallReceiver.isInstalled(pkgName)) {
                val packageManager = BaseApp.getInstance().getApplication().getPackageManager()
                try {
                    info = packageManager.getPackageInfo(pkgName, 0)
                    break
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }
            }
        }
        // Saved on every call, even when nothing is found, so the rotation persists between calls.
        SPHelper.getInstance().putString(KEY_SOCIAL_APP_NOTIFY_SORT, GsonUtils.getGson().toJson(list))
        return info
    }

    /**
     * Returns the stored sort order, or the default list when none is stored or it cannot be
     * parsed. The result is written back so later reads find it.
     */
    fun getSocialAppList(): LinkedList<String>? {
        val json = SPHelper.getInstance().getString(KEY_SOCIAL_APP_SORT, null)
        val list: LinkedList<String>? = if (json != null) {
            try {
                GsonUtils.getGson().fromJson(json, object : TypeToken<LinkedList<String>>() {
                }.type)
            } catch (e: Exception) {
                LinkedList(listOf("com.zhiliaoapp.musically",
                        "com.whatsapp",
                        "com.google.android.youtube",
                        "com.facebook.katana",
                        "com.instagram.android",
                        "com.twitter.android",
                        "com.netflix.mediaclient",
                        "com.spotify.music",
                        "jp.naver.line.android",
                        "com.ss.android.ugc.trill",
                        "com.tencent.mm",
                        "com.tencent.mobileqq",
                        "com.facebook.orca",
                        "com.snapchat.android",
                        "app.buzz.share",
                        "com.vkontakte.android"))
            }
        } else LinkedList(listOf("com.zhiliaoapp.musically",
                "com.whatsapp",
                "com.google.android.youtube",
                "com.facebook.katana",
                "com.instagram.android",
                "com.twitter.android",
                "com.netflix.mediaclient",
                "com.spotify.music",
                "jp.naver.line.android",
                "com.ss.android.ugc.trill",
                "com.tencent.mm",
                "com.tencent.mobileqq",
                "com.facebook.orca",
                "com.snapchat.android",
                "app.buzz.share",
                "com.vkontakte.android"))
        SPHelper.getInstance().putString(KEY_SOCIAL_APP_SORT, GsonUtils.getGson().toJson(list))
        return list
    }

    /**
     * With no cache paths, the trash is returned with only pkgName and appName set and trashList
     * left unassigned.
     */
    fun buildSocialAppTrash(pkgName: String?): AppSpecialTrash {
        val trash = AppSpecialTrash()
        trash.pkgName = pkgName
        trash.appName = AppInstallReceiver.getAppName(pkgName)
        // pkgName must be non-null here, or the !! throws NullPointerException, even though the
        // parameter is nullable.
        val cachePaths = AppCachePathHelper.getCachePaths(pkgName!!)
        if (ObjectUtils.isEmpty(cachePaths)) {
            return trash
        }
        val list = ArrayList<Media>()
        for (cachePath in cachePaths!!) {
            val folder = File(cachePath)
            // Each folder's tree size is inflated by 20%, so a tree size of 1000 becomes 1200.
            // Results of zero or less are skipped.
            val size = (CleanUtils.getInstance().getFileTreeSize(folder) * 1.2f).toLong()
            if (size <= 0L) {
                continue
            }
            // Paths ending in .obb, in any letter case, are excluded even when they have a size.
            if (cachePath!!.toLowerCase(Locale.getDefault()).endsWith(".obb")) {
                continue
            }
            val item = Media()
            item.path =(cachePath)
            item.size = (size)
            list.add(item)
        }
        // Assigned even when every path was skipped, so trashList can be empty here.
        trash.trashList = (list)
        return trash
    }
}
