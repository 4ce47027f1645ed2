/*
 * Builds one summary card for an image-cleaning category: a title, the combined size of its files,
 * and a row of up to four thumbnail previews, the fourth showing how many more items remain. Each
 * constructor loads one of three data sources (a flat file list, path groups for modes 2 and 4, or
 * galleries for mode 6). It then inflates the card layout and calls refreshView and
 * setupClickListener in that order, since both look up views from the inflated layout.
 * removeDeletedFiles and restoreFile edit the held data and rebuild the card through refreshView.
 * A tap hands the data to a list screen through IntentModel, starts it for a result, then notifies
 * clickCallback.
 */
package com.cylerix.android.keepclean.widget

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.cylerix.android.keepclean.data.intentmodel.ImageCleanFileData
import com.cylerix.android.keepclean.data.intentmodel.ImageCleanGallery
import com.cylerix.android.keepclean.data.intentmodel.IntentModel
import com.cylerix.android.keepclean.ui.imageclean.GalleryListActivity
import com.cylerix.android.keepclean.ui.imageclean.ImageListActivity
import com.cylerix.android.keepclean.ui.imageclean.ImageListSortedActivity
import com.cylerix.android.keepclean.util.CleanUtils
import com.cylerix.android.keepfile.R
import com.pelrivik.android.base.RxBaseActivity
import com.pelrivik.android.base.utils.DeviceUtils
import com.pelrivik.android.base.utils.GlideUtils
import com.pelrivik.android.base.utils.StorageUtil
import java.io.File
import java.util.Locale

class ImageCleanItemView : FrameLayout {

    /**
     * Flat file list used by every mode except 2, 4 and 6; refreshView keeps it sorted newest
     * first.
     */
    var filedata: ArrayList<File> = arrayListOf()
    /**
     * Galleries shown in mode 6; each gallery gets one thumbnail tile, while all of its files
     * count toward the size and the overflow number.
     */
    var galleryData: ArrayList<ImageCleanGallery> = arrayListOf()
    /**
     * Path groups used by modes 2 and 4; refreshView flattens all groups into one list, so the
     * group keys never reach the card.
     */
    var sortedData = hashMapOf<String, ArrayList<String>>()
    var activity: RxBaseActivity? = null
    /**
     * Values 0 to 6 pick the title resource, which data set is summarised and which screen a tap
     * opens; other values leave the title unset.
     */
    var mode = 0
    /**
     * Called with this view after a tap has requested the next screen; the default does nothing.
     */
    var clickCallback: (ImageCleanItemView) -> Unit = { }

    constructor(
        activity: RxBaseActivity,
        mode: Int,
        filedata: ArrayList<File>
    ) : super(activity) {
        this.activity = activity
        this.mode = mode

        // Entries are copied into this view's own list, so removing items from it later does not
        // alter the caller's list.
        this.filedata.addAll(filedata)

        // The layout must be attached before refreshView and setupClickListener, which both fetch
        // child views by id.
        FrameLayout.inflate(
            context,
            R.layout.view_item_image_clean,
            this
        )
        refreshView()
        setupClickListener()
    }

    constructor(
        activity: RxBaseActivity,
        mode: Int,
        sortedData: HashMap<String, ArrayList<String>>
    ) : super(activity) {
        this.activity = activity
        this.mode = mode

        // Only modes 2 and 4 read sortedData; with any other mode the card summarises the
        // still-empty filedata and hides itself.
        this.sortedData.putAll(sortedData)

        FrameLayout.inflate(
            context,
            R.layout.view_item_image_clean,
            this
        )
        refreshView()
        setupClickListener()
    }

    constructor(activity: RxBaseActivity, galleryData: ArrayList<ImageCleanGallery>) : super(
        activity
    ) {
        this.activity = activity
        // Gallery cards are fixed to mode 6, the only mode that reads galleryData.
        this.mode = 6
        this.galleryData.addAll(galleryData)

        FrameLayout.inflate(
            context,
            R.layout.view_item_image_clean,
            this
        )
        refreshView()
        setupClickListener()
    }

