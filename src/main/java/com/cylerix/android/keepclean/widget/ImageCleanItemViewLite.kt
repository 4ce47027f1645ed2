/*
 * Builds one row of up to four square image thumbnails, newest first, for a single cleaning
 * category. The mode given at construction picks the source: galleryData for mode 6, the paths in
 * sortedData for modes 2 and 4, or filedata for any other value. refreshContent clears the row
 * container and rebuilds it. It runs once from init and can be called again after the public lists
 * change. When the chosen source is empty, the whole view is set to GONE. When it holds more than
 * four items, the fourth tile carries a "+N" count of the rest.
 */
package com.cylerix.android.keepclean.widget

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.cylerix.android.keepclean.data.intentmodel.ImageCleanGallery
import com.cylerix.android.keepclean.util.CleanUtils
import com.cylerix.android.keepfile.R
import com.pelrivik.android.base.RxBaseActivity
import com.pelrivik.android.base.utils.DeviceUtils
import com.pelrivik.android.base.utils.GlideUtils
import com.pelrivik.android.base.utils.StorageUtil
import com.pelrivik.android.keepfile.widget.NiceImageView
import kotlinx.android.synthetic.main.view_item_image_clean_lite.view.*
import java.io.File

/**
 * Uses the activity as the FrameLayout context. The caller's filedata list is not kept: init
 * copies its elements into the property of the same name.
 */
