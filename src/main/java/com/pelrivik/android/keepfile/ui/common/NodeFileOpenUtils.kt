/*
 * Decides how to open or share a file from its extension. getMimeTypeBySuffix maps the extension
 * to a MIME type, and openFile routes on that type to a category dialog, the in-app photo, video
 * or archive handling, the APK installer, or a system ACTION_VIEW intent. Intents come from
 * createIntentForMimeType, which throws ActivityNotFoundException when no viewer exists, so the
 * try helpers can fall back or return false. shareFiles turns paths into URIs through
 * File.getFileUri and passes them to the share builder with a MIME type chosen from the first
 * path.
 */
package com.pelrivik.android.keepfile.ui.common

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import androidx.core.content.FileProvider
import com.cylerix.android.keepfile.R
import com.syvitia.libs.share.SystemShareUtil
import com.pelrivik.android.base.common.OpenFileUtil
import com.pelrivik.android.base.common.SystemActionUtil
import com.pelrivik.android.base.utils.FileUtils
import com.pelrivik.android.keepfile.dialog.FileDeCompressDialog
import com.pelrivik.android.keepfile.dialog.FileOpenDialog
import com.pelrivik.android.keepfile.model.FileCategory
import com.pelrivik.android.keepfile.model.MsApkInfo
import com.pelrivik.android.keepfile.model.MsAudioInfo
import com.pelrivik.android.keepfile.model.MsBaseInfo
import com.pelrivik.android.keepfile.model.MsDocInfo
import com.pelrivik.android.keepfile.model.MsImageInfo
import com.pelrivik.android.keepfile.model.MsVideoInfo
import com.pelrivik.android.keepfile.model.MsZipInfo
import com.pelrivik.android.statistics.UpEventUtil
import java.io.File

class NodeFileOpenUtils {

    companion object {
        private val anyMimeType = "*/*"
        private val imageMimeType = "image/*"
        private val videoMimeType = "video/*"
        private val audioMimeType = "audio/*"
        private val apkMimeType = "application/vnd.android.package-archive"
        private val textMimeType = "text/plain"
        /**
         * Callers index this by position: 0 image, 1 video, 2 text, 3 audio, 4 APK. Reordering it
         * changes what openAsImage, openAsVideo and the category dialog open.
         */
        val mediaMimeTypes = arrayOf<String>(
            imageMimeType,
            videoMimeType,
            textMimeType,
            audioMimeType,
            apkMimeType
        )

        private val zipMimeType = "application/zip"
        private val rarMimeType = "application/x-rar-compressed"
        private val sevenZipMimeType = "application/x-7z-compressed"
    }

    private val textSuffixes = arrayOf<String>(
        "txt", "xml", "json"
    )

    fun openAsImage(context: Context, info: MsBaseInfo) {
        startActivityForMimeType(context, File(info.data), mediaMimeTypes[0])
    }

    fun openAsVideo(context: Context, info: MsBaseInfo) {
        startActivityForMimeType(context, File(info.data), mediaMimeTypes[1])
    }

    /**
     * Returns true once started. On any failure, including a missing viewer, it falls back to
     * OpenFileUtil.openFile with the open_type string and returns false.
     */
    private fun tryOpenWithSuffix(context: Context, file: File, suffixName: String): Boolean {
        return try {
            context.startActivity(createIntentForSuffix(context, file, suffixName))
            true
        } catch (e: Exception) {
            e.printStackTrace()
            OpenFileUtil.openFile(context, file, context.getString(R.string.open_type))
            false
        }
    }

