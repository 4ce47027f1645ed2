/*
 * Builds the app's file views from two sources, the Android media store and a local database of
 * media entities. Media-store rows are read through reactive queries and filtered into path-keyed
 * maps of MsEntity. The companion's maxMediaId tracks the highest row id seen, so later
 * incremental queries fetch only rows from that id up. Database results are turned into rows
 * grouped by folder, owning app, extension set, category or day, and then into adapter nodes.
 * Before a stored entity is used, its path is checked on disk; missing paths are sent to the media
 * scanner and skipped.
 */
package com.pelrivik.android.keepfile.module

import android.app.Application
import android.content.ContentResolver
import android.database.Cursor
import android.media.MediaScannerConnection
import android.mtp.MtpConstants
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.system.ErrnoException
import android.system.Os
import android.system.OsConstants
import android.text.TextUtils
import android.util.Log
import com.cylerix.android.keepfile.R
import com.blankj.utilcode.util.FileUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.TimeUtil
import com.pelrivik.android.keepfile.mime.TypesHelper
import com.pelrivik.android.keepfile.model.FileCategory
import com.pelrivik.android.keepfile.model.FolderRowInfo
import com.pelrivik.android.keepfile.model.MsApkInfo
import com.pelrivik.android.keepfile.model.MsAudioInfo
import com.pelrivik.android.keepfile.model.MsBaseInfo
import com.pelrivik.android.keepfile.model.MsDocInfo
import com.pelrivik.android.keepfile.model.MsFolderInfo
import com.pelrivik.android.keepfile.model.MsImageInfo
import com.pelrivik.android.keepfile.model.MsVideoInfo
import com.pelrivik.android.keepfile.model.MsVolumeInfo
import com.pelrivik.android.keepfile.model.MsZipInfo
import com.pelrivik.android.keepfile.model.RecentRowInfo
import com.pelrivik.android.keepfile.model.RowInfo
import com.pelrivik.android.keepfile.model.TimeRowInfo
import com.pelrivik.android.keepfile.model.TypeRowInfo
import com.pelrivik.android.keepfile.model.dbEntity.MsEntity
import com.pelrivik.android.keepfile.module.db.KeepFileDb
import com.pelrivik.android.keepfile.module.db.MsDao
import com.pelrivik.android.keepfile.uitls.StorageUtils
import com.pelrivik.android.keepfile.widget.adapter.node.FolderNode
import com.pelrivik.android.keepfile.widget.adapter.node.ImgVideoNode
import com.pelrivik.android.keepfile.widget.adapter.node.OtherNode
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.io.File
import java.util.Date
import java.util.Locale
import kotlin.math.max

class MediaStoreModule {
    private val app: Application = BaseApp.getInstance().application
    private val resolver: ContentResolver = app.contentResolver

    /**
     * Starts as a copy of the full media extension set, then drops the listed video, design,
     * spreadsheet and audio formats; the shared companion set is left untouched because the
     * removal works on the copy.
     */
    private val recentSupportExtSet: Set<String> by lazy {
        val mediaExts = mutableSetOf<String>().apply { addAll(getMediaExts()) }
        mediaExts.removeAll(
            setOf(
                "3gp", "avi", "wmv", "mov", "m4v", "mkv",
                "psd", "ai", "dwg", "dxf", "dwt",
                "csv",
                "aac", "wav", "ape", "cda", "mid", "wma", "rm", "ogg", "flac"
            )
        )
        return@lazy mediaExts
    }

