/*
 * Builds fixed directory paths under Constants.externalStoragePath, computed once when the
 * companion object is first used. The trash and speed folders sit under KeepFiles, while the
 * camera, DCIM and backup paths hang directly off the storage root.
 */
package com.cylerix.android.keepclean.constants

import com.pelrivik.android.base.common.Constants

class FileConstants {

    companion object {
        private var keepFilesPath = Constants.externalStoragePath + "/KeepFiles"
        var TRASH_PATH = "$keepFilesPath/Trash"
        private val speedPath = "$keepFilesPath/speed/"
        var MaxCount = 7

        // 相机
        val dcimPath = Constants.externalStoragePath + "/DCIM"
        val cameraPath = Constants.externalStoragePath + "/DCIM/Camera"

        val backupPath = Constants.externalStoragePath + "/backup"
    }
}
