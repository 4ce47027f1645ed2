/*
 * Finds the files that configured apps leave in shared storage and sorts them into per-type lists
 * for cleaning. A JSON asset is loaded on first use into the shared configMap, which maps each
 * package name to numbered type keys and their path lists. scanDirectories looks up a path's keys,
 * expands any <regex> segments through expandPathPattern, and walks each resulting directory. Each
 * non-hidden, non-empty file is added to a type bucket and its size to that bucket's running
 * total. Command callbacks then mark or remove entries, so the scan must fill the buckets and
 * totals before those callbacks can act on them.
 */
package com.cylerix.android.keepclean.special.arrange

import android.text.TextUtils
import android.util.ArrayMap
import com.cylerix.android.keepclean.bean.Media
import com.cylerix.android.keepclean.constants.AppSpecialClean
import com.cylerix.android.keepclean.constants.Constants
import com.cylerix.android.keepclean.data.model.AggregationGarbage
import com.cylerix.android.keepclean.receiver.AppInstallReceiver
import com.cylerix.android.keepclean.special.collection.AppSpecialCollectManager
import com.cylerix.android.keepclean.special.command.AppSpecialCollectNewFileCommand
import com.cylerix.android.keepclean.special.command.AppSpecialFileCalculateCommand
import com.cylerix.android.keepclean.util.CleanUnitUtil
import com.cylerix.android.keepclean.util.CleanUtils
import com.cylerix.android.keepclean.util.saf.FileLevel
import com.syvitia.libs.base.utils.GsonUtils
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.ObjectUtils
import com.pelrivik.android.keepfile.ui.filerecovery.util.ShareUtil
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Locale
import java.util.Stack
import java.util.regex.Pattern
import kotlin.jvm.JvmStatic

class AppSpecialArrangeScanHelper {
    
