/*
 * Describes one image folder: its name, folder path, cover thumbnail path and files.
 */
package com.cylerix.android.keepclean.data.intentmodel

import java.io.File

class ImageCleanGallery {

    var thumbnailPath: String? = null
    var name: String? = null
    var folderPath: String? = null
    val files: ArrayList<File> = ArrayList()
}