    companion object {
        /**
         * Highest media-store _id turned into an entity so far, kept in the companion so every
         * instance shares it; queryNewCursor reads it to choose between a one-row first query and
         * an incremental query.
         */
        private var maxMediaId = 0L
        private val filesUri = MediaStore.Files.getContentUri("external")
        private val imagesUri: Uri = MediaStore.Images.Media.getContentUri("external")
        private val videoUri: Uri = MediaStore.Video.Media.getContentUri("external")
        private val audioUri: Uri = MediaStore.Audio.Media.getContentUri("external")
        /**
         * Union of every extension the file views recognise; cursor rows whose path does not match
         * it are dropped unless they are folders.
         */
        private val mediaExtSet = MsImageInfo.imageExtensions +
                MsVideoInfo.videoExtensions + MsDocInfo.allDocExtensions +
                MsAudioInfo.audioExtensions + MsApkInfo.extensions + MsZipInfo.archiveExtensions
        private val TAG = MediaStoreModule::class.java.simpleName

        fun getMediaExts() = mediaExtSet

        fun getFilesUri() = filesUri

        /**
         * changedPath is a name inside the old file's parent folder, so both the old path and the
         * new sibling path are scanned; nothing is scanned when the old path has no parent.
         */
        fun renameInMediaStore(file: String?, changedPath: String?) {
            val path = FileUtils.getFileByPath(file)?.parent ?: return
            scanPaths(
                file, path + File.separator + changedPath
            )
        }

        /**
         * Passes null MIME types and a null callback, so the scan is started and not awaited; an
         * empty argument list is a no-op.
         */
        fun scanPaths(vararg filePath: String?) {
            if (filePath.isEmpty()) return
            MediaScannerConnection.scanFile(
                BaseApp.getInstance().application,
                filePath,
                null,
                null
            )
        }

        /**
         * Os.access can report absence either by returning false or by throwing ENOENT, and both
         * cases scan the path so the media store can catch up; any other errno is treated as
         * present and returns true.
         */
        fun isFileExists(path: String): Boolean {
            try {
                if (!Os.access(path, OsConstants.F_OK)) {
                    Log.d(TAG, "find not exist file ：$path")
                    scanPaths(path)
                    return false
                }
            } catch (e: ErrnoException) {
                if (e.errno == OsConstants.ENOENT) {
                    Log.d(TAG, "find not exist file ：$path")
                    scanPaths(path)
                    return false
                }
            }
            return true
        }

        /**
         * Reads DATE_ADDED for one row id; with several matches the last row wins, and it returns
         * 0 when the row is missing, the cursor is null or reading fails.
         */
        fun readDateAdded(id: Long): Long {
            var dateAdded = 0L
            val resolver = BaseApp.getInstance().application.contentResolver
            val projections = arrayOf(MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATE_ADDED)
            // The column index is taken from the projection order, so it stays correct if the
            // projection array is reordered.
            val dateAddedColumn = projections.indexOf(MediaStore.Files.FileColumns.DATE_ADDED)
            val mediaCursor = resolver.query(
                getFilesUri(), projections,
                "(${MediaStore.Files.FileColumns._ID}=?)", arrayOf(id.toString()), null
            )
            try {
                mediaCursor?.apply {
                    while (this.moveToNext()) {
                        try {
                            dateAdded = this.getLong(dateAddedColumn)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                mediaCursor?.close()
            }
            return dateAdded
        }
    }

    fun getQueryFilter(): Set<String> {
        return recentSupportExtSet
    }

    /**
     * The leading dot of a hidden name is dropped before the lookup, so such a name is not read as
     * having the text after that dot as its extension; the result is always lower-cased with
     * Locale.US.
     */
    private fun getNormalizedExt(name: String) = if (name.indexOf('.') == 0) {
        FileUtils.getFileExtension(name.substring(1)).lowercase(Locale.US)
    } else {
        FileUtils.getFileExtension(name).lowercase(Locale.US)
    }

    /**
     * Returns only the text after the last separator, e.g. /storage/emulated/0/DCIM gives DCIM; a
     * path with no separator gives an empty string.
     */
    private fun getLastPathSegment(path: String): String {
        var folderName = ""
        if (path.contains(File.separator)) {
            folderName = path.substring(path.lastIndexOf(File.separator) + 1)
        }
        return folderName
    }

    /**
     * Case-insensitive substring match of the folder path against each target app's paths. The
     * break leaves only the inner loop, so when several apps match, the pkg of the last matching
     * app in targetApps is returned; with no match the result is empty.
     */
    private fun findAppPkg(path: String): String {
        var pkg = ""
        for (app in AppModule.targetApps) {
            for (p in app.paths) {
                if (path.contains(p, true)) {
                    pkg = app.pkg
                    break
                }
            }
        }
        return pkg
    }

    // Groups existing files into rows by folder or by the app owning the folder
    @Suppress("UNCHECKED_CAST")
    fun buildFolderRows(
        entityList: List<MsEntity>,
        filterType: FileCategory? = null
    ): List<RowInfo> {
        // Rows keep the order in which their first file appears in entityList, and each file is
        // appended to the first row it matches.
        val folderRowList = mutableListOf<RowInfo>()
        for (entity in entityList) {
            val entityFile = File(entity.data)
            if (entityFile.exists() && !entityFile.isDirectory) {
                val info = toBaseInfo(entity)
                var path: String = entityFile.parent
                var sameRow: RowInfo? = null
                val pkg = findAppPkg(path)
                // The cast holds because this method adds only FolderRowInfo rows.
                for (row in folderRowList as List<FolderRowInfo>) {
                    // An app row matches any later file from any folder of the same app. A plain
                    // folder row matches only on a case-insensitive path comparison, because app
                    // rows store an empty path.
                    if (!TextUtils.isEmpty(pkg) && row.pkg == pkg
                        || !TextUtils.isEmpty(path) && row.path.equals(path, true)
                    ) {
                        sameRow = row
                        break
                    }
                }
                if (sameRow == null) {
                    val displayName: String
                    // App rows are keyed by pkg alone, so path and display name are cleared; plain
                    // folder rows take the last path segment as their title.
                    if (TextUtils.isEmpty(pkg)) {
                        displayName = getLastPathSegment(path)
                    } else {
                        path = ""
                        displayName = ""
                    }
                    folderRowList.add(
                        FolderRowInfo(
                            path,
                            pkg,
                            if (filterType == null) info.category else FileCategory.UNDEFINE,
                            displayName,
                            mutableListOf(info)
                        )
                    )
                    continue
                }
                sameRow.files.add(info)
                continue
            }
            // Directories and paths missing from disk end up here and are only logged.
            L.logDebug(TAG, "扫描到目录：" + entityFile.path)
        }
        return folderRowList
    }

    /**
     * Flat mapping in which each row becomes one FolderNode whose children are one OtherNode per
     * file, in the row's file order.
     */
    fun convertDataToNode(rowInfo: List<RowInfo>): MutableList<BaseNode> {
        val nodeList = mutableListOf<BaseNode>()
        for (rowInfo in rowInfo) {
            val itemNodeList = mutableListOf<BaseNode>()
            // The node is created with the empty child list, which is filled by the loop below.
            val folderNode = FolderNode(itemNodeList, rowInfo)
            nodeList.add(folderNode)

            for (info in rowInfo.files) {
                itemNodeList.add(
                    OtherNode(
                        info
                    )
                )
            }
        }
        return nodeList
    }

    /**
     * Image and video rows are cut into grid lines of columnCount files each; other categories get
     * one node per file. columnCount must be at least 1.
     */
    fun groupIntoNodes(columnCount: Int, rowInfo: List<RowInfo>): MutableList<BaseNode> {
        val nodeList = mutableListOf<BaseNode>()
        for (info in rowInfo) {
            val itemNodeList = mutableListOf<BaseNode>()
            val folderNode = FolderNode(itemNodeList, info)
            nodeList.add(folderNode)
            val fileInfoList = info.files
            when (info.category) {
                FileCategory.IMG, FileCategory.VIDEO -> {
                    val folderSize = fileInfoList.size
                    // Ceiling division, e.g. 7 files with 3 columns gives 2 + 1 = 3 lines.
                    val lineCount =
                        folderSize / columnCount + if (folderSize % columnCount > 0) 1 else 0
                    for (li in 0 until lineCount) {
                        val start = li * columnCount
                        // The last line is clamped to the list end, so 7 files with 3 columns are
                        // sliced [0,3), [3,6), [6,7).
                        val end = (start + columnCount).let {
                            if (it > folderSize) {
                                folderSize
                            } else {
                                it
                            }
                        }
                        // subList returns views backed by info.files, not copies.
                        val itemNodeSubList = fileInfoList.subList(start, end)
                        itemNodeList.add(ImgVideoNode(itemNodeSubList))
                    }
                }

                else -> {
                    for (imgInfo in fileInfoList) {
                        itemNodeList.add(OtherNode(imgInfo))
                    }
                }
            }
        }
        return nodeList
    }

    /**
     * One OtherNode per file, with no grouping.
     */
    fun convertBaseDataToNode(fileInfoList: List<MsBaseInfo>): MutableList<BaseNode> {
        val nodeList = mutableListOf<BaseNode>()
        for (info in fileInfoList) {
            nodeList.add(OtherNode(info))
        }
        return nodeList
    }

    // Index 0: images, 1: videos, 2: audio
    private fun sumSizesByCategory(entityList: List<MsEntity>): List<Long> {
        // Each file's size is re-read from disk and stored back into the entity before summing.
        // Extensions are tested as image, then video, then audio, and only the first match counts;
        // other extensions add nothing.
        val resultList = longArrayOf(0L, 0L, 0L)
        for (entity in entityList) {
            // Missing files are skipped, and isFileExists also sends them to the media scanner.
            if (!isFileExists(entity.data)) continue
            val entityFile = File(entity.data)
            entity.size = entityFile.length()
            val mExt = entity.ext
            if (MsImageInfo.imageExtensions.contains(mExt)) {
                resultList[0] += entity.size
            } else if (MsVideoInfo.videoExtensions.contains(mExt)) {
                resultList[1] += entity.size
            } else if (MsAudioInfo.audioExtensions.contains(mExt)) {
                resultList[2] += entity.size
            }
        }
        return resultList.toList()
    }

    /**
     * Turns media-store rows into entities keyed by path, so a repeated path keeps only the last
     * row. The cursor is always closed in the finally block, and an exception on one row is logged
     * without stopping the loop.
     */
    private fun cursorToMapBySearch(
        sortOrder: String?,
        mDataColumn: Int,
        formatColumn: Int,
        idColumn: Int,
        sizeColumn: Int,
        modifiedColumn: Int,
        dateColumn: Int,
        startTime: Long,
        cursor: Cursor
    ): MutableMap<String, MsEntity> {
        val ignoredPathRegex = RegexModule.getIgnoredPathPattern()
        val ignoredFileRegex = RegexModule.getIgnoredFilePattern()
        // Files must match one of the media extensions; only folders are let through without a
        // match.
        val mediaRegex = RegexModule.getExtPattern(mediaExtSet)
        val allFiles = mutableMapOf<String, MsEntity>()
        var flitTime: Long = 0
        try {
            try {

                while (cursor.moveToNext()) {
                    try {
                        val path = cursor.getString(mDataColumn)
                        val format = cursor.getInt(formatColumn)
                        val currMaxMediaId = cursor.getLong(idColumn)

                        L.logDebug(
                            "now maxMediaId:$maxMediaId" +
                                    ", currMediaId:$currMaxMediaId" +
                                    ", file:" + path
                        )

                        val s = System.currentTimeMillis()
                        // MtpConstants.FORMAT_ASSOCIATION (0x3001) is the MTP format code of a folder
                        if (ignoredPathRegex.matcher(path).matches()
                            || ignoredFileRegex.matcher(path).matches()
                        ) {
                            // flitTime adds up the time spent filtering on each exit, for the
                            // timing logs below.
                            flitTime += System.currentTimeMillis() - s
                            continue
                        } else if (!mediaRegex.matcher(path).matches() && format != MtpConstants.FORMAT_ASSOCIATION
                        ) {
                            flitTime += System.currentTimeMillis() - s
                            continue
                        } else {
                            if (!isFileExists(path)) {
                                flitTime += System.currentTimeMillis() - s
                                continue
                            }
                        }
                        flitTime += System.currentTimeMillis() - s
                        cursorRowToEntity(
                            cursor, allFiles, format, path, currMaxMediaId, sizeColumn, modifiedColumn, dateColumn,
                            "save"
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } finally {
            cursor.close()
        }
        Log.d(TAG, "file db file flit time : $flitTime")
        Log.d(
            TAG,
            "file db convert time : " + (System.currentTimeMillis() - startTime) + ",all file size : " + allFiles.size
        )
        return allFiles
    }

    /**
     * Applies the same filter chain and map building as cursorToMapBySearch; only the debug
     * prefixes differ.
     */
    private fun cursorToEntityMap(
        mDataColumn: Int,
        formatColumn: Int,
        idColumn: Int,
        sizeColumn: Int,
        modifiedColumn: Int,
        dateColumn: Int,
        startTime: Long,
        cursor: Cursor
    ): MutableMap<String, MsEntity> {
        val ignoredPathRegex = RegexModule.getIgnoredPathPattern()
        val ignoredFileRegex = RegexModule.getIgnoredFilePattern()
        val mediaRegex = RegexModule.getExtPattern(mediaExtSet)
        val allFiles = mutableMapOf<String, MsEntity>()
        var flitTime: Long = 0
        try {
            try {
                while (cursor.moveToNext()) {
                    try {
                        val path = cursor.getString(mDataColumn)
                        val format = cursor.getInt(formatColumn)
                        val currMaxMediaId = cursor.getLong(idColumn)

                        L.logDebug(
                            "now2 maxMediaId:$maxMediaId" +
                                    ", currMediaId:$currMaxMediaId" +
                                    ", file:" + path
                        )

                        val s = System.currentTimeMillis()
                        // MtpConstants.FORMAT_ASSOCIATION (0x3001) is the MTP format code of a folder
                        if (ignoredPathRegex.matcher(path).matches()
                            || ignoredFileRegex.matcher(path).matches()
                        ) {
                            flitTime += System.currentTimeMillis() - s
                            continue
                        } else if (!mediaRegex.matcher(path).matches() && format != MtpConstants.FORMAT_ASSOCIATION
                        ) {
                            flitTime += System.currentTimeMillis() - s
                            continue
                        } else {
                            if (!isFileExists(path)) {
                                flitTime += System.currentTimeMillis() - s
                                continue
                            }
                        }
                        flitTime += System.currentTimeMillis() - s
                        cursorRowToEntity(
                            cursor, allFiles, format, path, currMaxMediaId, sizeColumn, modifiedColumn, dateColumn,
                            "save2"
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } finally {
            cursor.close()
        }
        Log.d(TAG, "file db file flit time : $flitTime")
        Log.d(
            TAG,
            "file db convert time : " + (System.currentTimeMillis() - startTime) + ",all file size : " + allFiles.size
        )
        return allFiles
    }

    /**
     * Builds one entity from the current cursor row and stores it under its path. It also raises
     * the shared maxMediaId, so the next incremental query starts from this row's id.
     */
    private fun cursorRowToEntity(
        cursor: Cursor,
        allFiles: MutableMap<String, MsEntity>,
        format: Int,
        path: String,
        currMaxMediaId: Long,
        sizeColumn: Int,
        modifiedColumn: Int,
        dateColumn: Int,
        savePrefix: String
    ) {
        try {
            // Folders are recorded with size 0 whatever the size column holds.
            val fileSize =
                if (format == MtpConstants.FORMAT_ASSOCIATION) 0L else cursor.getLong(
                    sizeColumn
                ) //返回当前游标所指向的行的第columnIndex列的值。
            val modifiedTime = cursor.getLong(modifiedColumn)
            val date = cursor.getLong(dateColumn)
            val displayName = FileUtils.getFileName(path)
            val ext = getNormalizedExt(displayName)
            // The FORMAT_ASSOCIATION format code, not the extension, decides that a row is a
            // folder.
            val tmpCategory = if (format == MtpConstants.FORMAT_ASSOCIATION) {
                FileCategory.FOLDER
            } else {
                TypesHelper.getFileCategory(ext)
            }
            val entity = MsEntity(
                currMaxMediaId,
                displayName,
                if (date - modifiedTime > 100) date else modifiedTime,
                path,
                fileSize,
                ext, tmpCategory
            )

            allFiles[path] = entity
            maxMediaId = max(maxMediaId, currMaxMediaId)

            L.logDebug("$savePrefix maxMediaId:$maxMediaId, currMediaId:$currMaxMediaId, file:$path")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The extension is recomputed from the display name rather than taken from the entity. The
     * category comes from that extension plus the entity's folder flag, and it picks the info type
     * created by newInstance.
     */
    private fun toBaseInfo(
        entity: MsEntity
    ): MsBaseInfo {
        val ext = getNormalizedExt(entity.displayName)

        val tmpCategory = TypesHelper.getFileCategory(ext, entity.category == FileCategory.FOLDER)
        val info = MsBaseInfo.newInstance(tmpCategory)
        info.mediaId = entity.mediaId
        info.size = entity.size
        info.dateModifiedInSeconds = entity.dateModifiedInSeconds
        info.data = entity.data
        info.displayName = entity.displayName
        info.ext = ext
        return info
    }

    /**
     * Volumes carry only path, name and the removable flag; size and date are left at their
     * defaults.
     */
    private fun buildVolumeInfo(file: File, removable: Boolean): MsBaseInfo {
        val info = MsVolumeInfo()
        info.isRemovable = removable
        info.data = file.path
        info.displayName = file.name
        return info
    }

    /**
     * Describes a live file-system entry. A folder gets a child count and size 0; a file gets its
     * extension, category and length.
     */
    private fun buildFileInfo(file: File, showHidden: Boolean): MsBaseInfo {
        val fileName = file.name
        val info: MsBaseInfo
        if (file.isDirectory) {
            val folderInfo = MsFolderInfo()
            info = folderInfo
            // list() returns null for an unreadable folder, which leaves the count at 0.
            // Dot-prefixed names are counted only when showHidden is true.
            val names = file.list()
            if (names != null) {
                for (name in names) {
                    if (!name.startsWith(".") || showHidden) {
                        folderInfo.childCount = folderInfo.childCount + 1
                    }
                }
            }
            info.size = 0L
        } else {
            val ext = getNormalizedExt(fileName)
            val category = TypesHelper.getFileCategory(ext, file.isDirectory)
            info = MsBaseInfo.newInstance(category)
            info.ext = ext
            info.size = FileUtils.getLength(file)
        }
        info.data = file.path
        info.displayName = fileName
        // File.lastModified gives milliseconds, so infos built here carry a millisecond value in
        // this field, as the folder infos of filterFolders do.
        info.dateModifiedInSeconds = file.lastModified()
        return info
    }

    /**
     * Case-insensitive name order using the default locale; lists of zero or one element are left
     * alone.
     */
    private fun sortByDisplayName(files: MutableList<MsBaseInfo>) {
        if (files.size > 1) {
            files.sortWith { o1, o2 ->
                o1.displayName
                    .lowercase(Locale.getDefault())
                    .compareTo(
                        o2.displayName
                            .lowercase(Locale.getDefault())
                    )
            }
        }
    }

    private fun sortBySize(files: MutableList<MsBaseInfo>) {
        if (files.size > 1) {
            // Comparing negated sizes gives largest first, e.g. sizes 10, 30, 20 become 30, 20,
            // 10.
            files.sortWith { o1, o2 -> (-o1.size).compareTo(-o2.size) }
        }
    }

    /**
     * Groups existing files into one TypeRowInfo per category, creating each row the first time
     * its category appears. Rows with files are then ordered by ascending file count, and the
     * files inside each row are sorted by name or size.
     */
    private fun getRowInfoGroupByType(
        moduleFilesMap: HashMap<FileCategory, TypeRowInfo>,
        startTime: Long,
        sortByName: Boolean,
        entityList: List<MsEntity>
    ): List<RowInfo> {
        for (item in entityList) {
            if (!isFileExists(item.data)) continue
            val file = File(item.data)
            item.size = file.length()
            val info = toBaseInfo(item)

            // The row key uses the stored extension of the entity, while info.ext is recomputed
            // from the display name.
            val type = TypesHelper.getFileCategory(item.ext)
            if (moduleFilesMap[type] == null) {
                val rowInfo = TypeRowInfo(
                    TypesHelper.getSameTypeExts(item.ext),
                    type,
                    app.getString(TypesHelper.getCategoryNameByExt(item.ext)),
                    mutableListOf()
                )
                moduleFilesMap[type] = rowInfo
            }
            (moduleFilesMap[type] as TypeRowInfo).files.add(info)
        }

        L.logDebug(TAG, "getRowInfoGroupByType :" + (System.currentTimeMillis() - startTime))

        val moduleFilesList = moduleFilesMap.values.filter { it.files.isNotEmpty() }.sortedWith(
            compareBy { it.files.size }
        )
        for (moduleFiles: RowInfo in moduleFilesList) {
            sortFiles(moduleFiles, sortByName)
        }

        return moduleFilesList
    }

    /**
     * The rows are prebuilt by the caller with their extension sets. Each file goes into the first
     * row whose set holds its extension, and files that match no row are dropped. Non-empty rows
     * are returned with the fewest files first, each sorted by name or size.
     */
    private fun getRowInfoGroupByExtMap(
        result: List<TypeRowInfo>,
        startTime: Long,
        sortByName: Boolean,
        entityList: List<MsEntity>
    ): List<RowInfo> {
        for (item in entityList) {
            if (!isFileExists(item.data)) continue
            val file = File(item.data)
            item.size = file.length()
            val info = toBaseInfo(item)

            for (row in result) {
                if (row.extSet.contains(info.ext)) {
                    row.files.add(info)
                    break
                }
            }
        }

        L.logDebug(TAG, "getRowInfoGroupByType :" + (System.currentTimeMillis() - startTime))

        val moduleFilesList = result.filter { it.files.isNotEmpty() }.sortedWith(
            compareBy { it.files.size }
        )
        for (moduleFiles: RowInfo in moduleFilesList) {
            sortFiles(moduleFiles, sortByName)
        }

        return moduleFilesList
    }

    /**
     * Splits files into day rows by comparing each file's date text with the previous file's, so
     * one row per day needs input ordered by date: days A, A, B, A give three rows.
     */
    private fun buildTypedRows(
        entityList: List<MsEntity>,
        filterType: FileCategory? = null
    ): List<RowInfo> {
        val folderRowList = mutableListOf<RowInfo>()
        var nowDate: String? = null
        for (entity in entityList) {
            if (!isFileExists(entity.data)) continue
            val entityFile = File(entity.data)
            entity.size = entityFile.length()
            val info = toBaseInfo(entity)
            // Stored dates are seconds, so they are multiplied by 1000 to get milliseconds for
            // formatting and for Date.
            val dateText = TimeUtil.formatDate(info.dateModifiedInSeconds * 1000)
            if (dateText == nowDate) {
                folderRowList.last().files.add(info)
            } else {
                val dateRow = TimeRowInfo(
                    Date(info.dateModifiedInSeconds * 1000),
                    filterType ?: info.category,
                    when (dateText) {
                        TimeUtil.formatDate(System.currentTimeMillis()) -> app.getString(R.string.filepage_txt_today)
                        TimeUtil.formatDate(System.currentTimeMillis() - 24 * 3600 * 1000) -> app.getString(
                            R.string.filepage_txt_yesterday
                        )
                        else -> dateText
                    },
                    mutableListOf(info)
                )
                folderRowList.add(dateRow)
                nowDate = dateText
            }
        }
        return folderRowList

    }

    /**
     * Chooses name order or size order for the files of one row.
     */
    private fun sortFiles(moduleFiles: RowInfo, sortByName: Boolean) {
        val filesList = moduleFiles.files
        if (sortByName) {
            sortByDisplayName(filesList)
        } else {
            sortBySize(filesList)
        }
    }

    /**
     * Looks up the media-store row whose DATA equals the exact given path and maps it through the
     * usual filter into a path-keyed map. The query runs on subscription.
     */
    fun queryFileMap(folderFilesPath: String?): Observable<MutableMap<String, MsEntity>> {
        val query = arrayOf(
            "format",
            MediaStore.Files.FileColumns.DATA,
            MediaStore.MediaColumns.SIZE,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Files.FileColumns._ID
        )
        // Column indices follow the projection order: format 0, data 1, size 2, modified 3, added
        // 4, id 5. The entity builders read columns by these indices.
        val formatCol = query.indexOf("format")
        val dataIdx = query.indexOf(MediaStore.Files.FileColumns.DATA)
        val sizeIdx = query.indexOf(MediaStore.MediaColumns.SIZE)
        val dateModifiedIdx = query.indexOf(MediaStore.MediaColumns.DATE_MODIFIED)
        val dateIdx = query.indexOf(MediaStore.MediaColumns.DATE_ADDED)
        val idField = query.indexOf(MediaStore.Files.FileColumns._ID)
        val startTime = System.currentTimeMillis()
        return Observable.create<Cursor> { emitter ->
            val cursor = resolver.query(
                filesUri,
                query,
                "(${MediaStore.Files.FileColumns.DATA} = ?)",
                arrayOf(folderFilesPath),
                null
            )
            // A null cursor completes the stream without emitting, so the map step never runs and
            // subscribers receive no map.
            if (cursor != null) {
                Log.d(TAG, "file2 db count：" + cursor.count)
                Log.d(TAG, "file2 db query time：" + (System.currentTimeMillis() - startTime))
                emitter.onNext(cursor)
            } else {
                Log.d(TAG, "file2 db cursor empty")
            }
            emitter.onComplete()
        }.map {
            cursorToEntityMap(
                dataIdx,
                formatCol,
                idField,
                sizeIdx,
                dateModifiedIdx,
                dateIdx,
                startTime,
                it
            )
        }
    }

    /**
     * Passing no sort order reads the whole files table; passing one reads only new rows, based on
     * maxMediaId as described in queryNewCursor. startTime is taken when the Observable is built,
     * so the timing logs include any delay before subscription.
     */
    fun queryNewFileMap(sortOrder: String? = null): Observable<MutableMap<String, MsEntity>> {
        val query = arrayOf(
            "format",
            MediaStore.Files.FileColumns.DATA,
            MediaStore.MediaColumns.SIZE,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Files.FileColumns._ID
        )
        val formatCol = query.indexOf("format")
        val dataIdx = query.indexOf(MediaStore.Files.FileColumns.DATA)
        val sizeIdx = query.indexOf(MediaStore.MediaColumns.SIZE)
        val dateModifiedIdx = query.indexOf(MediaStore.MediaColumns.DATE_MODIFIED)
        val dateIdx = query.indexOf(MediaStore.MediaColumns.DATE_ADDED)
        val idField = query.indexOf(MediaStore.Files.FileColumns._ID)
        val startTime = System.currentTimeMillis()
        L.logDebug("maxMediaId:$maxMediaId")
        return Observable.create<Cursor> { emitter ->
            queryNewCursor(sortOrder, query, startTime, emitter)
        }.map {
            cursorToMapBySearch(
                sortOrder,
                dataIdx,
                formatCol,
                idField,
                sizeIdx,
                dateModifiedIdx,
                dateIdx,
                startTime,
                it
            )
        }
    }

    /**
     * Emits at most one cursor and then completes. With a sort order, the selection _id >=
     * maxMediaId fetches rows from the last seen id up, e.g. maxMediaId 500 returns id 500 and
     * later. The comparison includes the last seen row, so that row is emitted again.
     */
    private fun queryNewCursor(
        sortOrder: String?,
        projection: Array<String>,
        startTime: Long,
        emitter: ObservableEmitter<Cursor>
    ) {
        if (sortOrder == null) {
            val cursor = resolver.query(filesUri, projection, null, null, sortOrder)
            if (cursor != null) {
                Log.d(TAG, "file db count：" + cursor.count)
                Log.d(TAG, "file db query time：" + (System.currentTimeMillis() - startTime))
                emitter.onNext(cursor)
            } else {
                Log.d(TAG, "file db cursor empty")
            }
        } else {
            var order: String = sortOrder
            // Before any row has been seen, only the first row under the sort order is fetched;
            // with _id DESC that is the newest file.
            if (maxMediaId == 0L) {
                L.logDebug("maxMediaId=0 get last only 1")
                order = "$sortOrder LIMIT 1"
            } else {
                L.logDebug("maxMediaId!=0 get all last")
            }
            val selection = "(${MediaStore.Files.FileColumns._ID} >= ?)"
            val selectionArgs = arrayOf(maxMediaId.toString())
            val cursor = if (maxMediaId == 0L && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // From Android 11 the media store refuses LIMIT in the sort order, so the limit
                // goes in the query arguments.
                resolver.query(filesUri, projection, Bundle().apply {
                    putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection)
                    putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs)
                    putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder)
                    putInt(ContentResolver.QUERY_ARG_LIMIT, 1)
                }, null)
            } else resolver.query(
                filesUri,
                projection,
                selection,
                selectionArgs,
                order
            )
            if (cursor != null) {
                Log.d(TAG, "file db count：" + cursor.count)
                Log.d(TAG, "file db query time：" + (System.currentTimeMillis() - startTime))
                emitter.onNext(cursor)
            } else {
                Log.d(TAG, "file db cursor empty")
            }
        }
        emitter.onComplete()
    }

    /**
     * Sorting by _id DESC means the first call yields the newest row and sets maxMediaId. Later
     * calls yield every row from that id up. The values keep cursor order because mutableMapOf
     * keeps insertion order.
     */
    fun getLastEntities(): Observable<List<MsEntity>> {
        return queryNewFileMap("_id DESC").map<List<MsEntity>> {
            ArrayList(it.values)
        }
    }

    /**
     * Sums sizes over every stored entity into the image, video and audio totals of
     * sumSizesByCategory. The DAO result is then turned into an Observable of that one list.
     */
    fun getMediaSizes(): Observable<List<Long>> {
        return KeepFileDb.getInstance().msDao().queryMediaIdsAll().map {
            sumSizesByCategory(it)
        }.flatMapObservable { Observable.just(it) }
    }

    /**
     * Lists storage volumes as root entries. Volumes whose root path does not exist are skipped,
     * and a null volume list completes without emitting. An exception stops the loop but keeps the
     * entries built so far.
     */
    fun getAllFiles(): Observable<List<MsBaseInfo>> {
        return Observable.create<List<StorageUtils.Volume>> { emitter ->
            val volumes = StorageUtils.getVolumes(app)
            if (volumes != null) {
                emitter.onNext(volumes)
            }
            emitter.onComplete()
        }.map {
            val result = mutableListOf<MsBaseInfo>()
            try {
                for (volume in it) {
                    val file = File(volume.getPath())
                    if (!file.exists()) {
                        L.logDebug(TAG, "getRootFolderFiles() file no found : " + file.name)
                        continue
                    }
                    result.add(buildVolumeInfo(file, volume.isRemovable()))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            result
        }
    }

    fun getFiles(folder: File, showHidden: Boolean): Observable<List<MsBaseInfo>> {
        // A path that is not a directory completes without emitting, so no list reaches
        // subscribers.
        return Observable.create<File> { emitter ->
            if (folder.isDirectory) {
                emitter.onNext(folder)
            }
            emitter.onComplete()
        }.map {
            val result = mutableListOf<MsBaseInfo>()
            try {
                // If listFiles returns null, assigning it to the non-null array type throws and
                // the catch returns the empty list.
                val fileList: Array<File> = it.listFiles()
                for (file in fileList) {
                    if (!file.exists()) {
                        L.logDebug(TAG, "getFolderFiles() file no found : " + file.name)
                    } else {
                        result.add(buildFileInfo(file, showHidden))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            result
        }
    }

    // Skips directories and files that do not exist
    fun toFileInfos(entityList: List<MsEntity>): List<RecentRowInfo> {
        // A file joins the previous row only when all three match: same non-empty app pkg or same
        // folder path, same date text, and same category. Otherwise a new row starts. Three files
        // from one folder on one day, with the third of a different category, give two rows.
        var nowDate: String? = null
        var nowType: FileCategory? = null
        val folderRowList = mutableListOf<RecentRowInfo>()
        for (entity in entityList) {
            val entityFile = File(entity.data)
            if (entityFile.exists() && !entityFile.isDirectory) {
                val info = toBaseInfo(entity)
                var path: String = entityFile.parent
                val dateText = TimeUtil.formatDate(info.dateModifiedInSeconds * 1000)
                // The first file finds no previous row, and the null comparisons make the
                // condition false, so it always starts a row.
                val lastFileRow = if (folderRowList.isEmpty()) null else folderRowList.last()
                val pkg = findAppPkg(path)
                if ((!TextUtils.isEmpty(pkg) && lastFileRow?.pkg == pkg ||
                            !TextUtils.isEmpty(path) && lastFileRow?.path.equals(
                        path,
                        true
                    )) && dateText == nowDate && nowType == info.category
                ) {
                    lastFileRow?.files?.add(info)
                } else {
                    nowType = info.category
                    val displayName: String
                    if (TextUtils.isEmpty(pkg)) {
                        displayName = getLastPathSegment(path)
                    } else {
                        path = ""
                        displayName = ""
                    }
                    folderRowList.add(
                        RecentRowInfo(
                            path,
                            pkg,
                            info.category,
                            displayName,
                            mutableListOf(info)
                        )
                    )
                    nowDate = dateText
                }
            } else {
                L.logDebug(TAG, "扫描到目录：${entityFile.path}")
            }
        }
        return folderRowList
    }

    /**
     * Fetches one page of stored entities with the given extensions and groups them into day rows.
     */
    fun queryByTimePage(
        extSet: Set<String>,
        page: Int
    ): Observable<List<RowInfo>> {
        val startTime = System.currentTimeMillis()
        return KeepFileDb.getInstance().msDao()
            .observeRawQuery(MsDao.buildExtPageQuery(extSet, page)).map {
                buildTypedRows(it)
            }.flatMapObservable { Observable.just(it) }
    }

    /**
     * Each key of extMap is a string resource id used as a row title. The row category comes from
     * the first extension of its set, so every set must be non-empty.
     */
    fun queryByExtensionMap(
        extMap: Map<Int, Set<String>>,
        sortByName: Boolean
    ): Observable<List<RowInfo>> {
        val startTime = System.currentTimeMillis()
        val result = mutableListOf<TypeRowInfo>()
        extMap.forEach {
            val key = it.value.first()
            val category = TypesHelper.getFileCategory(key)
            val title = app.getString(it.key)
            result.add(TypeRowInfo(it.value, category, title, mutableListOf()))
        }

        // The union of all sets drives the database query; getRowInfoGroupByExtMap then splits the
        // results back into the prebuilt rows.
        val extSet = mutableSetOf<String>()
        for (i in extMap) {
            for (ext in i.value) {
                extSet.add(ext)
            }
        }
        return KeepFileDb.getInstance().msDao().observeRawQuery(MsDao.buildExtQuery(extSet))
            .map {
                getRowInfoGroupByExtMap(result, startTime, sortByName, it)
            }.flatMapObservable { Observable.just(it) }
    }

    /**
     * The negation of sortInMemory goes to buildExtQuery, while sortRows reorders files inside
     * rows only when sortInMemory is true. Rows always come back with the most files first.
     */
    fun queryByFolder(
        extSet: Set<String>,
        sortInMemory: Boolean,
        sortByName: Boolean
    ): Observable<List<RowInfo>> {
        return KeepFileDb.getInstance().msDao()
            .observeRawQuery(MsDao.buildExtQuery(extSet, !sortInMemory)).map {
                sortRows(this@MediaStoreModule, sortInMemory, sortByName, it, null)
            }.flatMapObservable { Observable.just(it) }
    }

    /**
     * Day rows for everything under one path, all marked UNDEFINE instead of each file's category.
     */
    fun queryDownloadByTime(path: String): Observable<List<RowInfo>> {
        return KeepFileDb.getInstance().msDao()
            .observeRawQuery(MsDao.buildPathQuery(listOf(path), true)).map {
                buildTypedRows(it, FileCategory.UNDEFINE)
            }.flatMapObservable { Observable.just(it) }
    }

    fun queryDownloadByType(
        path: String,
        sortByName: Boolean
    ): Observable<List<RowInfo>> {
        val startTime = System.currentTimeMillis()
        // The category map is created once per call here and filled by getRowInfoGroupByType.
        val result = HashMap<FileCategory, TypeRowInfo>()
        return KeepFileDb.getInstance().msDao()
            .observeRawQuery(MsDao.buildPathQuery(listOf(path), true)).map {
                getRowInfoGroupByType(
                    result,
                    startTime,
                    sortByName,
                    it
                )
            }.flatMapObservable { Observable.just(it) }
    }

    /**
     * Same as queryByFolder but limited to one path, with every row marked UNDEFINE.
     */
    fun queryDownloadFolder(
        path: String,
        sortInMemory: Boolean,
        sortByName: Boolean
    ): Observable<List<RowInfo>> {
        return KeepFileDb.getInstance().msDao()
            .observeRawQuery(MsDao.buildPathQuery(listOf(path), !sortInMemory)).map {
                sortFolderRows(this@MediaStoreModule, sortInMemory, sortByName, it)
            }.flatMapObservable { Observable.just(it) }
    }

    // Keeps only folders that still exist
    private fun filterFolders(module: MediaStoreModule, entityList: List<MsEntity>): List<MsBaseInfo> {
        // Keeps only existing entries whose info is a folder. Each folder's stored seconds are
        // turned into milliseconds, its size is set to 0, and its non-dot children are counted; an
        // unreadable folder counts none.
        val fileList = mutableListOf<MsBaseInfo>()
        for (entity in entityList) {
            if (!isFileExists(entity.data)) continue
            val file = File(entity.data)
            entity.size = file.length()
            val info = module.toBaseInfo(entity)
            if (info is MsFolderInfo) {
                info.dateModifiedInSeconds = info.dateModifiedInSeconds * 1000
                for (name in File(entity.data).list() ?: emptyArray()) {
                    if (!name.startsWith(".")) {
                        info.childCount = info.childCount + 1
                    }
                }
                info.size = 0L
                fileList.add(info)
            }
        }

        return fileList
    }

    // Filter out files that do not exist
    private fun buildFolderNodesList(module: MediaStoreModule, entityList: List<MsEntity>): List<MsBaseInfo> {
        // Refreshes each existing file's size from disk and converts it to an info, keeping input
        // order.
        val fileList = mutableListOf<MsBaseInfo>()
        for (entity in entityList) {
            if (!isFileExists(entity.data)) continue
            val file = File(entity.data)
            entity.size = file.length()
            fileList.add(module.toBaseInfo(entity))
        }

        return fileList
    }

    /**
     * The page and limit values go straight to the query builder, with -1 as the default limit.
     * Results keep only folders that still exist.
     */
    fun searchFolders(
        name: String,
        page: Int,
        limit: Int = -1
    ): Observable<List<MsBaseInfo>> {
        return KeepFileDb.getInstance().msDao().observeRawQuery(
            MsDao.buildFolderSearchQuery(name, page, limit)
        ).map {
            filterFolders(this@MediaStoreModule, it)
        }.flatMapObservable { Observable.just(it) }
    }

    /**
     * Matching entities are grouped into day rows the same way buildTypedRows groups any list.
     */
    fun searchRowInfo(
        name: String,
        page: Int,
        limit: Int = -1
    ): Observable<List<RowInfo>> {
        return KeepFileDb.getInstance().msDao()
            .observeRawQuery(MsDao.buildSearchQuery(name, page, limit)).map {
                buildTypedRows(it)
            }.flatMapObservable { Observable.just(it) }
    }

    /**
     * Returns a flat list of existing matches with sizes refreshed from disk.
     */
    fun searchFiles(
        name: String,
        page: Int,
        limit: Int
    ): Observable<List<MsBaseInfo>> {
        return KeepFileDb.getInstance().msDao()
            .observeRawQuery(MsDao.buildSearchQuery(name, page, limit)).map {
                buildFolderNodesList(this@MediaStoreModule, it)
            }.flatMapObservable { Observable.just(it) }
    }

    /**
     * Entities under any of the given paths are grouped by day and category through buildTimeRows.
     */
    fun queryRows(pathList: List<String>): Observable<List<RowInfo>> {
        return KeepFileDb.getInstance().msDao().observeRawQuery(MsDao.buildPathQuery(pathList, true))
            .map {
                buildTimeRows(it)
            }.flatMapObservable { Observable.just(it) }
    }

    private fun sortFolderRows(
        module: MediaStoreModule,
        sortInMemory: Boolean,
        sortByName: Boolean,
        list: List<MsEntity>
    ): List<RowInfo> {
        return sortRows(module, sortInMemory, sortByName, list, FileCategory.UNDEFINE)
    }

    /**
     * Builds folder or app rows and orders them by descending file count, e.g. counts 2, 5, 1
     * become 5, 2, 1. The apply block works on the new sorted list, and sorts the files inside
     * each row only when sortInMemory is true.
     */
    private fun sortRows(
        module: MediaStoreModule,
        sortInMemory: Boolean,
        sortByName: Boolean,
        list: List<MsEntity>,
        filterType: FileCategory?
    ): List<RowInfo> {
        return module.buildFolderRows(list, filterType).sortedWith(
            compareBy { -(it).files.size })
            .apply {
                for (moduleFiles: RowInfo in this) {
                    if (sortInMemory) {
                        if (sortByName) sortByDisplayName(moduleFiles.files)
                        else sortBySize(moduleFiles.files)
                    }
                }
            }
    }

    /**
     * Like buildTypedRows, but a new row also starts when the category changes, and each row keeps
     * its files' own category. Today's image, image, video, image give three rows.
     */
    private fun buildTimeRows(entityList: List<MsEntity>): List<RowInfo> {
        val folderRowList = mutableListOf<RowInfo>()
        var nowDate: String? = null
        var nowType: FileCategory? = null
        for (entity in entityList) {
            if (!isFileExists(entity.data)) continue
            val entityFile = File(entity.data)
            entity.size = entityFile.length()
            val info = toBaseInfo(entity)
            val dateText = TimeUtil.formatDate(info.dateModifiedInSeconds * 1000)
            if (dateText == nowDate && nowType == info.category) {
                folderRowList.last().files.add(info)
            } else {
                nowType = info.category
                nowDate = dateText
                val dateRow = TimeRowInfo(
                    Date(info.dateModifiedInSeconds * 1000),
                    info.category,
                    when (dateText) {
                        TimeUtil.formatDate(System.currentTimeMillis()) -> app.getString(R.string.filepage_txt_today)
                        TimeUtil.formatDate(System.currentTimeMillis() - 24 * 3600 * 1000) -> app.getString(
                            R.string.filepage_txt_yesterday
                        )
                        else -> dateText
                    },
                    mutableListOf(info)
                )
                folderRowList.add(dateRow)
            }
        }
        return folderRowList
    }
}