    /**
     * Rebuilds the card from the current data each time it is called: it sorts, sets the title and
     * size text, then refills the thumbnail row, hiding the whole card when the chosen data set is
     * empty.
     */
    fun refreshView() {
        // Newest first: a file modified at 200 compares as -1 against one modified at 100, so it
        // lands ahead. Equal times keep their relative order because sortWith is stable.
        filedata.sortWith(Comparator { o1, o2 ->
            if (o1!!.lastModified() > o2!!.lastModified()) {
                -1
            } else if (o1.lastModified() < o2.lastModified()) {
                1
            } else {
                0
            }
        })
        // Galleries are ordered the same way, by the modification time of each thumbnail file
        // rather than of the files inside the gallery.
        galleryData.sortWith(Comparator { o1, o2 ->
            if (File(o1.thumbnailPath).lastModified() > File(o2.thumbnailPath).lastModified()) {
                -1
            } else if (File(o1.thumbnailPath).lastModified() < File(o2.thumbnailPath).lastModified()) {
                1
            } else {
                0
            }
        })

        // Four tiles share the screen width minus the dpToPx(76f) margin. For a 1080 px screen and
        // a 228 px margin, each tile is (1080 - 228) / 4 = 213 px square.
        val itemSize = (DeviceUtils.getScreenWidth(context) - dpToPx(76f)) / 4
        // Clearing first keeps repeated refreshes from stacking new tiles after the old ones.
        findViewById<LinearLayout>(R.id.vgContainer).removeAllViews()
        when (mode) {
            0 -> {
                findViewById<TextView>(R.id.tvName).text =
                    context.getString(R.string.Picturecleaning_Screenshotpicture)
            }
            1 -> {
                findViewById<TextView>(R.id.tvName).text =
                    context.getString(R.string.Picturecleaning_Bigpicture)
            }
            2 -> {
                findViewById<TextView>(R.id.tvName).text =
                    context.getString(R.string.Picturecleaning_Similarpictures)
            }
            3 -> {
                findViewById<TextView>(R.id.tvName).text =
                    context.getString(R.string.PictureCleanup_BlurPicture)
            }
            4 -> {
                findViewById<TextView>(R.id.tvName).text =
                    context.getString(R.string.Picturecleaning_Samepictures)
            }
            5 -> {
                findViewById<TextView>(R.id.tvName).text =
                    context.getString(R.string.PictureCleanup_Thumbnail)
            }
            6 -> {
                findViewById<TextView>(R.id.tvName).text =
                    context.getString(R.string.PictureCleanup_Gallery)
            }
        }

        // Mode 6 sums sizes and counts over the files inside every gallery, but draws one tile per
        // gallery.
        if (mode == 6) {
            var length: Long = 0
            for (g in galleryData) {
                length += CleanUtils.getInstance().totalSize(g.files)
            }
            var totalNum = 0
            for (g in galleryData) {
                totalNum += g.files.size
            }
            // Locale.ENGLISH fixes the decimal point in the one-decimal size text regardless of
            // device language.
            val size = StorageUtil.convertStorageSize(length)
            findViewById<TextView>(R.id.tvSize).text =
                String.format(Locale.ENGLISH, "%.1f", size.value) + size.unit
            if (galleryData.size == 0) {
                visibility = View.GONE
            } else {
                // Only the first four galleries get tiles. With more than four, the fourth uses
                // the overlay layout and shows totalNum - 4, so five galleries holding 30 files in
                // all display 26+. With exactly four, the fourth tile is a plain image.
                for ((index, g) in galleryData.withIndex()) {
                    if (index < 4) {
                        // 缩略图
                        if (index == 3) {
                            if (galleryData.size == 4) {
                                val ivDefault = ImageView(context)
                                val lp = ViewGroup.LayoutParams(itemSize, itemSize)
                                GlideUtils.loadImage(g.thumbnailPath, ivDefault)
                                findViewById<LinearLayout>(R.id.vgContainer).addView(ivDefault, lp)
                            } else {
                                val view = View.inflate(
                                    context,
                                    R.layout.view_item_image_clean_lastpic,
                                    null
                                )
                                val ivPic = view.findViewById<ImageView>(R.id.ivPic)
                                val tvTotalNum = view.findViewById<TextView>(R.id.tvTotalNum)
                                GlideUtils.loadImage(g.thumbnailPath, ivPic)
                                tvTotalNum.text = (totalNum - 4).toString() + "+"
                                val lp = ViewGroup.LayoutParams(itemSize, itemSize)
                                findViewById<LinearLayout>(R.id.vgContainer).addView(view, lp)
                            }
                        } else {
                            val ivDefault = ImageView(context)
                            val lp = ViewGroup.LayoutParams(itemSize, itemSize)
                            GlideUtils.loadImage(g.thumbnailPath, ivDefault)
                            findViewById<LinearLayout>(R.id.vgContainer).addView(ivDefault, lp)
                        }

                        // 填充空间
                        if (index != 3) {
                            // Gaps follow indexes 0 to 2 only, so four tiles get three gaps; with
                            // two items the row ends tile, gap, tile, gap.
                            val space = View(context)
                            val dp6 = ViewGroup.LayoutParams(dpToPx(6f), 6)
                            findViewById<LinearLayout>(R.id.vgContainer).addView(space, dp6)
                        }
                    }
                }
            }
        } else if (mode != 4 && mode != 2) {
            // Every mode other than 2, 4 and 6 sums the byte length of each file in filedata.
            var length: Long = 0
            for (file in filedata) {
                length += CleanUtils.getInstance().getFileLength(file)
            }
            val size = StorageUtil.convertStorageSize(length)
            findViewById<TextView>(R.id.tvSize).text =
                String.format(Locale.ENGLISH, "%.1f", size.value) + size.unit
            if (filedata.size == 0) {
                visibility = View.GONE
            } else {
                // Setting visibility here lets a card hidden by an earlier empty refresh reappear
                // once restoreFile adds a file.
                visibility = View.VISIBLE
                for ((index, file) in filedata.withIndex()) {
                    if (index < 4) {
                        // 缩略图
                        if (index == 3) {
                            if (filedata.size == 4) {
                                val ivDefault = ImageView(context)
                                val lp = ViewGroup.LayoutParams(itemSize, itemSize)
                                GlideUtils.loadImage(file.absolutePath, ivDefault)
                                findViewById<LinearLayout>(R.id.vgContainer).addView(ivDefault, lp)
                            } else {
                                val view = View.inflate(
                                    context,
                                    R.layout.view_item_image_clean_lastpic,
                                    null
                                )
                                val ivPic = view.findViewById<ImageView>(R.id.ivPic)
                                val tvTotalNum = view.findViewById<TextView>(R.id.tvTotalNum)
                                GlideUtils.loadImage(file.absolutePath, ivPic)
                                // The overflow counts files beyond the four tiles, so with 10
                                // files the fourth tile reads 6+.
                                tvTotalNum.text = (filedata.size - 4).toString() + "+"
                                val lp = ViewGroup.LayoutParams(itemSize, itemSize)
                                findViewById<LinearLayout>(R.id.vgContainer).addView(view, lp)
                            }
                        } else {
                            val ivDefault = ImageView(context)
                            val lp = ViewGroup.LayoutParams(itemSize, itemSize)
                            GlideUtils.loadImage(file.absolutePath, ivDefault)
                            findViewById<LinearLayout>(R.id.vgContainer).addView(ivDefault, lp)
                        }

                        // 填充空间
                        if (index != 3) {
                            val space = View(context)
                            val dp6 = ViewGroup.LayoutParams(dpToPx(6f), 6)
                            findViewById<LinearLayout>(R.id.vgContainer).addView(space, dp6)
                        }
                    }
                }
            }
        } else {
            // Modes 2 and 4 flatten every path group into one list. These paths are not sorted by
            // time, so the tiles follow HashMap iteration order over the groups.
            val files = arrayListOf<File>()
            for ((_, value) in sortedData.entries) {
                for (path in value) {
                    files.add(File(path))
                }
            }

            var length: Long = 0
            for (file in files) {
                length += CleanUtils.getInstance().getFileLength(file)
            }
            val size = StorageUtil.convertStorageSize(length)
            findViewById<TextView>(R.id.tvSize).text =
                String.format(Locale.ENGLISH, "%.1f", size.value) + size.unit
            if (files.size == 0) {
                visibility = View.GONE
            } else {
                for ((index, file) in files.withIndex()) {
                    if (index < 4) {
                        // 缩略图
                        if (index == 3) {
                            if (files.size == 4) {
                                val ivDefault = ImageView(context)
                                val lp = ViewGroup.LayoutParams(itemSize, itemSize)
                                GlideUtils.loadImage(file.absolutePath, ivDefault)
                                findViewById<LinearLayout>(R.id.vgContainer).addView(ivDefault, lp)
                            } else {
                                val view = View.inflate(
                                    context,
                                    R.layout.view_item_image_clean_lastpic,
                                    null
                                )
                                val ivPic = view.findViewById<ImageView>(R.id.ivPic)
                                val tvTotalNum = view.findViewById<TextView>(R.id.tvTotalNum)
                                GlideUtils.loadImage(file.absolutePath, ivPic)
                                // The overflow counts all paths across the groups, not the groups
                                // themselves: three groups of three paths give 9 - 4 = 5+.
                                tvTotalNum.text = (files.size - 4).toString() + "+"
                                val lp = ViewGroup.LayoutParams(itemSize, itemSize)
                                findViewById<LinearLayout>(R.id.vgContainer).addView(view, lp)
                            }
                        } else {
                            val ivDefault = ImageView(context)
                            val lp = ViewGroup.LayoutParams(itemSize, itemSize)
                            GlideUtils.loadImage(file.absolutePath, ivDefault)
                            findViewById<LinearLayout>(R.id.vgContainer).addView(ivDefault, lp)
                        }

                        // 填充空间
                        if (index != 3) {
                            val space = View(context)
                            val dp6 = ViewGroup.LayoutParams(dpToPx(6f), 6)
                            findViewById<LinearLayout>(R.id.vgContainer).addView(space, dp6)
                        }
                    }
                }
            }
        }
    }

