/*
 * Builds absolute directory paths under the external storage root. They cover the app's own
 * KeepFiles folders and the gallery recycle-bin folders of several device makers. All values are
 * computed once, when the companion object is first used.
 */
package com.pelrivik.android.keepfile.ui.filerecovery.constants

import android.os.Environment

class PathConstants {
    companion object {
        /**
         * The root is read once at companion initialisation, so every path below keeps that value
         * for the process lifetime.
         */
        private final val storageRootDir : String = "${Environment.getExternalStorageDirectory().getPath()}"
        /**
         * KeepFiles 根目录
         */
        final val keepFilesDir  = "$storageRootDir/KeepFiles/"

        /**
         * 音频目录
         */
        final val audioDir  = "$keepFilesDir/audio/"

        /**
         * Android Data 目录
         */
        final val androidDataDir  = "$storageRootDir/Android/data/"

        /**
         * MIUI 目录
         */
        final val miuiDir  = "$storageRootDir/MIUI/"


        /**
         * 缩略图目录
         */
        final val trashThumbDir  = "$keepFilesDir.trash_thumb/"

        /**
         * MIUI album trash dir
         */
        final val miuiCloudTrashDir = "$storageRootDir/MIUI/Gallery/cloud/.trashBin/"

        /**
         * A hidden trash folder inside another gallery app's Android/data directory.
         */
        final val samsungTrashDir : String = "$storageRootDir/Android/data/com.sec.android.gallery3d/files/.Trash/"

        /**
         * A hidden folder under Pictures, hidden by its leading dot.
         */
        final val gallery2Dir : String = "$storageRootDir/Pictures/.Gallery2/"

        /**
         * colorOS
         */
        final val colorOsRecycleDir = "$storageRootDir/.ColorOSGalleryRecycler/"


        /**
         * vivo
         */
        final val vivoRecycleDir = "$storageRootDir/.vivoRecycleBin/"

        /**
         * oneplus
         */
        final val oneplusRecycleDir = "$storageRootDir/Android/data/com.oneplus.gallery/files/recyclebin/"

        /**
         * gallery camera recycle dir
         */
        final val galleryCameraTrashDir = "$storageRootDir/.GalleryRecycled/DCIM/Camera/"

        /**
         * meizu
         */
        final val meizuTrashDir = "$storageRootDir/Android/data/.MeizuGalleryTrashBin/"
    }
}