class ImageCleanItemViewLite(activity: RxBaseActivity, var mode: Int, filedata: java.util.ArrayList<java.io.File>) :
    FrameLayout(activity) {

    var activity: RxBaseActivity? = null

    var filedata: java.util.ArrayList<java.io.File> = java.util.ArrayList()

    /**
     * This list is empty at construction, so in mode 6 the view starts hidden until the list is
     * filled and refreshContent runs again.
     */
    var galleryData: java.util.ArrayList<com.cylerix.android.keepclean.data.intentmodel.ImageCleanGallery> =
        java.util.ArrayList<com.cylerix.android.keepclean.data.intentmodel.ImageCleanGallery>()

    /**
     * Modes 2 and 4 flatten every path list in this map into a single row, so the row follows the
     * map's unspecified iteration order.
     */
    var sortedData: java.util.HashMap<String, java.util.ArrayList<String>> =
        java.util.HashMap<String, java.util.ArrayList<String>>()


    companion object {
        // Puts newer files first. A larger lastModified sorts earlier, and ties return 0, so they
        // keep their order under the stable sort. A file that does not exist reports 0 and so
        // sorts last.
        private fun compareFilesByTime(file1: File, file2: File): Int {
            return if (file1.lastModified() > file2.lastModified()) {
                -1
            } else if (file1.lastModified() < file2.lastModified()) {
                1
            } else {
                0
            }
        }

        private fun compareGalleriesByTime(
            file1: ImageCleanGallery,
            file2: ImageCleanGallery
        ): Int {
            // Galleries are ranked by the modification time of their thumbnail file, not of the
            // files they group.
            val f1 = File(file1.thumbnailPath)
            val f2 = File(file2.thumbnailPath)

            return if (f1.lastModified() > f2.lastModified()) {
                -1
            } else if (f1.lastModified() < f2.lastModified()) {
                1
            } else {
                0
            }
        }
    }

    init {
        // Inflation must come first, because refreshContent reaches vgContainer through the
        // inflated layout.
        inflate(context, R.layout.view_item_image_clean_lite, this)
        this.activity = activity
        this.mode = mode
        this.filedata.addAll(filedata)
        this.refreshContent()
        this.initViews()
    }

    fun initViews() {
    }

    public fun refreshContent() {
        // Sorting runs on every refresh, so items added to filedata or galleryData later are also
        // placed newest first.
        filedata.sortWith(kotlin.Comparator { t1, t2 -> compareFilesByTime(t1, t2) })
        galleryData.sortWith(kotlin.Comparator { t1, t2 -> compareGalleriesByTime(t1, t2) })

        var outerWidth = DeviceUtils.getScreenWidth(context)
        // Example: on a 1080 px wide screen where dpToPx(82f) gives 246 px, each tile is (1080 -
        // 246) / 4 = 208 px square. Integer division drops any remainder.
        val itemWidth = (outerWidth - dpToPx(82.0f)) / 4

        var totalSize: Long = 0

        // Clearing first keeps repeated refreshes from stacking rows. Resetting to VISIBLE lets a
        // view that an earlier empty refresh hid appear again.
        vgContainer.removeAllViews()
        visibility = VISIBLE
        when (mode) {
            6 -> {
                galleryData.forEach {
                    totalSize += CleanUtils.getInstance().totalSize(it.files)
                }

                var totalNum = 0

                galleryData.forEach {
                    // totalNum counts files across all galleries, so the "+N" label shows files
                    // beyond four, not galleries. Example: five galleries holding 20 files in
                    // total make the fourth tile read "+16".
                    totalNum += it.files.size
                }

                StorageUtil.formatStorageSize(totalSize)
                if (galleryData.size == 0) {
                    visibility = GONE
                } else {
                    for ((index, it) in galleryData.withIndex()) {
                        if (index < 4) {
                            // The fourth tile becomes the overlay only when there are more than
                            // four items. With exactly four items it is a plain thumbnail.
                            if (index == 3 && galleryData.size != 4) {
                                var view =
                                    View.inflate(context, R.layout.view_item_image_clean_lastpic, null)

                                val iv = view.findViewById<NiceImageView>(R.id.ivPic)
                                val tvNum = view.findViewById<TextView>(R.id.tvTotalNum)
                                GlideUtils.loadImage(it.thumbnailPath, iv)
                                tvNum.text = "+" + (totalNum - 4)
                                val layoutParams = ViewGroup.LayoutParams(itemWidth, itemWidth)
                                vgContainer.addView(view, layoutParams)
                            } else {
                                var iv = NiceImageView(context)
                                iv.setCornerRadius(8)
                                val layoutParams = ViewGroup.LayoutParams(itemWidth, itemWidth)
                                GlideUtils.loadImage(it.thumbnailPath, iv)
                                vgContainer.addView(iv, layoutParams)
                            }

                            // A 14dp spacer follows tiles 0 to 2 but not tile 3, so a full row is
                            // four tiles and three gaps. With fewer items, a trailing spacer
                            // remains after the last tile.
                            if (index != 3) {
                                val iv = View(context);
                                val layoutParams = ViewGroup.LayoutParams(dpToPx(14.0f), 6)
                                vgContainer.addView(iv, layoutParams)
                            }
                        }
                    }
                }
            }
            2, 4 -> {
                // Paths are rebuilt into File objects and not sorted, so tile order follows the
                // HashMap's iteration.
                val newList = ArrayList<File>()
                sortedData.iterator().forEach {
                    it.value.forEach {
                        newList.add(File(it))
                    }
                }
                newList.forEach {
                    totalSize += CleanUtils.getInstance().getFileLength(it)
                }

                StorageUtil.formatStorageSize(totalSize)
                if (newList.size == 0) {
                    visibility = GONE
                } else {
                    for ((index, it) in newList.withIndex()) {
                        if (index < 4) {
                            if (index == 3 && newList.size != 4) {
                                var view =
                                    View.inflate(context, R.layout.view_item_image_clean_lastpic, null)

                                val iv = view.findViewById<NiceImageView>(R.id.ivPic)
                                val tvNum = view.findViewById<TextView>(R.id.tvTotalNum)
                                GlideUtils.loadImage(it.absolutePath, iv)
                                // Example: 10 paths give tiles for the first four, with "+6" on
                                // the fourth.
                                tvNum.text = "+" + (newList.size - 4)
                                val layoutParams = ViewGroup.LayoutParams(itemWidth, itemWidth)
                                vgContainer.addView(view, layoutParams)
                            } else {
                                var iv = NiceImageView(context)
                                iv.setCornerRadius(8)
                                val layoutParams = ViewGroup.LayoutParams(itemWidth, itemWidth)
                                GlideUtils.loadImage(it.absolutePath, iv)
                                vgContainer.addView(iv, layoutParams)
                            }

                            if (index != 3) {
                                val iv = View(context);
                                val layoutParams = ViewGroup.LayoutParams(dpToPx(14.0f), 6)
                                vgContainer.addView(iv, layoutParams)
                            }
                        }
                    }
                }
            }
            else -> {
                filedata.forEach {
                    totalSize += CleanUtils.getInstance().getFileLength(it)
                }

                StorageUtil.formatStorageSize(totalSize)
                if (filedata.size == 0) {
                    visibility = GONE
                } else {
                    for ((index, it) in filedata.withIndex()) {
                        if (index < 4) {
                            if (index == 3 && filedata.size != 4) {
                                var view =
                                    View.inflate(context, R.layout.view_item_image_clean_lastpic, null)

                                val iv = view.findViewById<NiceImageView>(R.id.ivPic)
                                val tvNum = view.findViewById<TextView>(R.id.tvTotalNum)
                                GlideUtils.loadImage(it.absolutePath, iv)
                                tvNum.text = "+" + (filedata.size - 4)
                                val layoutParams = ViewGroup.LayoutParams(itemWidth, itemWidth)
                                vgContainer.addView(view, layoutParams)
                            } else {
                                var iv = NiceImageView(context)
                                iv.setCornerRadius(8)
                                val layoutParams = ViewGroup.LayoutParams(itemWidth, itemWidth)
                                GlideUtils.loadImage(it.absolutePath, iv)
                                vgContainer.addView(iv, layoutParams)
                            }

                            if (index != 3) {
                                val iv = View(context);
                                val layoutParams = ViewGroup.LayoutParams(dpToPx(14.0f), 6)
                                vgContainer.addView(iv, layoutParams)
                            }
                        }
                    }
                }
            }
        }
    }
}
