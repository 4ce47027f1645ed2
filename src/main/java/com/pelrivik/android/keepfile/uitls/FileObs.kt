/*
 * Keeps a local media table in step with the device's files and raises a notice when a download
 * finishes. A content observer on the media store files URI handles each change. It reads the
 * media id from the URI, skips repeats using a per-id cache of size and path, then deletes,
 * inserts or updates rows through the DAO on the IO scheduler. Alongside it, MultiFileObserver
 * instances watch fixed folders on shared storage. New files there are batched for five seconds,
 * so one download that produces several files leads to a single sync and notice. register starts
 * both and replaces any earlier observer.
 */
package com.pelrivik.android.keepfile.uitls

import android.app.Application
import android.content.res.Configuration
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.text.format.DateUtils
import com.cylerix.android.keepclean.constants.Constants
import com.cylerix.android.keepclean.notification.newui.NotifyUninstallActivity
import com.cylerix.android.keepclean.notification.utils.NotifyPreferences
import com.cylerix.android.keepclean.util.CleanPermissionHelper
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.UriUtils
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.utils.DeviceUtils
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.keepfile.FileApplication
import com.pelrivik.android.keepfile.et.RxJavaEt
import com.pelrivik.android.keepfile.mime.TypesHelper
import com.pelrivik.android.keepfile.model.dbEntity.MsEntity
import com.pelrivik.android.keepfile.module.DbSyncModule
import com.pelrivik.android.keepfile.module.MediaStoreModule
import com.pelrivik.android.keepfile.module.RegexModule
import com.pelrivik.android.keepfile.module.db.KeepFileDb
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Holds the per-instance state: the change cache and the three path patterns, which are built once
 * at construction and read by upsertEntity.
 */
