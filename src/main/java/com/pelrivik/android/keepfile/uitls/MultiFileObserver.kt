/*
 * Watches a directory tree by giving each directory a SingleFileObserver, which forwards events
 * with full paths to the synchronized onEvent. startWatching lists the directories on a background
 * thread and then starts the child observers on the UI thread; the root is covered by its own
 * child, not by the outer observer. onEvent keeps the child list in step with created, moved-in
 * and deleted directories, has MediaStoreModule rescan the folders of changed files and reports
 * paths through the callbacks.
 */
package com.pelrivik.android.keepfile.uitls

import android.os.FileObserver

import bolts.Task

import com.syvitia.common.MLog
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.keepfile.module.MediaStoreModule
import com.pelrivik.android.keepfile.module.db.KeepFileDb

import java.io.File
import java.util.Stack

/**
 * 递归监听文件夹改动
 */
class MultiFileObserver @JvmOverloads constructor(private val rootPath: String,
                                                  private val mask: Int = defaultMask): FileObserver(rootPath, mask) {

    /**
     * Holds paths seen in OPEN and not yet closed; a CLOSE_WRITE counts as a new or changed file
     * only when its path is here.
     */
    private val openedPaths = HashSet<String>()
    /**
     * Depth-first walk with an explicit stack, starting at rootPath: each popped directory gets an
     * observer and its subdirectories are pushed. A directory whose listFiles returns null still
     * gets an observer but adds no children.
     */
    private fun scanDirectories() = run {
        observers = ArrayList()
        val stack = Stack<String>()
        stack.push(rootPath)
        while (!stack.isEmpty()) {
            val parent = stack.pop()
            observers.add(SingleFileObserver(parent, mask))
            val files = File(parent).listFiles() ?: continue
             files.forEach {
                if (it.isDirectory && it.name != "." && it.name != "..") {
                    stack.push(it.absolutePath)
                }
            }
        }
    }

    /**
     * Synchronized so that event handling and stopWatching never interleave over openedPaths and
     * observers.
     */
    @Synchronized
    override fun onEvent(event: Int, path: String?) {
        when (event) {
            FileObserver.CLOSE_WRITE -> {
                MLog.info("RecursiveFileObserver", "CLOSE: $path")
                // Example: OPEN then CLOSE_WRITE for /sdcard/a/b.txt rescans /sdcard/a and reports
                // the path, while a CLOSE_WRITE with no earlier OPEN is ignored.
                if (path != null && openedPaths.contains(path)) {
                    openedPaths.remove(path)
                    val file = File(path)
                    MediaStoreModule.scanPaths(file.parent)
                    addCallback?.invoke(path)
                }
            }
            FileObserver.CLOSE_NOWRITE -> {
                MLog.info("RecursiveFileObserver", "CLOSE_NOWRITE: $path")
                if (path != null && openedPaths.contains(path)) {
                    openedPaths.remove(path)
                }
            }
            FileObserver.OPEN -> {
                MLog.info("RecursiveFileObserver", "OPEN: $path")
                if (path != null) {
                    openedPaths.add(path)
                }
            }
            FileObserver.MOVED_TO -> {
                MLog.info("RecursiveFileObserver", "MOVE: $path")
                if (path != null) {
                    val file = File(path)
                    // A directory that is moved or created here gets its own observer at once, but
                    // its existing subdirectories are not scanned.
                    if (file.isDirectory) {
                        val dir = file.absolutePath
                        val addObserver = SingleFileObserver(dir, mask)
                        observers.add(addObserver)
                        addObserver.startWatching()
                    } else {
                        MediaStoreModule.scanPaths(file.parent)
                        addCallback?.invoke(path)
                    }
                }
            }
            FileObserver.MOVED_FROM -> {
                MLog.info("RecursiveFileObserver", "MOVE FROM: $path")
                if (path != null) {
                    // Only logs the media id of a stored record for this path; nothing else
                    // changes.
                    val files = KeepFileDb.getInstance().msDao().queryByPath(path)
                    if (files.size > 0) {
                        MLog.info("RecursiveFileObserver", "MOVE FROM: $path, id:" + files[0].mediaId)
                    }
                }
            }
            FileObserver.CREATE -> {
                MLog.info("RecursiveFileObserver", "CREATE: $path")
                if (path != null) {
                    val file = File(path)
                    if (file.isDirectory) {
                        val dir = file.absolutePath
                        val addObserver = SingleFileObserver(dir, mask)
                        observers.add(addObserver)
                        addObserver.startWatching()
                    } else {
                        MediaStoreModule.scanPaths(file.parent)
                        addCallback?.invoke(path)
                    }
                }
            }
            FileObserver.DELETE -> {
                MLog.info("RecursiveFileObserver", "DELETE: $path")
                if (path != null) {
                    // Stops and drops the observer of the deleted directory; the break leaves the
                    // loop right after the removal, before the iterator sees the changed list.
                    for (observer in observers) {
                        if (observer.path == path) {
                            observer.stopWatching()
                            observers.remove(observer)
                            break
                        }
                    }
                    val file = File(path)
                    MediaStoreModule.scanPaths(file.parent)
                }
                // Runs for every DELETE event, outside the null check.
                deleteCallback?.invoke(path.toString())
            }
        }
    }

    var addCallback: ((path: String)->Unit)? = null

    var deleteCallback: ((path: String)->Unit)? = null

    private var observers: ArrayList<SingleFileObserver> = ArrayList()
    /**
     * The scan runs in the background with a bolts Task, and startChildObservers runs on the UI
     * thread only after the list is built.
     */
    override fun startWatching() = run {
        Task.callInBackground({
            scanDirectories()
        }).continueWith({ task ->
            startChildObservers(task)
        }, Task.UI_THREAD_EXECUTOR)
        Unit
    }

    private fun startChildObservers(task: Task<Unit>?) {
        val size = observers.size
        for (i in 0 until size) {
            observers[i].startWatching()
        }
    }

    /**
     * Stops every child and empties the list, so a later startWatching builds the list again from
     * a fresh scan.
     */
    @Synchronized
    override fun stopWatching() {
        L.logInfo("MultiFileObserver: stopwatching")
        val size = observers.size
        for (i in 0 until size) {
            observers[i].stopWatching()
        }
        observers.clear()
    }

    /**
     * Joins each child name to its directory, so b.txt under /sdcard/a becomes /sdcard/a/b.txt. A
     * null name stands for the watched directory itself.
     */
    inner class SingleFileObserver(val path: String,
                                   mask: Int) : FileObserver(path, mask) {
        override fun onEvent(event: Int, path: String?) {
            if (path != null) {
                val newPath = "${this.path}/$path"
                this@MultiFileObserver.onEvent(event, newPath)
            } else {
                this@MultiFileObserver.onEvent(event, this.path)
            }
        }

        override fun stopWatching() {
            L.logInfo("FileObserver: stopwatching")
            super.stopWatching()
        }
    }

    companion object {
        private var defaultMask = (FileObserver.CLOSE_WRITE or FileObserver.CLOSE_NOWRITE
                or FileObserver.OPEN or FileObserver.MOVED_FROM or FileObserver.MOVED_TO
                or FileObserver.CREATE or FileObserver.DELETE)
    }

}