    companion object {
        init {
            val qqPdDataPath = Constants.SD_PATH + "/tencent/MobileQQ/pddata"
            val qqAndroidDataPdDataPath = Constants.SD_PATH + "/Android/data/com.tencent.mobileqq/Tencent/MobileQQ/pddata"
        }

        /**
         * Maps package name to type key to path list, filled from the asset on the first lookup;
         * it stays null if loading fails, so each later lookup tries the asset again.
         */
        var configMap: ArrayMap<String, ArrayMap<String, List<String>>>? = null

        /**
         * Turns a path holding <regex> segments into the existing directories it names; each regex
         * segment is matched only against directory names, never files.
         */
        @JvmStatic
        fun expandPathPattern(regexPath: String): List<File>? {
            if (TextUtils.isEmpty(regexPath)) return null
            val patterns = ArrayList<String>()
            // Splits the path into alternating literal text and <...> segments, and the first
            // entry is always the literal text before the first match, possibly empty. Example:
            // "/sdcard/app/<\d+>/cache" gives ["/sdcard/app/", "<\d+>", "/cache"].
            val matcher = Pattern.compile("<[^<]*>").matcher(regexPath)
            var start = 0
            while (matcher.find()) {
                patterns.add(regexPath.substring(start, matcher.start()))
                patterns.add(matcher.group())
                start = matcher.end()
            }
            patterns.add(regexPath.substring(start))
            // With no <...> segment, the path comes back unchanged as one File, whether or not it
            // exists.
            if (patterns.size == 1) {
                return listOf(File(regexPath))
            }
            if (patterns[0].startsWith("<")) {
                return null
            }
            
            var result = ArrayList<String>()
            var tmpResult = ArrayList<String>()
            var isFirstPath = true
            for (pattern in patterns) {
                if (pattern.startsWith("<")) {
                    val tmpPattern = pattern.replace("[<>]".toRegex(), "")
                    // A pattern containing a slash may span several levels, so non-matching
                    // directories are searched further; otherwise only direct children are tried.
                    val dirPattern = tmpPattern.contains("/")
                    val regexPattern = Regex(tmpPattern)
                    // the level restarts at 0 for each result path
                    for (resultTemp in result) {
                        var pathLevel = 0
                        val startPath = FileLevel.androidDataDir
                        val fileLevel = FileLevel(resultTemp, pathLevel)
                        val fileStack = Stack<FileLevel>()
                        if (fileLevel.isDirectory()) {
                            val children = fileLevel.listChildren()
                            if (children.isNullOrEmpty()) continue
                            for (child in children) {
                                fileStack.push(child)
                            }
                        }
                        // Each candidate is matched by its path with this prefix's length cut off.
                        // With the prefix "/sdcard/app/", the child "/sdcard/app/123" is tested as
                        // "123", and the whole of that name must match \d+.
                        val prefixLength = resultTemp.length
                        while (fileStack.size > 0) {
                            val subFileLevel = fileStack.pop()
                            pathLevel = subFileLevel.level
                            // Only directories are candidates, and a directory that matches is
                            // kept and not searched further.
                            if (fileLevel.exists() && subFileLevel.isDirectory()) {
                                val pahtName = subFileLevel.getPath().substring(prefixLength)
                                if (regexPattern.matches(pahtName)) {
                                    tmpResult.add(subFileLevel.getPath())
                                }
                                else {
                                    val children = subFileLevel.listChildren()
                                    // Descent stops once the child level would reach 4, which
                                    // bounds the search for slash-containing patterns.
                                    if (!children.isNullOrEmpty() && dirPattern && pathLevel + 1 < 4) {
                                        for (child in children) {
                                            fileStack.push(child)
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The matches replace the working set. If none matched, the set becomes empty
                    // and stays empty, because later literals are appended only to entries that
                    // already exist.
                    result.clear()
                    result.addAll(tmpResult)
                    tmpResult.clear()
                }
                else {
                    // The first literal seeds the working set, and each later literal is appended
                    // to every path found so far, e.g. "/sdcard/app/123" plus "/cache".
                    if (result.size == 0 && isFirstPath) {
                        result.add(pattern)
                        isFirstPath = false
                        continue
                    }
                    for (s in result) {
                        tmpResult.add(s + pattern)
                    }
                    result.clear()
                    result.addAll(tmpResult)
                    tmpResult.clear()
                }
            }
            val ret = ArrayList<File>()
            for (p in result) {
                ret.add(File(p))
            }
            return ret
        }

        /**
         * Reads the whole asset into memory and parses it with Gson; any exception is only logged
         * and leaves configMap as it was.
         */
        private fun loadConfigFromAssets(jsonFileName: String) {
            try {
                L.logDebug("getLocalGarbageConfig start")

                val inputStream = BaseApp.getInstance().application.assets.open(jsonFileName)
                val stringBuffer = ByteArrayOutputStream()
                inputStream.use {
                    val buffer = ByteArray(4096)
                    var count = inputStream.read(buffer)
                    while (count != -1) {
                        stringBuffer.write(buffer, 0, count)
                        count = inputStream.read(buffer)
                    }
                }
                val json = stringBuffer.toString()
                val aggregationGarbage =
                    GsonUtils.getGson().fromJson(json, AggregationGarbage::class.java)
                configMap = aggregationGarbage.library
            } catch (e: Exception) {
                L.logDebug("getLocalGarbageConfig err = ${e.message}")
            }
        }
        
        /**
         * Collects the configured paths for a package, either for one type key or for all keys
         * when type is null; a null or unknown package gives an empty list.
         */
        fun getPathsForApp(pkgName: String?, type: String?): List<String> {
            if (pkgName == null) return ArrayList()
            if (configMap == null) {
                loadConfigFromAssets("app_sp_cache_config.json")
            }
            val paths = ArrayList<String>()
            val tempList = ArrayList<String>()
            
            configMap?.let { map ->
                val appPaths = map[pkgName]
                if (appPaths != null) {
                    if (type != null) {
                        appPaths[type]?.let { tempList.addAll(it) }
                    } else {
                        for (key in appPaths.keys) {
                            appPaths[key]?.let { tempList.addAll(it) }
                        }
                    }
                }
            }
            if (ObjectUtils.isNotEmpty(tempList)) {
                for (path in tempList) {
                    // A path that does not exist as written and lacks the storage root is treated
                    // as relative to that root, e.g. "/tencent/x" becomes SD_PATH + "/tencent/x";
                    // every other path is kept as it is.
                    if (!File(path).exists()) {
                        if (!path.startsWith(Constants.SD_PATH)) {
                            paths.add(Constants.SD_PATH + path)
                            continue
                        }
                    }
                    paths.add(path)
                }
            }
            return paths
        }
    }

    /**
     * These are running byte totals for each type bucket: addMediaFile adds to them and
     * removeMedia subtracts from them.
     */
    var type1Size: Long = 0
    var type2Size: Long = 0
    var type4Size: Long = 0
    var type3Size: Long = 0
    
    val type1Medias = ArrayList<Media>()
    val type2Medias = ArrayList<Media>()
    val type4Medias = ArrayList<Media>()
    val type3Medias = ArrayList<Media>()

    /**
     * Holds lowercased absolute directory paths that scanDirectory skips, together with everything
     * under them.
     */
    val keepPaths = HashSet<String>()
    
    /**
     * 当前扫描的总大小
     */
    val totalSize: Long
        get() = type1Size + type2Size + type4Size + type3Size

    /**
     * Scans every configured path of the app with no type filter and tags the found files with the
     * app's display name.
     */
    fun scanSpecialApp(app: AppSpecialClean) {
        val pkgName = app.pkgName
        val appName = AppInstallReceiver.getAppName(pkgName)

        // 统一文件扫描逻辑
        scanDirectories(app.paths, pkgName, appName)
    }

    /**
     * Finds the type keys whose path lists contain this exact string, compared both as given and
     * with the storage root removed. Config entries are compared as raw text, so a <regex> path
     * must match its entry character for character.
     */
    fun getMatchingKeys(pkgName: String?, path: String): List<String> {
        if (pkgName == null) return ArrayList()
        var relative: String? = null
        if(path.startsWith(Constants.SD_PATH)){
            // Only paths under the storage root get a relative form; otherwise relative stays null
            // and the second check never matches.
            relative = path.replace(Constants.SD_PATH, "")
        }

        if (configMap == null) {
            loadConfigFromAssets("app_sp_cache_config.json")
        }

        val resultKeys = ArrayList<String>()
        configMap?.let { map ->
            val typeMap = map[pkgName] ?: return@let

            for (key in typeMap.keys) {
                val pathList = typeMap[key] ?: continue
                // 匹配逻辑：全路径匹配 或者 相对路径匹配
                
                // 1. 全路径匹配
                if (pathList.contains(path)) {
                    resultKeys.add(key)
                    continue
                }
                
                // 2. 相对路径匹配
                if (pathList.contains(relative)) {
                    resultKeys.add(key)
                    continue
                }
            }
        }
        return resultKeys
    }

    /**
     * 扫描指定目录
     * @param dirs 路径列表
     * @param pkgName 包名
     * @param appName 应用名
     * @param types 允许扫描的文件类型列表，传null表示全部扫描
     */
    fun scanDirectories(dirs: Array<String>?, pkgName: String?, appName: String?, types: IntArray? = null) {
        if (dirs == null || dirs.isEmpty()) return
        // An OutOfMemoryError anywhere in the loop ends the whole scan quietly, and whatever was
        // collected before it is kept.
        try {
            for (dir in dirs) {
                if (dir == null) continue
                
                // 3. Judge file type
                val keys = getMatchingKeys(pkgName, dir)
                val targetTypes = ArrayList<Int>()
                
                if (keys.isNotEmpty()) {
                    if (types == null) {
                        for (keyStr in keys) {
                            // Keys are parsed as integer type codes, so each config key has to be
                            // numeric text.
                            val typeCode = keyStr.toInt()
                            targetTypes.add(typeCode)
                        }
                    } else {
                        for (keyStr in keys) {
                            val typeCode = keyStr.toInt()
                            // With a filter, only codes that are both configured for the path and
                            // requested are kept; e.g. keys ["1","3"] with types [3,4] leave [3].
                            if (types.contains(typeCode)) {
                                targetTypes.add(typeCode)
                            }
                        }
                    }
                } else {
                    // A path with no configured key gets type code 5.
                    targetTypes.add(5)
                }

                // 4. If file type are not in the keepList, skip
                if (targetTypes.size == 0) continue

                // 5. If path is a regex, expand it
                val sources = expandPathPattern(dir) ?: continue
                
                for (source in sources) {
                    if (source.exists()) {
                        val scanDir = source.absoluteFile
                        scanDirectory(scanDir, pkgName, appName, targetTypes.toIntArray())
                    }
                }
            }
        } catch (e: OutOfMemoryError) {
        }
    }

    /**
     * Applies a calculation command. A flagged single media leaves its bucket. A non-empty list is
     * removed from its bucket, unless the command type is 3, in which case its entries are only
     * unchecked and stay.
     */
    fun onCalculateCommand(calculateCommand: AppSpecialFileCalculateCommand) {
        val media = calculateCommand.media
        if (media != null && calculateCommand.flag) {
            // 单个
            removeMedia(media, media.type)
        }
        val medias = calculateCommand.mediaList
        if (medias != null) {
            if (!CleanUnitUtil.isListEmpty(medias) && 3 != calculateCommand.type) {
                removeMediaList(medias)
            }
            if (!CleanUnitUtil.isListEmpty(medias) && 3 == calculateCommand.type) {
                setListChecked(medias, false)
            }
        }
    }

    /**
     * Newly collected files are first marked checked and then dropped from the buckets, so the
     * totals stop counting them.
     */
    fun onNewFileCollected(collectNewFileCommand: AppSpecialCollectNewFileCommand) {
        val list = collectNewFileCommand.collectList
        if (list == null || list.isEmpty()) return
        setListChecked(list, true)
    }

    /**
     * Returns the live bucket for types 1 to 4, so a caller's changes affect this helper's state;
     * any other type gets a fresh empty list that is not kept.
     */
    fun getMediaList(type: Int): ArrayList<Media> {
        var mediaList = ArrayList<Media>()
        when (type) {
            1 -> mediaList = type1Medias
            2 -> mediaList = type2Medias
            3 -> mediaList = type3Medias
            4 -> mediaList = type4Medias
        }
        return mediaList
    }

    /**
     * 移除单个文件
     * @param media 要移除的文件
     * @param type 文件类型
     */
    private fun removeMedia(media: Media, type: Int) {
        // Subtracts the media's size from the total for the given type and removes it from that
        // bucket using Media equality; types outside 1 to 4 are ignored.
        when (type) {
            1 -> {
                type1Size -= media.size
                type1Medias.remove(media)
            }
            2 -> {
                type2Size -= media.size
                type2Medias.remove(media)
            }
            3 -> {
                type3Size -= media.size
                type3Medias.remove(media)
            }
            4 -> {
                type4Size -= media.size
                type4Medias.remove(media)
            }
        }
    }

    /**
     * The stored type comes from ShareUtil, not from the configured key. Files already held by the
     * collect manager are skipped, and so are types missing from allowedTypes. Only types 1 to 4
     * are stored, and any Throwable drops the file.
     */
    private fun addMediaFile(file: File, length: Long, packageName: String?, appName: String?, allowedTypes: IntArray?) {
        try {
            val type = ShareUtil.getShareType(file)
            
            
            val media = Media(file.path, file.name, file.lastModified(), length, type).apply {
                checked = AppSpecialCollectManager.getInstance().containsMedia(this)
            }
            // The package name and the app name are kept in the album and artist fields.
            media.album = packageName
            media.artist = appName
            if (media.checked) return
            
            if (allowedTypes != null && !allowedTypes.contains(type)) {
                L.logDebug("扫描文件类型:${allowedTypes.contentToString()} 不包含 $type, 跳过添加")
                return
            }
            
            when (type) {
                1 -> {
                    type1Medias.add(media)
                    type1Size += length
                }
                2 -> {
                    type2Medias.add(media)
                    type2Size += length
                }
                3 -> {
                    type3Medias.add(media)
                    type3Size += length
                }
                4 -> {
                    type4Medias.add(media)
                    type4Size += length
                }
            }
        } catch (ignored: Throwable) {
        }
    }

    private fun setListChecked(list: List<Media>, check: Boolean) {
        // The first item's type is used for the whole list, so callers must pass a non-empty list
        // of a single type.
        val type = list[0].type
        for (m in list) {
            setMediaChecked(m, type, check)
        }
        if (check) {
            removeMediaList(list)
        }
    }

    private fun setMediaChecked(media: Media, type: Int, check: Boolean) {
        val mediaList = getMediaList(type)
        for (m in mediaList) {
            // An entry matches when its path equals the given media's path or the given media's
            // title.
            if (m.path == media.path || m.path == media.title) {
                m.checked = check
            }
        }
    }

    private fun removeMediaList(list: List<Media>) {
        val type = list[0].type
        for (m in list) {
            removeMedia(m, type)
        }
    }

    /**
     * Walks the tree depth-first with an explicit stack. It skips kept paths, names starting with
     * a dot, and files whose length from CleanUtils is zero or less.
     */
    private fun scanDirectory(externalAppData: File, pkgName: String?, appName: String?, allowedTypes: IntArray?) {
        val directorys = Stack<File>()
        directorys.add(externalAppData)
        while (directorys.size > 0) {
            val fileTmp = directorys.pop()
            // The check lowercases the path with the default locale, so keepPaths entries must be
            // stored lowercased in the same way.
            if(keepPaths.contains(fileTmp.absolutePath.lowercase(Locale.getDefault()))) {
                L.logInfo("scanDir", "keep filterUserless" + fileTmp.absoluteFile);
                continue
            }
            if (!fileTmp.exists()) continue
            val files = fileTmp.listFiles() ?: continue
            if (files.isEmpty()) continue
            for (file in files) {
                if (CleanUnitUtil.hasPrefix(file.name, ".")) {
                    continue
                }
                if (file.isDirectory) {
                    directorys.push(file)
                    continue
                }
                val fileLength = CleanUtils.getInstance().getFileLength(file)
                if (fileLength <= 0) continue
                addMediaFile(file, fileLength, pkgName, appName, allowedTypes)
            }
        }
    }
}