    private fun startActivityForMimeType(
        context: Context,
        file: File,
        mimeType: String
    ): Boolean {
        return try {
            context.startActivity(createIntentForMimeType(context, mimeType, file))
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun openFile(
        context: Context,
        info: MsBaseInfo
    ) {
        val suffix = info.ext
        val mimeType = getMimeTypeBySuffix(suffix)
        if (mimeType == anyMimeType) {
            FileOpenDialog().let { openDialog ->
                openDialog.setCallback(object : FileOpenDialog.Callback {
                    override fun onCategorySelected(type: FileCategory) {
                        when (type) {
                            FileCategory.IMG -> startActivityForMimeType(
                                context,
                                File(info.data),
                                mediaMimeTypes[0]
                            )
                            FileCategory.VIDEO -> startActivityForMimeType(
                                context,
                                File(info.data),
                                mediaMimeTypes[1]
                            )
                            FileCategory.DOC -> startActivityForMimeType(
                                context,
                                File(info.data),
                                mediaMimeTypes[2]
                            )
                            FileCategory.AUDIO -> startActivityForMimeType(
                                context,
                                File(info.data),
                                mediaMimeTypes[3]
                            )
                            FileCategory.APK -> startActivityForMimeType(
                                context,
                                File(info.data),
                                mediaMimeTypes[4]
                            )
                            else -> {}
                        }
                    }
                })
                openDialog.showInTopActivity()
            }
        } else if (mimeType == imageMimeType
            || mimeType == videoMimeType
            || mimeType == zipMimeType
            || mimeType == rarMimeType
            || mimeType == sevenZipMimeType
        ) {
            // A one-item list, so the photo browser receives only this path at index 0.
            openMediaBrowser(context, info, listOf(info))
        } else if (mimeType == apkMimeType) {
            OpenFileUtil.installApkWithPermissionCheck(context, info.data)
        } else {
            tryOpenWithSuffix(context, File(info.data), suffix)
        }
    }

    // Looks the suffix up in the system MIME table, with a leading dot added if missing
    private fun findMimeTypeFromTable(suffix: String): String? {
        // Example: "pdf" becomes ".pdf". An input containing a dot anywhere is used unchanged. The
        // first table entry whose first element ends the pattern, ignoring case, wins.
        val pattern = if (suffix.indexOf(".") == -1) {
            ".$suffix"
        } else {
            suffix
        }
        SystemActionUtil.MIME_MapTable.forEach {
            if (pattern.endsWith(it[0], ignoreCase = true)) {
                return it[1]
            }
        }
        return null
    }

    @Throws(ActivityNotFoundException::class)
    fun createIntentForSuffix(context: Context, file: File, suffixName: String): Intent {
        return createIntentForMimeType(context, getMimeTypeBySuffix(suffixName), file)
    }

    @Throws(ActivityNotFoundException::class)
    fun createIntentForMimeType(context: Context, mimeType: String, file: File): Intent {
        // Throwing here lets callers' catch blocks treat a type with no viewer like a failed
        // start.
        if (OpenFileUtil.hasNoViewerForType(context, mimeType)) {
            throw ActivityNotFoundException()
        }

        val intent = Intent(Intent.ACTION_VIEW)
        // Lets the intent be started from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.setDataAndType(OpenFileUtil.getFileUri(context, intent, file), mimeType)
        return intent
    }

    fun getMimeTypeBySuffix(suffixName: String): String {
        // Lists are checked in this order: image, video, audio, APK, text, document, archive. The
        // first entry that ends with the suffix, ignoring case, decides the result, so an
        // extension in two lists gets the earlier type.
        if (TextUtils.isEmpty(suffixName)) {
            return anyMimeType
        }
        MsImageInfo.imageExtensions.forEach {
            if (it.endsWith(suffixName, ignoreCase = true)) {
                return imageMimeType
            }
        }
        MsVideoInfo.videoExtensions.forEach {
            if (it.endsWith(suffixName, ignoreCase = true)) {
                return videoMimeType
            }
        }
        MsAudioInfo.audioExtensions.forEach {
            if (it.endsWith(suffixName, ignoreCase = true)) {
                return audioMimeType
            }
        }
        MsApkInfo.extensions.forEach {
            if (it.endsWith(suffixName, ignoreCase = true)) {
                return apkMimeType
            }
        }
        textSuffixes.forEach {
            if (it.endsWith(suffixName, ignoreCase = true)) {
                return textMimeType
            }
        }
        MsDocInfo.allDocExtensions.forEach {
            if (it.endsWith(suffixName, ignoreCase = true)) {
                return findMimeTypeFromTable(suffixName) ?: textMimeType
            }
        }
        MsZipInfo.archiveExtensions.forEach {
            if (it.endsWith(suffixName, ignoreCase = true)) {
                return findMimeTypeFromTable(suffixName) ?: anyMimeType
            }
        }
        return anyMimeType
    }

    fun openMediaBrowser(context: Context, info: MsBaseInfo, files: List<MsBaseInfo>) {
        if (info is MsVideoInfo) {
            UpEventUtil.uploadEventDefault("KF_Common_View_Detail_Video")
            VideoBrowseActivity.start(context, info.data, info)
        } else if (info is MsImageInfo) {
            // curIndex is the position within the image-only paths, not within files. For example,
            // files [image A, video V, image B] with info B give paths [A, B] and curIndex 1. If
            // info's path is absent, curIndex stays 0.
            var curIndex = 0
            val paths = mutableListOf<String>()
            files.forEachIndexed { index, it ->
                if (it is MsImageInfo) {
                    paths.add(it.data)
                    if (info.data == it.data) {
                        curIndex = paths.size - 1
                    }
                }
            }
            // Nothing opens when files holds no images.
            if (paths.size > 0) {
                UpEventUtil.uploadEventDefault("KF_Common_View_Detail_Photo")
                PhotoBrowseActivity.start(context, paths, curIndex, info)
            }
        } else if (info is MsZipInfo) {
            // Info that is not video, image or archive is ignored here.
            FileDeCompressDialog().startDecompress(info.data)
        }
    }

    fun shareFiles(
        activity: Activity,
        pathList: List<String>,
        title: String? = null
    ): Boolean {
        if (pathList.isEmpty()) {
            return false
        }
        val fileUris = mutableListOf<Uri>()
        // Only the first path's extension decides the MIME type for the whole list.
        val singleFileType = FileUtils.getFileExtension(pathList[0])
        val singleFileMimeType = getMimeTypeBySuffix(singleFileType)
        pathList.forEach {
            // One empty path aborts the whole share with false. A path whose URI comes back null
            // is just skipped.
            if (TextUtils.isEmpty(it)) {
                return false
            }
            File(it).getFileUri(activity)?.apply {
                fileUris.add(this)
            }
        }
        if (fileUris.isEmpty()) {
            return false
        }

        val shareBuilder = SystemShareUtil.Builder(activity)
        if (fileUris.size == 1) {
            val shareType = if (textMimeType == singleFileMimeType) {
                anyMimeType
            } else {
                singleFileMimeType
            }
            shareBuilder.setFile(fileUris[0], shareType)
        } else {
            if (arrayOf<String>("image/*", "video/*", "audio/*").contains(singleFileMimeType)) {
                shareBuilder.setFiles(fileUris, singleFileMimeType)
            } else {
                shareBuilder.setFiles(fileUris, anyMimeType)
            }
        }

        shareBuilder.setTitle(title)
        shareBuilder.share()

        // True only reports that share() was called without throwing.
        return true
    }
}

// Content URI through the app's FileProvider on API 24+, plain file URI otherwise or when that fails
fun File.getFileUri(context: Context): Uri? {
    return try {
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // The authority must match a FileProvider declared in the manifest. getUriForFile
                // throws when it does not, or when the file lies outside the provider's configured
                // paths.
                FileProvider.getUriForFile(context,
                        context.packageName + ".fileprovider", this)
            } catch (e: Throwable) {
                Uri.fromFile(this)
            }
        } else {
            Uri.fromFile(this)
        }
    } catch (e: Throwable) {
        null
    }
}
