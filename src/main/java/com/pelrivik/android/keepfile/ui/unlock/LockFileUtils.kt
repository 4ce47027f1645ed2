/*
 * Copies files into a hidden directory under external storage and later copies them back, encoding
 * each original absolute path into the copy's file name. lockFiles and restoreFromPrivate do their
 * copying inside an Observable and report to a LockCallBack, with copyFile as the shared copy
 * step. restoreTargetOf decodes a locked name back into a path and rejects any path that resolves
 * outside external storage. loadLockFiles reads the directory synchronously and groups the locked
 * copies into FolderNode trees by file category. lockFiles, restoreFromPrivate and loadLockFiles
 * call ensureLockDir before touching lockDir.
 */
package com.pelrivik.android.keepfile.ui.unlock

import android.content.Context
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import com.cylerix.android.keepfile.R
import com.blankj.utilcode.util.FileUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.pelrivik.android.base.RxBus
import com.pelrivik.android.keepfile.event.DeleteEvent
import com.pelrivik.android.keepfile.mime.TypesHelper
import com.pelrivik.android.keepfile.model.FileCategory
import com.pelrivik.android.keepfile.model.FolderRowInfo
import com.pelrivik.android.keepfile.model.MsApkInfo
import com.pelrivik.android.keepfile.model.MsAudioInfo
import com.pelrivik.android.keepfile.model.MsBaseInfo
import com.pelrivik.android.keepfile.model.MsDocInfo
import com.pelrivik.android.keepfile.model.MsFileInfo
import com.pelrivik.android.keepfile.model.MsImageInfo
import com.pelrivik.android.keepfile.model.MsVideoInfo
import com.pelrivik.android.keepfile.model.MsZipInfo
import com.pelrivik.android.keepfile.module.MediaStoreModule
import com.pelrivik.android.keepfile.widget.adapter.node.FolderNode
import com.pelrivik.android.keepfile.widget.adapter.node.ImgVideoNode
import com.pelrivik.android.keepfile.widget.adapter.node.OtherNode
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

object LockFileUtils {

    /**
     * Starts and ends with a separator, so lockDir can be joined directly to an encoded name; the
     * leading dot in .keepfile hides the directory in Unix-style listings.
     */
    private val relativeLockDir = File.separator + ".keepfile" + File.separator + "lockfile" + File.separator
    /**
     * Evaluated once, when the object is first used; ensureLockDir rebuilds the same path from a
     * fresh getExternalStorageDirectory call.
     */
    private val lockDir = Environment.getExternalStorageDirectory().path + relativeLockDir
    /**
     * Replaces every path separator in a locked copy's name, so the whole original path fits in
     * one file name. For example, /sdcard/DCIM/a.jpg becomes @#~sdcard@#~DCIM@#~a.jpg.
     */
    private val lockNameSeparator = "@#~"

    // Copies locked files back to their original path; emits the items that could not be restored
    private fun restoreFiles(data: List<MsBaseInfo>, emitter: ObservableEmitter<MutableList<MsBaseInfo>>) {
        val unrestored = mutableListOf<MsBaseInfo>()
        val restored = mutableListOf<MsBaseInfo>()
        data.forEach {
            val curFile = File(it.data)
            // Names without the separator cannot encode a path, so they go straight to unrestored.
            val targetFile = if (curFile.name.contains(lockNameSeparator)) {
                restoreTargetOf(curFile.name)
            } else {
                null
            }
            if (targetFile != null) {
                // Recreates the original folder if it no longer exists, since FileOutputStream
                // cannot open a file in a missing directory.
                if (!targetFile.parentFile.exists()) {
                    targetFile.parentFile.mkdirs()
                }
                copyFile(curFile, targetFile)
                restored.add(it)
            } else {
                unrestored.add(it)
            }
        }
        // Sources are deleted only after every copy has finished, so an exception from copyFile
        // reaches onError before any locked copy is removed.
        restored.forEach {
            FileUtils.delete(it.data)
            // The path passed to the media scan is the deleted locked copy, not the restored
            // target.
            MediaStoreModule.scanPaths(it.data)
        }
        // The subscriber in restoreFromPrivate hands this list to notifyUnlockResult, which
        // chooses onResult or onSuccess based on its size.
        emitter.onNext(unrestored)
    }

