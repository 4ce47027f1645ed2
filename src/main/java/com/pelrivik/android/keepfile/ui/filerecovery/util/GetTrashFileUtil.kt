/*
 * Scans a brand-specific folder and then the app data folder for media files, sorting them into
 * six result lists: small and large images, videos and audio. startScanTrash resets the shared
 * state and launches one IO coroutine. That coroutine walks the folder chosen by getPhoneType,
 * then PathConstants.androidDataDir, and hands every regular file to addTrashFile, which
 * classifies it by FileHeadUtils.getFileType and applies size and duration thresholds. After the
 * walk, the entries queued in needDeleteList are taken out of the lists, and
 * ScanOverCallback.onScanOver runs on the main thread. The isCancel flag, set by stopScanTrash, is
 * checked at every folder and file, so it is what halts a walk. getBrandImageFiles is a separate
 * synchronous path that only collects image files from the brand folder.
 */
package com.pelrivik.android.keepfile.ui.filerecovery.util

import android.media.ThumbnailUtils
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.keepfile.ui.filerecovery.bean.TrashAudioBean
import com.pelrivik.android.keepfile.ui.filerecovery.bean.TrashFileModel
import com.pelrivik.android.keepfile.ui.filerecovery.bean.TrashImageBean
import com.pelrivik.android.keepfile.ui.filerecovery.bean.TrashVedioBean
import com.pelrivik.android.keepfile.ui.filerecovery.constants.PathConstants
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object GetTrashFileUtil {
    private val TAG = GetTrashFileUtil::class.java.name

    /**
     * Byte boundary between small and large images: a file.length() above 51200 (50 KiB) is large,
     * so a 51200-byte image is small and a 51201-byte one is large.
     */
    private val LARGE_FILE_SIZE = 51200

    /**
     * Type and id pairs queued for removal from the result lists. removeNeedDeleteFiles consumes
     * the queue after the walk and always empties it, and startScanTrash empties it before a new
     * scan.
     */
    val needDeleteList = ArrayList<TrashFileModel>()

    //长音频的时长阈值
    private val LONG_AUDIO_SECONDS = 60

    /**
     * Video boundary, 10 * 60 = 600, compared with the value ImageUtil.getVideoDuration returns:
     * below 600 goes to smallVideoList, and 600 or more goes to largeVideoList.
     */
    private val LONG_VIDEO_DURATION = 10 * 60

    /**
     * Lowercase brand keys returned by getPhoneType and compared in getBrandImageFiles and
     * scanRecoverTrash; OTHER means no brand folder is walked.
     */
    private const val XIAOMI = "xiaomi"
    private const val HUAWEI = "huawei"
    private const val SAMSUNG = "samsung"
    private const val VIVO = "vivo"
    private const val OPPO = "oppo"
    private const val MEIZU = "meizu"
    private const val ONEPLUS = "oneplus"
    private const val NUBIA = "nubia"
    private var OTHER = "other"

    /**
     * The result lists stay null until the first startScanTrash replaces all six with new lists.
     * Until then, the safe-call adds in addTrashFile are dropped and logListSizes prints null.
     */
    var smallImageList: ArrayList<TrashImageBean>? = null
        private set
    var largeImageList: ArrayList<TrashImageBean>? = null
        private set
    var smallVideoList: ArrayList<TrashVedioBean>? = null
        private set
    var largeVideoList: ArrayList<TrashVedioBean>? = null
        private set
    var smallAudioList: ArrayList<TrashAudioBean>? = null
        private set
    var largeAudioList: ArrayList<TrashAudioBean>? = null
        private set
    /**
     * One counter shared by images, videos and audio, so ids are unique across all six lists
     * within a scan; it only advances for files that pass every filter.
     */
    private var nextFileId = 0
    /**
     * Set true when a scan finishes its walk, or when it is cancelled during the brand-folder
     * stage; a cancel during the data-folder stage leaves it false.
     */
    private var scanFinished = false
    /**
     * Checked before each folder and each file of a walk. The walk never checks coroutine
     * cancellation, so this flag is what stops it.
     */
    private var isCancel = false
    /**
     * Job of the latest scan; startScanTrash passes the previous one to the new job to be joined.
     */
    var scanJob: Job? = null
        private set

    fun setCancel(cancel: Boolean) {
        this.isCancel = cancel
    }

    fun setScanFinished(scanFinished: Boolean) {
        this.scanFinished = scanFinished
    }

    /**
     * Collects, synchronously on the calling thread, every file under the brand's folder that
     * FileHeadUtils marks as an image. It does not touch the shared lists or isCancel, and for
     * OTHER it returns an empty list.
     */
    fun getBrandImageFiles(): ArrayList<File> {
        val files = ArrayList<File>()
        val type = getPhoneType()
        LogUtil.log(TAG, "type is:" + type)
        if (OTHER == type) {
            return files
        }
        if (SAMSUNG == type) {
            collectImageFiles(PathConstants.samsungTrashDir, files)
        } else if (HUAWEI == type) {
            collectImageFiles(PathConstants.gallery2Dir, files)
        } else if (XIAOMI == type) {
            collectImageFiles(PathConstants.miuiCloudTrashDir, files)
        } else if (VIVO == type) {
            collectImageFiles(PathConstants.vivoRecycleDir, files)
        } else if (OPPO == type) {
            collectImageFiles(PathConstants.colorOsRecycleDir, files)
        } else if (MEIZU == type) {
            collectImageFiles(PathConstants.meizuTrashDir, files)
        } else if (ONEPLUS == type) {
            collectImageFiles(PathConstants.oneplusRecycleDir, files)
        } else if (NUBIA == type) {
            collectImageFiles(PathConstants.galleryCameraTrashDir, files)
        }
        LogUtil.log(TAG, "files.size is:" + files.size)
        return files
    }

    fun isScanFinished(): Boolean {
        return scanFinished
    }

    /**
     * Walks the same brand folder that getBrandImageFiles reads, but feeds each file to
     * addTrashFile, so the two brand tables must stay in step.
     */
    fun scanRecoverTrash() {
        val type = getPhoneType()
        LogUtil.log(TAG, "type is:" + type)
        if (OTHER == type) {
            return
        }
        if (SAMSUNG == type) {
            scanRecoverFolder(PathConstants.samsungTrashDir)
        } else if (HUAWEI == type) {
            scanRecoverFolder(PathConstants.gallery2Dir)
        } else if (XIAOMI == type) {
            scanRecoverFolder(PathConstants.miuiCloudTrashDir)
        } else if (VIVO == type) {
            scanRecoverFolder(PathConstants.vivoRecycleDir)
        } else if (OPPO == type) {
            scanRecoverFolder(PathConstants.colorOsRecycleDir)
        } else if (MEIZU == type) {
            scanRecoverFolder(PathConstants.meizuTrashDir)
        } else if (ONEPLUS == type) {
            scanRecoverFolder(PathConstants.oneplusRecycleDir)
        } else if (NUBIA == type) {
            scanRecoverFolder(PathConstants.galleryCameraTrashDir)
        }
    }

    /**
     * Brand is lowercased with the root locale; a null or unknown brand gives OTHER. Honor
     * shares the HUAWEI folder and realme the OPPO folder.
     */
    fun getPhoneType(): String {
        return when (Build.BRAND?.toString()?.lowercase(Locale.ROOT)) {
            "huawei" -> HUAWEI
            "xiaomi" -> XIAOMI
            "samsung" -> SAMSUNG
            "nubia" -> NUBIA
            "oppo" -> OPPO
            "vivo" -> VIVO
            "meizu" -> MEIZU
            "oneplus" -> ONEPLUS
            "honor" -> HUAWEI
            "realme" -> OPPO
            "" -> OTHER
            else -> OTHER
        }
    }

    fun isCancel(): Boolean {
        return isCancel
    }

    fun logListSizes() {
        Log.i(TAG, "smallImageList size is:" + smallImageList?.size)
        Log.i(TAG, "largeImageList size is:" + largeImageList?.size)
        Log.i(TAG, "smallvedioList size is:" + smallVideoList?.size)
        Log.i(TAG, "largeVedioList size is:" + largeVideoList?.size)
        Log.i(TAG, "smallAudioList size is:" + smallAudioList?.size)
        Log.i(TAG, "largeAudioList size is:" + largeAudioList?.size)
    }

    /**
     * Sets the flag first so a walk in progress returns at its next folder or file. It then
     * cancels the job and empties the lists in place, keeping the list objects.
     */
    fun stopScanTrash() {
        L.logDebug("AdHelper-kf  sstopScanTrash" + " time is" + System.currentTimeMillis())
        isCancel = true
        try {
            scanJob?.cancel()
        } catch (ignored: Throwable) {
        }
        clearTrashLists()
    }

    /**
     * Resets the counter, the finished flag, needDeleteList and the six lists on the caller's
     * thread, then launches the scan. isCancel is reset only inside the new job after the earlier
     * job has ended, so a stopped earlier walk keeps seeing the cancel while it is awaited.
     */
    fun startScanTrash(callback: ScanOverCallback?) {
        nextFileId = 0
        scanFinished = false
        // Kept so the new job can wait for it; the field is cleared at once so only the new job's
        // handle remains.
        val previousJob = scanJob
        scanJob = null
        needDeleteList.clear()
        smallImageList = ArrayList()
        largeImageList = ArrayList()
        smallVideoList = ArrayList()
        largeVideoList = ArrayList()
        smallAudioList = ArrayList()
        largeAudioList = ArrayList()

        L.logDebug("AdHelper-kf  startScanTrash")

        // A new MainScope per scan, switched to IO; scanJob is the only handle kept for it.
        scanJob = MainScope().launch(Dispatchers.IO) {
            // An earlier walk runs to its end first, so it cannot add files to this scan.
            withContext(NonCancellable) { previousJob?.join() }
            // If this job was itself cancelled while waiting, isCancel is left as it is. A
            // stopScanTrash issued meanwhile then still makes the walks return at once, and the
            // cancel branch runs.
            if (isActive) {
                setCancel(false)
                // The earlier walk may have set this while it was awaited.
                setScanFinished(false)
            }
            // Drops anything the earlier walk added, since it wrote into the lists created above
            // before it ended.
            clearTrashLists()
            L.logDebug("AdHelper-kf  sScanTrashTask start" + System.currentTimeMillis())
            L.logDebug("AdHelper-kf  sScanTrashTask " + "getRecoveryTrashFile Start ...................................................... " + System.currentTimeMillis())

            // Stage one: the brand folder.
            scanRecoverTrash()

            L.logDebug("AdHelper-kf  sisCancel is ...................................................... " + isCancel())

            // A cancel during stage one marks the scan finished, reports on the main thread,
            // cancels this job and skips the data folder. NonCancellable lets the callback run
            // even if stopScanTrash has already cancelled the job.
            if (isCancel) {
                setScanFinished(true)
                withContext(NonCancellable + Dispatchers.Main) {
                    callback?.onScanOver()
                }
                try {
                    cancel()
                } catch (ignored: Throwable) {
                }
                return@launch
            }

            L.logDebug("AdHelper-kf  sScanTrashTask getAllTrashFile Start ...................................................... ")
            // Stage two, reached only when stage one was not cancelled.
            scanAllFolder(PathConstants.androidDataDir)

            // Runs even after a cancel in stage two, so the queue is always emptied.
            removeNeedDeleteFiles()

            // A cancel during stage two leaves scanFinished false, unlike a cancel in stage one.
            if (!isCancel) {
                setScanFinished(true)
            }
            // onScanOver is called on this path whether or not stage two was cancelled.
            withContext(NonCancellable + Dispatchers.Main) {
                callback?.onScanOver()
            }
            L.logDebug("AdHelper-kf  send System.currentTimeMillis()" + System.currentTimeMillis())
        }
    }

    /**
     * For each queued entry, the type picks the pair of lists and the id picks the item, searching
     * the large list before the small one. For example, IMAGE_TYPE with id 7 is removed from
     * largeImageList if it is found there, else from smallImageList. Unknown types, and ids found
     * in neither list, are skipped.
     */
    fun removeNeedDeleteFiles() {
        if (needDeleteList.size > 0) {
            Log.i(TAG, "needDeleteData size is:" + needDeleteList.size)
            logListSizes()
            for (model in needDeleteList) {
                val type = model.type
                val id = model.id
                Log.i(TAG, "type is$type")
                Log.i(TAG, "id is$id")
                when (type) {
                    "VIDEO_TYPE" -> {
                        val vedio = largeVideoList?.find { it.id == id }
                        if (vedio != null) {
                            largeVideoList?.remove(vedio)
                            Log.i(TAG, "delete large vedio success")
                        } else {
                            val samllvedio = smallVideoList?.find { it.id == id }
                            if (samllvedio != null) {
                                Log.i(TAG, "delete small vedio success")
                                smallVideoList?.remove(samllvedio)
                            } else {
                                Log.i(TAG, "delete samll vedio fail")
                            }
                        }
                    }
                    "IMAGE_TYPE" -> {
                        val largeImage = largeImageList?.find { it.id == id }
                        if (largeImage != null) {
                            largeImageList?.remove(largeImage)
                            Log.i(TAG, "delete large image success")
                        } else {
                            val samllImage = smallImageList?.find { it.id == id }
                            if (samllImage != null) {
                                Log.i(TAG, "delete small image success")
                                smallImageList?.remove(samllImage)
                            } else {
                                Log.i(TAG, "delete samll image fail")
                            }
                        }
                    }
                    "AUDIO_TYPE" -> {
                        val largeAudio = largeAudioList?.find { it.id == id }
                        if (largeAudio != null) {
                            largeAudioList?.remove(largeAudio)
                            Log.i(TAG, "delete large audio success")
                        } else {
                            val samllAudio = smallAudioList?.find { it.id == id }
                            if (samllAudio != null) {
                                Log.i(TAG, "delete small audio success")
                                smallAudioList?.remove(samllAudio)
                            } else {
                                Log.i(TAG, "delete samll audio fail")
                            }
                        }
                    }
                }
            }
            logListSizes()
        }
        needDeleteList.clear()
    }

    /**
     * Empties the six lists in place and keeps the same list objects. Because it shares the object
     * lock with addTrashFile, a clear cannot interleave with an add.
     */
    @Synchronized
    fun clearTrashLists() {
        smallImageList?.clear()
        largeImageList?.clear()
        smallVideoList?.clear()
        largeVideoList?.clear()
        smallAudioList?.clear()
        largeAudioList?.clear()
    }

    /**
     * Runs for every regular file of both walks. The type comes from FileHeadUtils.getFileType;
     * any type other than the three handled here is ignored, as is every file once isCancel is
     * set.
     */
    @Synchronized
    fun addTrashFile(file: File) {
        L.logDebug("AdHelper-kf  saddTrashFileByPath isCancel is:" + isCancel())
        if (isCancel()) {
            return
        }
        if (!file.exists()) {
            return
        }
        if (TextUtils.isEmpty(file.absolutePath)) {
            return
        }
        val filetype = FileHeadUtils.getFileType(file.absolutePath)
        if ("IMAGE_TYPE" == filetype) {
            val model = TrashImageBean()
            model.filePath = file.absolutePath
            model.fileSize = file.length()
            model.modifyTime = file.lastModified()
            model.type = "IMAGE_TYPE"
            model.name = file.name
            model.id = nextFileId++
            if (file.length() > LARGE_FILE_SIZE) {
                largeImageList?.add(model)
            } else {
                smallImageList?.add(model)
            }
        } else if ("VIDEO_TYPE" == filetype) {
            if (TextUtils.isEmpty(file.absolutePath)) {
                return
            }

            val name = file.name
            if (TextUtils.isEmpty(name)) {
                return
            }
            // Video-typed files with these endings are dropped before any duration is read.
            if (name.endsWith(".log") || name.endsWith(".data") ||
                name.endsWith(".DS_Store") || name.endsWith(".dat")
            ) {
                return
            }

            // Videos under 20480 bytes (20 KiB) are dropped.
            if (file.length() < 20480) {
                return
            }
            // A zero duration means the file is not kept as a video.
            val time = ImageUtil.getVideoDuration(file.absolutePath)
            if (time == 0) {
                Log.i(TAG, "time is 0 is not vedio")
                return
            }
            // The bitmap only serves as a check that a frame can be decoded; the stored thumbnail
            // path comes from ShareFileUtil.saveVideoThumbnail.
            val bitmap =
                ThumbnailUtils.createVideoThumbnail(file.absolutePath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND)
            if (bitmap == null) {
                return
            }
            val vedio = TrashVedioBean()
            // The id is taken only after all checks pass.
            vedio.id = nextFileId++
            vedio.filePath = file.absolutePath
            vedio.fileSize = file.length()
            vedio.modifyTime = file.lastModified()
            vedio.type = "VIDEO_TYPE"
            vedio.name = file.name
            vedio.thumbFilePath = ShareFileUtil.saveVideoThumbnail(file.absolutePath)
            if (LONG_VIDEO_DURATION > time) {
                smallVideoList?.add(vedio)
            } else {
                largeVideoList?.add(vedio)
            }
        } else if ("AUDIO_TYPE" == filetype) {
            val name = file.name
            if (TextUtils.isEmpty(name)) {
                return
            }
            // Audio-typed names ending in .0 are dropped.
            if (name.endsWith(".0")) {
                return
            }
            // Audio duration is read with the same call used for video, and a zero result drops
            // the file.
            val time = ImageUtil.getVideoDuration(file.absolutePath)
            if (time == 0) {
                Log.i(TAG, "time is 0 is not audio")
                Log.i(TAG, "audio name is：" + file.name)
                return
            }
            val model = TrashAudioBean()
            model.filePath = file.absolutePath
            model.fileSize = file.length()
            model.modifyTime = file.lastModified()
            model.type = "AUDIO_TYPE"
            model.name = file.name
            model.id = nextFileId++
            if (LONG_AUDIO_SECONDS < time) {
                largeAudioList?.add(model)
            } else {
                smallAudioList?.add(model)
            }
        }
    }

    /**
     * Depth-first walk that stops entering folders once isCancel is set. listFiles returns null
     * for an unreadable path or a non-directory, which ends that branch. An exception aborts only
     * the remaining entries of the folder being listed, because each nested call catches its own.
     */
    fun scanRecoverFolder(path: String) {
        Log.i(TAG, "getRecoverTrashFile isCancel is:" + isCancel())
        if (isCancel()) {
            return
        }
        if (TextUtils.isEmpty(path)) {
            return
        }
        try {
            val file = File(path)
            if (!file.exists()) {
                return
            }
            val files = file.listFiles() ?: return
            if (files.size <= 0) {
                return
            }
            for (childFile in files) {
                if (childFile.isDirectory) {
                    scanRecoverFolder(childFile.absolutePath)
                } else {
                    addTrashFile(childFile)
                }
            }
        } catch (e: Exception) {
            LogUtil.log(TAG, "has error")
            e.printStackTrace()
        }
    }

    /**
     * The same walk as scanRecoverFolder, used for the data folder in stage two.
     */
    fun scanAllFolder(path: String) {
        Log.i(TAG, "getAllTrashFile isCancel is:" + isCancel())
        if (isCancel()) {
            return
        }
        if (TextUtils.isEmpty(path)) {
            return
        }
        try {
            val file = File(path)
            if (!file.exists()) {
                return
            }
            val files = file.listFiles() ?: return
            if (files.size <= 0) {
                return
            }
            for (childFile in files) {
                if (childFile.isDirectory) {
                    scanAllFolder(childFile.absolutePath)
                } else {
                    addTrashFile(childFile)
                }
            }
        } catch (e: Exception) {
            LogUtil.log(TAG, "has error")
            e.printStackTrace()
        }
    }

    /**
     * Recursive walk that keeps only image-typed files. It ignores isCancel, so it always runs to
     * its end.
     */
    fun collectImageFiles(path: String, fileList: ArrayList<File>) {
        if (TextUtils.isEmpty(path)) {
            return
        }
        try {
            val file = File(path)
            if (!file.exists()) {
                return
            }
            val files = file.listFiles() ?: return
            if (files.size <= 0) {
                return
            }
            for (childFile in files) {
                if (childFile.isDirectory) {
                    collectImageFiles(childFile.absolutePath, fileList)
                } else {
                    val filetype = FileHeadUtils.getFileType(childFile.absolutePath)
                    if ("IMAGE_TYPE" == filetype) {
                        fileList.add(childFile)
                    }
                }
            }
        } catch (e: Exception) {
            LogUtil.log(TAG, "has error")
            e.printStackTrace()
        }
    }

    /**
     * Called on the main thread at the end of a scan job: after stage one if the cancel came
     * there, otherwise after stage two and the queue removal.
     */
    interface ScanOverCallback {
        fun onScanOver()
    }
}