    /**
     * Drops every filedata entry whose absolute path is in delPathes, iterating over a copy so the
     * removals do not disturb the loop. galleryData and sortedData are left unchanged before the
     * rebuild.
     */
    fun removeDeletedFiles(delPathes: ArrayList<String>) {
        val list = arrayListOf<File>()
        list.addAll(filedata)
        for (file in list) {
            if (delPathes.contains(file.absolutePath))
                filedata.remove(file)
        }

        refreshView()
    }

    /**
     * In mode 6 the file is added to each gallery whose name equals the name of the file's parent
     * directory, so /a/Camera/x.jpg joins a gallery named Camera. Modes 2 and 4 add nothing and
     * only refresh.
     */
    fun restoreFile(recoverPath: String) {
        if (mode == 6) {
            for (g in galleryData) {
                if (g.name == File(recoverPath).parentFile.name) {
                    g.files.add(File(recoverPath))
                }
            }
        } else if (mode != 4 && mode != 2) {
            filedata.add(File(recoverPath))
        }

        refreshView()
    }

    /**
     * Each branch publishes its data through a static field on IntentModel instead of Intent
     * extras. It then starts the screen for a result with its own request code: 13 for galleries,
     * 14 for the grouped modes 2 and 4, and 12 for the rest.
     */
    fun setupClickListener() {
        findViewById<CardView>(R.id.view_card).setOnClickListener {
            if (mode == 6) {
                val selectedPaths = arrayListOf<String>()
                for (file in filedata) {
                    selectedPaths.add(file.absolutePath)
                }

                val intentData = ImageCleanFileData()
                intentData.galleries = galleryData
                IntentModel.imageCleanData = intentData

                activity?.startActivityForResult(
                    Intent(context, GalleryListActivity::class.java),
                    13
                )

            } else if (mode == 4 || mode == 2) {
                // The current title text and the mode travel as extras alongside the groups.
                IntentModel.pathGroups = sortedData

                activity?.startActivityForResult(
                    Intent(
                        context,
                        ImageListSortedActivity::class.java
                    ).putExtra(
                        "intent_title", findViewById<TextView>(R.id.tvName).text
                    ).putExtra(
                        "intent_file_mode", mode
                    )
                    , 14
                )
            } else {
                // Paths are collected in filedata's current order, which refreshView left newest
                // first.
                val selectedPaths = arrayListOf<String>()
                for (file in filedata) {
                    selectedPaths.add(file.absolutePath)
                }
                IntentModel.selectedPaths = selectedPaths
                activity?.startActivityForResult(
                    Intent(
                        context,
                        ImageListActivity::class.java
                    ).apply {
                        // Mode 1 uses a separate title string for the list screen; every other
                        // mode reuses the card's title.
                        if (mode == 1) {
                            putExtra("intent_title", context.getString(R.string.Picturecleaning_Bigpicture1))
                        } else {
                            putExtra("intent_title", findViewById<TextView>(R.id.tvName).text)
                        }
                    }.putExtra(
                        "intent_file_mode", mode
                    )
                    , 12
                )
            }
            // Runs after the screen has been requested, and also when activity is null and nothing
            // was started.
            clickCallback(this@ImageCleanItemView)
        }
    }

    companion object

}
