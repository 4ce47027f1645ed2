/*
 * Wraps one storage entry, backed by either a java.io.File or a SafFile, together with a depth
 * level, and sends path, existence, directory, listing and deletion calls to whichever backing is
 * set. The string constructor chooses the backing: a plain File below Android R or without a
 * persisted permission, otherwise a SafFile addressed by a path relative to the storage root.
 * Every constructor records the new instance in the shared levelCache, so a later instance for the
 * same key replaces the earlier one. listChildren builds each child at level + 1, and each child
 * is cached as well. deleteAndGetSize removes the entry and returns the bytes it counted.
 */
package com.cylerix.android.keepclean.util.saf

import android.os.Build
import com.pelrivik.android.base.BaseApp
import java.io.File
import java.util.Stack

class FileLevel {
    /**
     * Each constructor sets exactly one of file or safFile, and every method checks safFile first.
     */
    private var file: File? = null
    private var safFile: SafFile? = null
    var level: Int = 0
        private set

    constructor(path: String, level: Int) {
        val application = BaseApp.getInstance().application
        val storageRoot = SafUtils.storageRoot
        // Paths outside the storage root are taken as relative to it
        var isRelative = false
        // A path not starting with the root gets the root prepended by plain concatenation with no
        // separator added, so with root R, "Download/a" becomes R + "Download/a".
        if (!path.startsWith(storageRoot)) {
            isRelative = true
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || !SafUtils.hasPersistedPermission(application)) {
            if (!isRelative) {
                file = File(path)
            } else {
                file = File(SafUtils.storageRoot + path)
            }
        } else if (!isRelative) {
            // The root prefix is stripped because the SafFile is given a root-relative path.
            safFile = SafFile(application, path.replace(storageRoot, ""))
        } else {
            safFile = SafFile(application, path)
        }
        this.level = level
        // The cache key is always in full form, root included, whichever form the caller passed.
        if (isRelative) {
            levelCache[SafUtils.storageRoot + path] = this
        } else {
            levelCache[path] = this
        }
    }

    constructor(file: File, level: Int) {
        this.file = file
        this.level = level
        levelCache[file.absolutePath] = this
    }

    constructor(file: SafFile, level: Int) {
        safFile = file
        this.level = level
        levelCache[file.path] = this
    }

    /**
     * The SAF branch measures the total size before deleting. The File branch counts only the
     * lengths of regular files, and an exception stops the walk and returns whatever size had been
     * summed so far.
     */
    fun deleteAndGetSize(): Long {
        safFile?.apply {
            val size = getTotalSize()
            delete()
            return size
        }
        var size = 0L
        file?.apply {
            try {
                if (isDirectory) {
                    // Deletion is iterative and post-order, so a deep tree cannot overflow the
                    // call stack.
                    val stack = Stack<File>()
                    val expanded = HashSet<File>()
                    stack.push(this)
                    while (true) {
                        if (stack.isEmpty()) {
                            break
                        }
                        val current = stack.pop()
                        if (!current.exists()) {
                            continue
                        }
                        if (current.isDirectory) {
                            val children = current.listFiles()
                            // A directory is expanded only once: for D holding a and b, pop D and
                            // push D, a, b; delete b and a; pop D again, add() returns false, and
                            // D is deleted. A directory whose children could not be deleted is
                            // still attempted rather than looping forever.
                            if (children.isNullOrEmpty() || !expanded.add(current)) {
                                current.delete()
                            } else {
                                // Revisit the directory once its children are gone
                                stack.push(current)
                                for (child in children) {
                                    stack.push(child)
                                }
                            }
                        } else {
                            size += current.length()
                            current.delete()
                        }
                    }
                } else {
                    size += length()
                    delete()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return size
    }

    fun getPath(): String {
        safFile?.apply {
            // Returns the empty string when there is no backing or no path.
            return path ?: ""
        }
        file?.apply {
            return absolutePath ?: ""
        }
        return ""
    }

    fun isDirectory(): Boolean {
        safFile?.apply {
            return this.isDirectory()
        }
        file?.apply {
            return isDirectory
        }
        return false
    }

    fun exists(): Boolean {
        safFile?.apply {
            return this.exists()
        }
        file?.apply {
            return exists()
        }
        return false
    }

    /**
     * Returns null only when neither backing is set; an unreadable File directory yields an empty
     * list.
     */
    fun listChildren(): List<FileLevel>? {
        safFile?.apply {
            val children = getChildren()
            val lists = ArrayList<FileLevel>()
            for (child in children) {
                lists.add(FileLevel(child, this@FileLevel.level + 1))
            }
            return lists
        }
        file?.apply {
            val children: Array<File>? = listFiles()
            val lists = ArrayList<FileLevel>()
            if (children != null) {
                for (child in children) {
                    lists.add(FileLevel(child, this@FileLevel.level + 1))
                }
            }
            return lists
        }
        return null
    }


    companion object {
        @JvmField
        val androidDataDir = "${SafUtils.storageRoot}Android/data"
        @JvmField
        val levelCache = HashMap<String, FileLevel>()
    }
}
