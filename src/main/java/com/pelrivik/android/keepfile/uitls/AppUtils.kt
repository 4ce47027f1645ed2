/*
 * Collects app-wide helpers: per-process WebView data directories on Android P and later, HTML
 * string resources with an inline drawable shown in a TextView, finishing activities that are not
 * one of the app's own screens, and app storage sizes. setupWebViewDataDirectory does one of two
 * things. In a secondary process it sets a directory suffix. In the main process it checks
 * webview_data.lock through tryLockWebViewDataFile and recreateLockFile. setHtmlTextWithImage
 * loads images through getDrawableFromSource. closeAdActivityForApp and finishNonBaseActivities
 * both read the shared ActivityManager activity stack.
 */
package com.pelrivik.android.keepfile.uitls

import android.annotation.TargetApi
import android.app.Activity
import android.app.Application
import android.app.usage.StorageStatsManager
import android.content.Context
import android.content.pm.IPackageStatsObserver
import android.content.pm.PackageManager
import android.content.pm.PackageStats
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.storage.StorageManager
import android.text.Html
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.cylerix.android.keepclean.ui.base.BaseActivity
import com.cylerix.android.keepfile.R
import com.pelrivik.android.base.ActivityManager
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.ObjectUtils
import com.pelrivik.android.keepfile.ui.SplashActivity
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.util.UUID

object AppUtils {
    /**
     * Parses the Html img source string as a resource id, so it must be a decimal integer, such as
     * the imgRes formatted in by setHtmlTextWithImage. A non-numeric source throws
     * NumberFormatException to the caller.
     */
    private fun getDrawableFromSource(
        context: Context,
        source: String
    ): Drawable? {
        val drawable: Drawable?
        val value = source.toInt()
        drawable = context.resources.getDrawable(value)
        // Html.fromHtml draws an image inside its bounds, and the default bounds are empty, so
        // without this call the image would not appear.
        drawable?.setBounds(
            0,
            0,
            drawable.getIntrinsicWidth(),
            drawable.getIntrinsicHeight()
        )
        return drawable
    }

    /**
     * Takes an exclusive lock on the WebView lock file and releases it at once if that works. If
     * another holder owns the lock, the file is deleted and created again. Any failure is logged
     * and swallowed; a failure at the first level also tries the delete-and-recreate step.
     */
    @TargetApi(Build.VERSION_CODES.P)
    private fun tryLockWebViewDataFile(context: Context, processName: String) {
        try {
            val dataDir = context.getDataDir().absolutePath
            // setupWebViewDataDirectory passes an empty processName, which gives
            // dataDir/app_webview/webview_data.lock.
            val lockPath = "${dataDir}/app_webview${processName}/webview_data.lock"
            val lockFile = File(lockPath)
            if (lockFile.exists()) {
                try {
                    // use closes the file and its channel even when tryLock throws, for example
                    // OverlappingFileLockException when this process already holds the lock.
                    RandomAccessFile(lockFile, "rw").use { raf ->
                        val fileLock = raf.channel.tryLock()
                        if (fileLock != null) {
                            fileLock.close()
                        } else {
                            // tryLock returns null when another process holds the lock.
                            recreateLockFile(lockFile, lockFile.delete())
                        }
                    }
                } catch (e: Throwable) {
                    Crashlytics.log(
                        Log.ERROR,
                        "CleanApplication",
                        "initWebView-tryLockOrRecreateFile1:${L.getStackTraceText(e)}"
                    )
                    e.printStackTrace()
                    try {
                        // The exists() guard means a file that is already gone gives delete=false,
                        // so no file is created.
                        recreateLockFile(
                            lockFile,
                            if (lockFile.exists()) lockFile.delete() else false
                        )
                    } catch (e1: Throwable) {
                        Crashlytics.log(
                            Log.ERROR,
                            "CleanApplication",
                            "initWebView-tryLockOrRecreateFile2:${L.getStackTraceText(e1)}"
                        )
                    }
                }
            }
        } catch (e: Throwable) {
            Crashlytics.log(
                Log.ERROR,
                "CleanApplication",
                "initWebView-tryLockOrRecreateFile3:${L.getStackTraceText(e)}"
            )
        }
    }