    // Resolves the original path encoded in a locked file's name; null if it lies outside external storage
    private fun restoreTargetOf(lockName: String): File? {
        // For @#~sdcard@#~DCIM@#~a.jpg this yields /sdcard/DCIM/a.jpg. A name that does not start
        // with the separator gives a relative path and is rejected below.
        val target = File(lockName.replace(lockNameSeparator, File.separator))
        if (!target.isAbsolute) {
            return null
        }
        // Both sides are canonicalized, so symlinks and .. segments are resolved before comparing.
        // Appending the separator stops a sibling such as /sdcard2 from matching a root of
        // /sdcard.
        val root = Environment.getExternalStorageDirectory().canonicalFile
        val canonical = target.canonicalFile
        return if (canonical.path.startsWith(root.path + File.separator)) canonical else null
    }

    fun listLockFiles(): Array<File>? {
        // listFiles returns null when the directory is missing or cannot be read, so callers must
        // handle null.
        return File(lockDir).listFiles()
    }

    fun ensureLockDir() {
        val sdCardPath = Environment.getExternalStorageDirectory().path
        // Without a storage path, no directory is created and the method returns after logging.
        if (TextUtils.isEmpty(sdCardPath)) {
            Log.e("SD卡管理：", "SD卡不存在，请加载SD卡")
            return
        }
        val lockDir = File(sdCardPath + relativeLockDir)
        if (!lockDir.exists()) {
            lockDir.mkdirs()
        }
    }

