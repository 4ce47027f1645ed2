/*
 * Grid row for a chosen image, typed 1 for the image layout.
 */
package com.pelrivik.android.keepfile.ui.setting

data class ImageItem(val filePath: String, override val itemType: Int = 1) : UploadItem()