class FileObs(handler: Handler) : ContentObserver(handler) {
    companion object {

        /**
         * 用于一次下载产生多个download文件判断问题
         */
        private val TAG = FileObs::class.java.simpleName
        /**
         * Files created during the current five-second window. The list is guarded by
         * synchronized(TAG) and emptied by takeLastDownloadPath.
         */
        private val downloadFileList = ArrayList<File>()
        /**
         * The registered observer is kept so that a later register call can unregister it first,
         * and two observers never handle the same change.
         */
        private var instance: FileObs? = null

        fun register(app: Application) {
            instance?.run {
                app.contentResolver.unregisterContentObserver(this)
            }

            // Handler() binds to the calling thread's looper, so register needs a thread that has
            // one, and onChange is delivered on that thread.
            instance = FileObs(Handler())
            // true also reports changes on descendant URIs, which carry the media id as their last
            // segment, as onChange expects.
            app.contentResolver.registerContentObserver(MediaStoreModule.getFilesUri(), true, instance!!)

            startWatching()
        }

        /**
         * One observer per watched path, replaced by watchPath whenever it runs again for the same
         * path.
         */
        private var observers: HashMap<String, MultiFileObserver> = HashMap()

        fun startWatching() {
            // Without storage permission no folder is watched; calling startWatching again after
            // the grant sets the watches up.
            if (!CleanPermissionHelper.hasStoragePermission()) {
                return
            }

            watchPath("${Constants.SDCARD_ROOT}${File.separator}Download")
            // The browser folders are watched only on devices that this device check selects.
            if (DeviceUtils.isHuawei()) {
                watchPath("${Constants.SDCARD_ROOT}${File.separator}Pictures${File.separator}Browser")
                watchPath("${Constants.SDCARD_ROOT}${File.separator}Movies${File.separator}Browser")
                watchPath("${Constants.SDCARD_ROOT}${File.separator}Music${File.separator}Browser")
            }
            watchPath("${Constants.SDCARD_ROOT}${File.separator}DCIM${File.separator}Facebook")
            watchPath("${Constants.SDCARD_ROOT}${File.separator}DCIM${File.separator}Whatsapp")
            watchPath("${Constants.SDCARD_ROOT}${File.separator}Pictures${File.separator}Whatsapp")
            watchPath("${Constants.SDCARD_ROOT}${File.separator}Pictures${File.separator}Twitter")
            watchPath("${Constants.SDCARD_ROOT}${File.separator}Pictures${File.separator}LINE")
            watchPath("${Constants.SDCARD_ROOT}${File.separator}Pictures${File.separator}Facebook")
            watchPath("${Constants.SDCARD_ROOT}${File.separator}Pictures${File.separator}LINE_MOVIE")
            watchPath("${Constants.SDCARD_ROOT}${File.separator}Movies${File.separator}LINE")
            watchPath("${Constants.SDCARD_ROOT}${File.separator}Movies${File.separator}Whatsapp")
        }

        /**
         * Callback given to each MultiFileObserver. The first file that passes the filters starts
         * a job that waits five seconds, then takes the newest regular file of the batch, syncs it
         * and tries to notify. Files that arrive meanwhile only join the list.
         */
        private var funcOnFileCreated: (String?) -> Unit = { path ->
            if (path != null) {
                val file = File(path)
                when {
                    // The checks run in order. Missing or empty files, hidden files, and files
                    // under a "download" folder (matched case-insensitively) whose extension is
                    // not in getMediaExts() are logged and never queued.
                    !file.exists() || file.length() == 0L -> L.logInfo("FileObs:文件长度为0不出通知")
                    file.name.startsWith(".") -> L.logInfo("FileObs:下载隐藏文件不出通知")
                    file.absolutePath.contains("/download/", true)
                            && !MediaStoreModule.getMediaExts().contains(FileUtils.getFileExtension(file)) -> L.logInfo("FileObs:download目录不认识的扩展名不出通知")
                    currentJob == null -> {
                        // The first file is added inside the coroutine, so it joins the list only
                        // once the job starts running.
                        currentJob = MainScope().launch {
                            synchronized(TAG) {
                                downloadFileList.add(file)
                            }
                            L.logInfo("onPush:download start waiting")
                            L.logInfo("onPush:download new file")
                            delay(5000)
                            L.logInfo("onPush:download start push")
                            // Example: a download writes a.part and then a.apk within five
                            // seconds. The list holds both, and the last non-directory entry,
                            // a.apk, is synced and named in the notice.
                            takeLastDownloadPath().let { path ->
                                DbSyncModule.syncPath(path).map {
                                    // A failed sync only prints a stack trace, and no notice is
                                    // shown for that batch.
                                    notifyDownloadSuccess(path, it)
                                }.compose(RxJavaEt.getIo2MainObsT()).subscribe({ ignoreUnit(it) }, { logSyncError(it) })
                            }
                        }
                    }
                    else -> {
                        L.logInfo("onPush:download new file")
                        val queued = synchronized(TAG) {
                            // The check is repeated under the lock because takeLastDownloadPath
                            // may have closed the window since the unlocked check above.
                            currentJob != null && downloadFileList.add(file)
                        }
                        // If the window has closed, the file goes through the callback again,
                        // where it can open a new window.
                        if (!queued) FileObs.funcOnFileCreated(path)
                    }
                }
            }
        }

        fun watchPath(startPath: String) {
            // Stopping the old observer first means a repeat call for the same path leaves no
            // earlier observer running.
            observers[startPath]?.stopWatching()

            val path = File(startPath)
            // A folder that does not exist yet is skipped and stays unwatched until watchPath runs
            // again.
            if (path.exists()) {
                val observer = MultiFileObserver(startPath)
                observers[startPath] = observer
                observer.addCallback = funcOnFileCreated
                observer.startWatching()
            }
        }

        /**
         * Scans from the newest entry backwards, so the most recent regular file wins and
         * directories are passed over. The list is cleared and currentJob reset under the same
         * lock, which closes the window so the next file opens a new one. Returns an empty string
         * when no regular file was queued.
         */
        fun takeLastDownloadPath(): String {
            var path = ""
            synchronized(TAG) {
                if (downloadFileList.size > 0) {
                    for (i in downloadFileList.size - 1 downTo 0) {
                        if (!downloadFileList[i].isDirectory) {
                            path = downloadFileList[i].absolutePath
                            break
                        }
                    }

                    downloadFileList.clear()
                }

                currentJob = null
            }
            return path
        }

        private fun notifyDownloadSuccess(lastPath: String, result: Int?) {
            // The path is stored before any check, so it is set even when no notice is shown.
            NotifyUninstallActivity.exNum = lastPath
            // A notice appears only when the download switch is on, no activity of the app is in
            // the foreground and the screen is in portrait. Each failed check just logs.
            if (NotifyPreferences.isDownloadSwitch(
                            BaseApp.getInstance().application)) {
                if (!FileApplication.hasForegroundActivity) {
                    if (FileApplication.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        NotifyUninstallActivity.show(BaseApp.getInstance().application, "DownloadSuccess", null)
                    } else {
                        L.logInfo("onPush:not push download because horizontal")
                    }
                } else {
                    L.logInfo("onPush:not push download because foreground")
                }
            } else {
                L.logInfo("onPush:not push download because switch off")
            }

            // currentJob is cleared again after the notification attempt unless a newer window is
            // still running, so a new file can start another window.
            synchronized(TAG) {
                if (currentJob?.isActive != true) currentJob = null
            }
        }

        /**
         * Non-null while a download window is open. It is read and cleared under
         * synchronized(TAG), except in the first check of funcOnFileCreated.
         */
        private var currentJob: Job? = null

        /**
         * Used when the change URI carries no numeric id. Each recent entity with a positive id
         * goes through onFileChanged, whose cache drops entries that have not changed.
         */
        private fun updateLastEntities(self: FileObs, lastList: List<MsEntity>) {
            for (ms in lastList) {
                val mediaId = ms.mediaId
                L.logInfo("update fileObs use last entity update:$mediaId")
                if (mediaId != null && mediaId > 0) {
                    self.onFileChanged(mediaId, File(ms.data))
                }
            }
        }

        /**
         * The same per-entity pass as updateLastEntities, run after a directory changes.
         */
        private fun refreshLastEntities(self: FileObs, lastList: List<MsEntity>) {
            for (ms in lastList) {
                val mediaId = ms.mediaId
                L.logInfo("update fileObs use last entity update:$mediaId")
                if (mediaId != null && mediaId > 0) {
                    self.onFileChanged(mediaId, File(ms.data))
                }
            }
        }

        /**
         * Runs on the IO scheduler with the DAO rows for mediaId. Missing files and paths that
         * match either exclude pattern are left alone, and only paths that match the include
         * pattern are written. With no stored row it inserts after clearing duplicates; otherwise
         * it updates the last row in place. The return value is always 0.
         */
        private fun upsertEntity(file: File, self: FileObs, mediaId: Long, lastList: List<MsEntity>): Int {
            // canonicalPath resolves links and relative parts, so the patterns and the stored rows
            // see one form of the path.
            val path = file.canonicalPath
            L.logInfo("update fileObs change path:$path")
            if (!file.exists()) {
                return 0
            }

            if (self.excludeFilePattern.matcher(path).matches() || self.excludeDirPattern.matcher(path).matches()) {
                return 0
            }
            if (self.includePattern.matcher(path).matches()) {

                val size = file.length()

                // Converted to seconds so it can be compared with the media store's date added.
                val mod = file.lastModified() / 1000
                var dateAdded = MediaStoreModule.readDateAdded(mediaId)
                // Example: dateAdded 1000 and mod 950 differ by 50, so 950 is used; with mod 800
                // the gap is 200 and 1000 stays. A mod later than dateAdded gives a negative gap,
                // so mod is used.
                if (dateAdded - mod <= 100) {
                    dateAdded = mod
                }

                val name = FileUtils.getFileName(file)
                val ext = getLowerExtension(name)

                val category = TypesHelper.getFileCategory(ext)

                if (lastList.isEmpty()) {
                    val msNew = MsEntity(mediaId, name, dateAdded, path, size, ext, category)

                    // Clearing duplicates of this id and path first leaves one row for them after
                    // the insert.
                    KeepFileDb.getInstance().msDao().deleteDuplicates(mediaId, path)
                    KeepFileDb.getInstance().msDao().insert(msNew)
                } else {
                    // Only the last row is updated, and any earlier rows for the same id stay as
                    // they are.
                    val storedEntity = lastList.last()
                    storedEntity.displayName = name
                    storedEntity.dateModifiedInSeconds = dateAdded
                    storedEntity.data = path
                    storedEntity.size = size
                    storedEntity.ext = ext
                    storedEntity.category = category

                    KeepFileDb.getInstance().msDao().update(storedEntity)
                }
            }

            return 0
        }

        private fun getLowerExtension(name: String): String {
            // A leading dot is stripped so that in a hidden name like .nomedia the part after that
            // dot is not read as the extension.
            val ext = if (name.indexOf('.') == 0) {
                FileUtils.getFileExtension(name.substring(1))
            } else {
                FileUtils.getFileExtension(name)
            }

            // Locale.US keeps the lower-casing independent of the device locale.
            return ext.toLowerCase(Locale.US)
        }

        private fun deleteEntities(lastList: List<MsEntity>) {
            KeepFileDb.getInstance().msDao().deleteAll(lastList)
        }

        /**
         * These empty handlers give subscribe an explicit success callback, while the error
         * handlers below only print the stack trace.
         */
        private fun ignoreUnit(unit: Unit) {

        }

        private fun ignoreInteger(result: Int?) {

        }

        private fun logError(e: Throwable) {
            e.printStackTrace()
        }

        private fun logQueryError(e: Throwable) {
            e.printStackTrace()
        }

        private fun logSyncError(e: Throwable) {
            e.printStackTrace()
        }

        private fun logDeleteError(e: Throwable) {
            e.printStackTrace()
        }

        private fun runCallback(callback: () -> Unit) {
            callback()
        }

        /**
         * Runs the callback at once; the delay comes from postDelayed in scheduleNotify.
         */
        private fun runDelayedCallback(callback: () -> Unit) {
            callback()
        }
    }

