/*
 * A FrameLayout that inflates one of two recovery layouts, chosen by type, then fills the image
 * views inside cly_container with the given files, one per child, in order. The constructor stores
 * its arguments, inflates the layout and calls loadThumbnails, which needs the inflated container.
 */
package com.pelrivik.android.keepfile.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import com.cylerix.android.keepfile.R
import com.pelrivik.android.base.utils.GlideUtils
import kotlinx.android.synthetic.main.layout_main_file_recovery.view.*
import java.io.File

class FileRecoveryLiteView: FrameLayout {

    private val layoutType: Int
    private val activity: Activity
    private val fileData: ArrayList<File>

    constructor(activity: Activity, filedata: ArrayList<File>, type: Int): super(activity) {
        this.activity = activity
        this.fileData = filedata
        layoutType = type
        // Type 1 selects the main layout; any other value selects the clean layout.
        if (type == 1) {
            inflate(context, R.layout.layout_main_file_recovery, this)
        } else {
            inflate(context, R.layout.layout_clean_file_recovery, this)
        }
        loadThumbnails()
    }

    @SuppressLint("CheckResult")
    private fun loadThumbnails() {
        // Loads as many thumbnails as the smaller of file count and child count. For example, 5
        // files and 3 children load 3; 2 files and 3 children fill the first 2 and leave the third
        // as the layout set it.
        val dataSize = fileData?.size ?: 0
        val imgSize = cly_container.childCount
        if (dataSize > imgSize) {
            for (i in 0 until imgSize) {
                val child = cly_container.getChildAt(i)
                // Every child visited must be a NiceImageView, or the cast throws.
                val image = child as NiceImageView
                image.visibility = View.VISIBLE
                GlideUtils.loadRandomPlaceholder(context, fileData!![i].path, image)
            }
        } else {
            for (i in 0 until dataSize) {
                val child = cly_container.getChildAt(i)
                val image = child as NiceImageView
                image.visibility = View.VISIBLE
                GlideUtils.loadRandomPlaceholder(context, fileData!![i].path, image)
            }
        }
    }
}