    /**
     * Creates the file only when the delete before it succeeded and the file is now absent. With
     * delete false the file is left alone.
     */
    private fun recreateLockFile(file: File, delete: Boolean) {
        try {
            if (delete && !file.exists()) {
                file.createNewFile()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Result of setupWebViewDataDirectory. Code 1 means the suffix for the watch process failed, 2
     * means the suffix for any other secondary process failed, and 3 means there was no
     * application. message holds a stack trace, or is empty for code 3.
     */
    class WebViewError(
        val code: Int?,
        val message: String?
    )

    /**
     * Must run before any WebView is created in this process, because setDataDirectorySuffix
     * throws once WebView has been initialised; that throw becomes code 1 or 2. Returns null on
     * success and below Android P.
     */
    fun setupWebViewDataDirectory(application: Application?): WebViewError? {
        application ?: return WebViewError(3, "")
        var error: WebViewError? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 为其它进程设定不同的 WebView 数据目录
            var processName: String = Application.getProcessName()

            val pid = android.os.Process.myPid()

            val myPackageName = application.getPackageName()

            L.logInfo("processName1: ${processName}, pid:${pid}")

            // Only the main process, whose name equals the package name, keeps the default
            // directory. Every other process gets its own suffix, so two processes never share one
            // WebView data directory.
            if (myPackageName != processName) {
                if ("com.cylerix.android.keepclean:watch" == processName) {
                    try {
                        if (ObjectUtils.isEmpty(processName)) {
                            processName = "keepclean:watch"
                        }
                        WebView.setDataDirectorySuffix(processName)
                    } catch (e: Throwable) {
                        error = WebViewError(1, L.getStackTraceText(e))
                        e.printStackTrace()
                    }
                } else {
                    try {
                        // The suffix falls back to keepclean:resident only when the process name
                        // is empty.
                        WebView.setDataDirectorySuffix(
                            if (ObjectUtils.isEmpty(
                                    processName
                                )
                            ) {
                                "keepclean:resident"
                            } else processName
                        )
                    } catch (e: Throwable) {
                        error = WebViewError(2, L.getStackTraceText(e))
                        e.printStackTrace()
                    }
                }
            } else {
                tryLockWebViewDataFile(application, "")
            }
        }
        return error
    }

    /**
     * Acts only when SplashActivity is in the stack. It then marks SplashActivity to delay and
     * finishes every activity outside the two BaseActivity classes. All errors are swallowed.
     */
    fun closeAdActivityForApp() {
        try {
            L.logDebug("AdHelper-kf  - closeAdActivityForApp")
            if (ActivityManager.getInstance().isActivityExist(SplashActivity::class.java.name)) {
                val activity = ActivityManager.getInstance().topActivity
                // If the top screen is one of the app's own base activities other than the splash,
                // nothing is closed.
                if ((activity is BaseActivity || activity is com.pelrivik.android.keepfile.ui.base.BaseActivity) && activity !is SplashActivity) {
                    return
                }
                L.logDebug("AdHelper-kf  - closeAdActivityForApp1")
                SplashActivity.setNeedDelay(true)
                finishNonBaseActivities()
            }
        } catch (e: Throwable) {
        }
    }

    fun setVirusKmsText(context: Context?, textView: TextView?): Boolean {
        return setHtmlTextWithImage(
            context,
            R.string.virus_kms_inside_txt,
            R.drawable.ima_kas,
            textView
        )
    }

    fun setTextWithDefaultImage(context: Context?, textRes: Int, textView: TextView?): Boolean {
        return setHtmlTextWithImage(
            context,
            textRes,
            R.drawable.ima_kas,
            textView
        )
    }

    /**
     * Formats the string resource with imgRes as its argument, so the text is expected to hold an
     * img tag whose src is that number. Returns false without touching the view when the text is
     * empty or formatting fails. Returns false and makes the view INVISIBLE on any later error,
     * including a null textView.
     */
    fun setHtmlTextWithImage(
        context: Context?,
        textRes: Int,
        imgRes: Int,
        textView: TextView?
    ): Boolean {
        // With a null context, resources come from the application.
        val ctx = context ?: BaseApp.getInstance().application
        var isSucess = true
        try {
            val text = try {
                ctx.getString(textRes, imgRes)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            if (ObjectUtils.isEmpty(text)) {
                return false
            }
            val imageGetter =
                Html.ImageGetter { source ->
                    getDrawableFromSource(
                        ctx,
                        source
                    )
                }
            textView!!.text = Html.fromHtml(text, imageGetter, null)
            textView.visibility = View.VISIBLE
        } catch (e: Throwable) {
            e.printStackTrace()
            textView?.visibility = View.INVISIBLE
            isSucess = false
        }
        return isSucess
    }


    /**
     * Gathers the activities first and finishes them afterwards, so removeActivity never changes
     * the stack while forEach is walking it.
     */
    fun finishNonBaseActivities() {
        try {
            val otherActivities = ArrayList<Activity>()
            ActivityManager.getInstance().activityStack?.forEach {
                if (it == null || it is BaseActivity || it is com.pelrivik.android.keepfile.ui.base.BaseActivity) {
                    return@forEach
                } else {
                    otherActivities.add(it)
                }
            }

            otherActivities.forEach {
                it.finish()
                ActivityManager.getInstance().removeActivity(it)
            }
        } catch (e: Throwable) {

        }
    }

    /**
     * Calls PackageManager.getPackageSizeInfo by reflection. The size arrives later in function as
     * cache + data + code bytes, e.g. 1000 + 5000 + 20000 = 26000, while the return value is
     * always 0. AbstractMethodError needs its own catch because it is an Error, not an Exception.
     */
    fun getAppSize(pkgName: String, function: ((Long) -> Unit)?): Long {
        try {
            val context = BaseApp.getInstance().application
            val getPackageSizeInfo = PackageManager::class.java.getMethod(
                "getPackageSizeInfo", String::class.java,
                IPackageStatsObserver::class.java
            )
            getPackageSizeInfo.invoke(
                context.packageManager, pkgName,
                object : IPackageStatsObserver.Stub() {
                    override fun onGetStatsCompleted(
                        pStats: PackageStats,
                        succeeded: Boolean
                    ) {
                        val cacheSize: Long = pStats.cacheSize
                        val dataSize: Long = pStats.dataSize
                        val codeSize: Long = pStats.codeSize
                        function?.invoke(cacheSize + dataSize + codeSize)
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: AbstractMethodError) {
            e.printStackTrace()
        }
        return 0
    }


    /**
     * Sums cache, data and app bytes for a uid on the first storage volume, and returns 0 when
     * there are no volumes. IOException from queryStatsForUid goes to the caller.
     */
    @TargetApi(Build.VERSION_CODES.O)
    @Throws(IOException::class)
    fun getUidStorageSize(uid: Int): Long {
        val ctx: Context = BaseApp.getInstance().application
        val ssm = ctx.getSystemService(Context.STORAGE_STATS_SERVICE) as StorageStatsManager
        val sm = ctx.getSystemService(Context.STORAGE_SERVICE) as StorageManager
        val volumes = sm.storageVolumes
        if (volumes.size > 0) {
            // A volume with a null uuid maps to StorageManager.UUID_DEFAULT; any other uuid string
            // is parsed as a UUID.
            val uuid = volumes[0].uuid.run {
                if (this == null) {
                    StorageManager.UUID_DEFAULT
                } else UUID.fromString(this)
            }
            val stats = ssm.queryStatsForUid(uuid, uid)
            return stats.cacheBytes + stats.dataBytes + stats.appBytes
        }
        return 0
    }

}