    /**
     * Last seen size and path per media id, so repeated events for an unchanged file skip the
     * database work. The cache is emptied 30 seconds after the last recorded change.
     */
    private val statusMap = HashMap<Long, FileStatus>()
    private val delayCleanCache: () -> Unit = {
        statusMap.clear()
    }
    private val cleanCacheRunnable = Runnable {
        runDelayedCallback(delayCleanCache)
    }
    private val excludeFilePattern = RegexModule.getIgnoredFilePattern()
    private val excludeDirPattern = RegexModule.getIgnoredPathPattern()
    /**
     * Built once per observer from the media extensions, and rebuilt whenever register creates a
     * new instance.
     */
    private val includePattern = RegexModule.getExtPattern(MediaStoreModule.getMediaExts())

    override fun onChange(selfChange: Boolean, uri: Uri?) {
        super.onChange(selfChange, uri)
        if (!CleanPermissionHelper.hasStoragePermission()) {
            return
        }

        L.logInfo("receive fileObs change uri:$uri")

        if (uri != null) {
            uri.queryParameterNames
            var mediaId: Long? = null
            try {
                // A URI with no last segment, or one that is not numeric, lands in the catch and
                // leaves mediaId null.
                mediaId = uri.lastPathSegment!!.toLong()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            L.logInfo("receive fileObs change mediaid:$mediaId")

            if (mediaId != null) {
                onMediaUriChanged(mediaId, uri)
            } else {
                // Without an id the changed file is unknown, so recent media store entries are
                // checked instead.
                val lastEntities = MediaStoreModule()
                        .getLastEntities()
                        .compose(RxJavaEt.getIo2MainObsT())
                lastEntities.subscribe({ lastList ->
                    updateLastEntities(this, lastList)
                }) { e -> logSyncError(e) }
            }
        }
    }

    private fun onMediaUriChanged(mediaId: Long, uri: Uri) {
        // Any exception here is swallowed, so a bad URI only drops that one change.
        try {
            // the row of a deleted or moved file is gone from the media store, so no file comes back for it
            val path = UriUtils.uri2File(uri) ?: return deleteFromDatabase(mediaId)
            onFileChanged(mediaId, path)
        } catch (ex: Throwable) {
        }
    }

    private fun onFileChanged(mediaId: Long, file: File) {
        // Example: id 7 is first seen as a 2048-byte file, so it is recorded and handled. A second
        // event with the same path and 2048 bytes returns early without touching the database. A
        // size of 4096 updates the entry and carries on.
        val last = statusMap[mediaId]
        if (last == null) {
            if (file.exists()) {
                if (file.isDirectory) {
                    // For a directory the number of entries stands in for the size.
                    statusMap[mediaId] = FileStatus(mediaId, file.list()?.size?.toLong() ?: 0, file.absolutePath)
                } else {
                    statusMap[mediaId] = FileStatus(mediaId, file.length(), file.absolutePath)
                }

                // Each recorded change restarts the 30-second timer that clears the cache.
                scheduleNotify()
            }
        } else {
            if (file.exists()) {
                if (file.isDirectory) {
                    val files = file.list()
                    val size = files?.size?.toLong() ?: 0

                    // Only the directory's entry count is updated here; the stored path stays as
                    // it was first recorded.
                    if (last.path == file.absolutePath && size == last.size) {
                        return
                    } else {
                        L.logInfo("update fileObs change directory last path:${last.path}, this path ${file.absolutePath}, size:${size}")

                        last.size = size

                        scheduleNotify()
                    }
                } else {
                    if (last.path == file.absolutePath && last.size == file.length()) {
                        return
                    } else {
                        L.logInfo("update fileObs change last path:${last.path}, this path ${file.absolutePath}, size:${file.length()}")

                        last.path = file.absolutePath
                        last.size = file.length()

                        scheduleNotify()
                    }
                }
            }
        }

        // 如果不存在，直接删除数据库记录
        if (!file.exists()) {
            // A file that is already gone on first sight is never cached, so every event for it
            // reaches this delete.
            deleteFromDatabase(mediaId)
            return
        }

        if (file.isDirectory) {
            // 如果是文件夹，按媒体库最近的记录逐个更新
            val lastEntities = MediaStoreModule()
                    .getLastEntities()
                    .compose(RxJavaEt.getIo2MainObsT())
            lastEntities.subscribe({ lastList ->
                refreshLastEntities(this, lastList)
            }) { e -> logError(e) }
        } else {
            // The row lookup and upsert run on the IO scheduler, off the thread that delivers
            // onChange.
            KeepFileDb.getInstance()
                    .msDao().queryByMediaId(mediaId).map {
                        upsertEntity(file, this, mediaId, it)
                    }.subscribeOn(Schedulers.io()).subscribe(
                            { ignoreInteger(it) }, { logQueryError(it) })
        }
    }

    /**
     * Deletes every row stored for the id, found by a query on the IO scheduler.
     */
    private fun deleteFromDatabase(mediaId: Long) {
        L.logInfo("delete file from database:$mediaId")
        KeepFileDb.getInstance()
                .msDao().queryByMediaId(mediaId).map {
                    deleteEntities(it)
                }.subscribeOn(Schedulers.io()).subscribe(
                        { ignoreUnit(it) }, { logDeleteError(it) })
    }

    private fun scheduleNotify() {
        // Removing the pending runnable first makes the clear run 30 seconds after the most recent
        // change rather than the first one.
        BaseApp.getMainHandler().removeCallbacks(cleanCacheRunnable)
        BaseApp.getMainHandler().postDelayed(cleanCacheRunnable, 30 * DateUtils.SECOND_IN_MILLIS)
    }

    /**
     * Mutable cache entry. Equality and hash cover all three fields, so an updated entry no longer
     * equals its earlier state.
     */
    class FileStatus(var mediaId: Long = -1, var size: Long = 0, var path: String = "") {
        override fun equals(other: Any?): Boolean {
            when {
                this === other -> return true
                other !is FileStatus -> return false
                else -> {
                    val fileStatus = other
                    when {
                        mediaId != fileStatus.mediaId -> return false
                        size != fileStatus.size -> return false
                        path != fileStatus.path -> return false
                    }
                    return true
                }
            }
        }

        override fun hashCode(): Int {
            var result = mediaId.hashCode()
            result = 31 * result + size.hashCode()
            result = 31 * result + path.hashCode()
            return result
        }

        override fun toString(): String {
            return "FileStatus(mediaId=$mediaId, size=$size, path=$path)"
        }
    }
}