    fun lockFiles(data: List<MsBaseInfo>, back: LockCallBack?) {
        // The target folder must exist before copyIntoLockDir opens files in it.
        LockFileUtils.ensureLockDir()
        // subscribeOn runs the copying on an io thread, and observeOn delivers the callbacks on
        // the main thread.
        Observable.create<String> {
            copyIntoLockDir(data, it)
        }.observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                handleLockResult(it)
            }, {
                // Any exception thrown while copying ends up here and is reported as
                // onResult(null).
                notifyLockError(back, it)
            }, {
                notifySuccess(back)
            })
    }

    // The locked copy's name is the original absolute path with separators replaced by lockNameSeparator
    private fun copyIntoLockDir(data: List<MsBaseInfo>, emitter: ObservableEmitter<String>) {
        data.forEach {
            val curFile = File(it.data)
            // absolutePath begins with a separator, so the encoded name begins with
            // lockNameSeparator; restoreTargetOf relies on that to rebuild an absolute path.
            val tPath = LockFileUtils.lockDir + curFile.absolutePath.replace(
                File.separator,
                lockNameSeparator
            )
            // An existing locked copy with the same encoded name is overwritten, because
            // FileOutputStream truncates the file.
            copyFile(curFile, File(tPath))
        }
        // Completion is the only signal emitted, so the subscriber's completion branch is what
        // reports success.
        emitter.onComplete()
    }

    fun restoreFromPrivate(data: List<MsBaseInfo>, back: LockCallBack?) {
        LockFileUtils.ensureLockDir()
        // Uses the same threading as lockFiles: restoreFiles runs on io and the result arrives on
        // the main thread.
        Observable.create<MutableList<MsBaseInfo>> {
            restoreFiles(data, it)
        }.observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                notifyUnlockResult(back, data, it)
            }, {
                notifyUnlockError(back, it)
            }, {
                onUnlockComplete()
            })
    }

    private fun notifyUnlockResult(back: LockCallBack?, data: List<MsBaseInfo>, unrestored: MutableList<MsBaseInfo>) {
        // A non-empty list reports the items left locked; onSuccess is not called in that case.
        if (unrestored.size > 0) {
            back?.onResult(unrestored)
        } else {
            back?.onSuccess()
            // This branch only runs when unrestored is empty, so deleteSets holds all of data.
            val deleteSets = mutableListOf<MsBaseInfo>()
            deleteSets.addAll(data)
            deleteSets.removeAll(unrestored)
            // The DeleteEvent is posted only after onSuccess has returned.
            RxBus.getInstance().post(DeleteEvent(deleteSets))
        }
    }

    private fun notifyLockError(back: LockCallBack?, it: Throwable) {
        // The Throwable is not inspected, so every lock failure reaches the callback as null.
        back?.onResult(null)
    }

    private fun notifySuccess(back: LockCallBack?) {
        back?.onSuccess()
    }

    private fun copyFile(file: File, tFile: File) {
        // The nested use blocks close both channels and both streams even when transferFrom
        // throws.
        FileInputStream(file).use { fis ->
            FileOutputStream(tFile).use { fos ->
                fis.channel.use { fic ->
                    fos.channel.use {
                        // Copies from position 0 up to the source size measured at this moment.
                        it.transferFrom(fic, 0L, fic.size())
                    }
                }
            }
        }
    }

    private fun notifyUnlockError(back: LockCallBack?, it: Throwable) {
        // As with locking, the Throwable is dropped and the callback receives null.
        back?.onResult(null)
    }

    fun loadLockFiles(context: Context): ArrayList<BaseNode> {
        // Creating the directory first means listLockFiles normally reads an existing directory.
        LockFileUtils.ensureLockDir()
        val lockedFiles = LockFileUtils.listLockFiles()

        val foldNodes = ArrayList<BaseNode>()
        val fileNodes = mutableListOf<BaseNode>()
        // The photo and video folders are built up front, each with one ImgVideoNode whose list is
        // filled in the loop. A file is added both to that list and to rowInfo.files, and each
        // folder is kept only if rowInfo.files ends up non-empty.
        val photoFolder = FolderNode(
            fileNodes, FolderRowInfo(
                LockFileUtils.lockDir, "",
                FileCategory.IMG, context.getString(R.string.homepage_txt_photo), mutableListOf()
            )
        )
        val photoInfos = mutableListOf<MsBaseInfo>()
        val msgNode = ImgVideoNode(photoInfos)
        photoFolder.childNode?.add(msgNode)

        val videoFileNodes = mutableListOf<BaseNode>()
        val videoFolder = FolderNode(
            videoFileNodes, FolderRowInfo(
                LockFileUtils.lockDir, "",
                FileCategory.VIDEO, context.getString(R.string.homepage_txt_video), mutableListOf()
            )
        )
        val videoInfos = mutableListOf<MsBaseInfo>()
        val videoNode = ImgVideoNode(videoInfos)
        videoFolder.childNode?.add(videoNode)

        // The other categories get one OtherNode per file. Their FolderNode is built after the
        // loop, and only when its list is non-empty.
        val musicNodes = mutableListOf<BaseNode>()
        var musicSets = mutableListOf<MsBaseInfo>()
        val apkNodes = mutableListOf<BaseNode>()
        var apkSets = mutableListOf<MsBaseInfo>()
        val zipNodes = mutableListOf<BaseNode>()
        var zipSets = mutableListOf<MsBaseInfo>()
        val docNodes = mutableListOf<BaseNode>()
        var docSets = mutableListOf<MsBaseInfo>()
        val moreNodes = mutableListOf<BaseNode>()
        var moreSets = mutableListOf<MsBaseInfo>()

        lockedFiles?.forEach {
            // The last segment is the original file name: @#~sdcard@#~DCIM@#~a.jpg splits into an
            // empty string, sdcard, DCIM and a.jpg.
            val splitNames = it.name.split(LockFileUtils.lockNameSeparator)
            val fileName = if (splitNames.isEmpty()) {
                it.name
            } else {
                splitNames.get(splitNames.size - 1)
            }
            // The text after the last dot becomes ext, so a.tar.gz gives gz. A name with no dot
            // yields the whole name as ext.
            val extName = fileName.split(".")
            val ext = if (extName.isEmpty()) {
                ""
            } else {
                extName.get(extName.size - 1)
            }
            // The category decides both the MsBaseInfo subtype and the folder the entry joins;
            // unmatched categories fall through to the else branch.
            val category = TypesHelper.getFileCategory(ext, false)
            when (category) {
                FileCategory.IMG -> {
                    val msg = MsImageInfo().also { msg ->
                        msg.displayName = fileName
                        // data holds the locked copy's path, which restoreFiles later decodes,
                        // while displayName holds only the original file name.
                        msg.data = it.absolutePath
                        msg.ext = ext
                        msg.size = it.length()
                    }
                    photoInfos.add(msg)
                    photoFolder.rowInfo.files.add(msg)
                }
                FileCategory.VIDEO -> {
                    val video = MsVideoInfo().also { video ->
                        video.displayName = fileName
                        video.data = it.absolutePath
                        video.ext = ext
                        video.size = it.length()
                    }
                    videoInfos.add(video)
                    videoFolder.rowInfo.files.add(video)
                }
                FileCategory.AUDIO -> {
                    val music = MsAudioInfo().also { msg ->
                        msg.displayName = fileName
                        msg.data = it.absolutePath
                        msg.ext = ext
                        msg.size = it.length()
                    }
                    musicSets.add(music)
                    musicNodes.add(OtherNode(music))
                }
                FileCategory.APK -> {
                    val apk = MsApkInfo().also { msg ->
                        msg.displayName = fileName
                        msg.data = it.absolutePath
                        msg.ext = ext
                        msg.size = it.length()
                    }
                    apkSets.add(apk)
                    apkNodes.add(OtherNode(apk))
                }
                FileCategory.ZIP -> {
                    val zip = MsZipInfo().also { msg ->
                        msg.displayName = fileName
                        msg.data = it.absolutePath
                        msg.ext = ext
                        msg.size = it.length()
                    }
                    zipSets.add(zip)
                    zipNodes.add(OtherNode(zip))
                }
                FileCategory.DOC -> {
                    val doc = MsDocInfo().also { msg ->
                        msg.displayName = fileName
                        msg.data = it.absolutePath
                        msg.ext = ext
                        msg.size = it.length()
                    }
                    docSets.add(doc)
                    docNodes.add(OtherNode(doc))
                }
                else -> {
                    val more = MsFileInfo().also { msg ->
                        msg.displayName = fileName
                        msg.data = it.absolutePath
                        msg.ext = ext
                        msg.size = it.length()
                    }
                    moreSets.add(more)
                    moreNodes.add(OtherNode(more))
                }
            }
        }
        // Folders are appended in a fixed order: photo, video, music, apk, zip, doc, then other
        // files.
        if (!photoFolder.rowInfo.files.isNullOrEmpty()) {
            foldNodes.addAll(listOf(photoFolder))
        }
        if (!videoFolder.rowInfo.files.isNullOrEmpty()) {
            foldNodes.addAll(listOf(videoFolder))
        }
        if (musicSets.isNotEmpty()) {
            val musicFolder = FolderNode(
                musicNodes, FolderRowInfo(
                    LockFileUtils.lockDir, "",
                    FileCategory.AUDIO, context.getString(R.string.homepage_txt_music), musicSets
                )
            )
            foldNodes.addAll(listOf(musicFolder))
        }
        if (apkSets.isNotEmpty()) {
            val apkFolder = FolderNode(
                apkNodes, FolderRowInfo(
                    LockFileUtils.lockDir, "",
                    FileCategory.APK, context.getString(R.string.homepage_txt_apk), apkSets
                )
            )
            foldNodes.addAll(listOf(apkFolder))
        }
        if (zipSets.isNotEmpty()) {
            val zipFolder = FolderNode(
                zipNodes, FolderRowInfo(
                    LockFileUtils.lockDir, "",
                    FileCategory.ZIP, context.getString(R.string.homepage_txt_zip), zipSets
                )
            )
            foldNodes.addAll(listOf(zipFolder))
        }
        if (docSets.isNotEmpty()) {
            val docFolder = FolderNode(
                docNodes, FolderRowInfo(
                    LockFileUtils.lockDir, "",
                    FileCategory.DOC, context.getString(R.string.homepage_txt_doc), docSets
                )
            )
            foldNodes.addAll(listOf(docFolder))
        }
        if (moreSets.isNotEmpty()) {
            val moreFolder = FolderNode(
                moreNodes, FolderRowInfo(
                    LockFileUtils.lockDir, "",
                    FileCategory.UNDEFINE, context.getString(R.string.homepage_txt_more), moreSets
                )
            )
            foldNodes.addAll(listOf(moreFolder))
        }
        return foldNodes
    }

    private fun handleLockResult(it: String) {
    }

    private fun onUnlockComplete() {
    }

    /**
     * onResult receives null on error, or the items an unlock left in place. onSuccess is
     * called when the whole batch has succeeded.
     */
    interface LockCallBack {
        /**
         * Called on the main thread, because both pipelines observe on
         * AndroidSchedulers.mainThread().
         */
        fun onResult(list: MutableList<MsBaseInfo>?)

        /**
         * After an unlock, this runs before the DeleteEvent is posted; after a lock, it runs when
         * copying completes.
         */
        fun onSuccess()
    }
}
