/*
 * Shows the photo folders handed over through IntentModel.imageCleanData as a list, one row per
 * ImageCleanGallery, and lets the user open a folder's images in ImageListActivity. initOthers
 * copies the galleries into datas, which backs the adapter directly, and then clears the shared
 * handoff. Tapping a row records its index in clickPosition, puts the folder's file paths in
 * IntentModel.selectedPaths and starts the image screen with request code 10. When that screen
 * returns OK, onActivityResult uses clickPosition either to drop the returned paths from that
 * folder and refresh its row, or to remove the row entirely, and it hides the list once no folders
 * remain.
 */
package com.cylerix.android.keepclean.ui.imageclean

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.cylerix.android.keepclean.data.intentmodel.ImageCleanGallery
import com.cylerix.android.keepclean.data.intentmodel.IntentModel
import com.cylerix.android.keepclean.ui.base.BaseActivity
import com.cylerix.android.keepclean.util.CleanUtils
import com.cylerix.android.keepclean.util.LogUtil
import com.cylerix.android.keepfile.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelrivik.android.base.utils.FileUtils
import com.pelrivik.android.base.utils.GlideUtils
import kotlinx.android.synthetic.main.imagelist_gallery.*

import java.io.File

class GalleryListActivity : BaseActivity() {

    /**
     * Index of the row last opened; onActivityResult relies on it still pointing at the same entry
     * in datas when the image screen returns.
     */
    private var clickPosition = 0
    private var galleryAdapter: GalleryAdapter? = null
    /**
     * This is the list handed to GalleryAdapter itself, so adding to or removing from it changes
     * what the adapter shows, and the notify calls tell the view which row changed.
     */
    private val datas = ArrayList<ImageCleanGallery>()

    override fun initView() {
    }

    override fun initData() {
    }

    override fun initListeners() {
    }

    override fun getLayoutId(): Int {
        return R.layout.imagelist_gallery
    }

    override fun initOthers(bundle: Bundle?) {
        setLightStatusBar()
        setStatusBarColor(R.color.c1)
        titleBar?.setBackgroundColorResource(ContextCompat.getColor(this, R.color.c1))
        titleBar?.setSubTitleColor(ContextCompat.getColor(this, R.color.t1))
        titleBar?.setPageLeftBackDrawableTint(R.color.t1)

        titleBar?.setSubPageTitle(R.string.PictureCleanup_Gallery)

        val linearLayoutManager = LinearLayoutManager(this)
        galleryAdapter = GalleryAdapter(datas)

        rvGallery.layoutManager = linearLayoutManager
        rvGallery.adapter = galleryAdapter
        // Galleries arrive through the static IntentModel handoff rather than through the Intent;
        // a null model or null galleries leaves the list empty.
        val data = IntentModel.imageCleanData

        if (data != null && data.galleries != null) {
            datas.addAll(data.galleries!!)
        }

        // Cleared after copying so the shared model no longer holds this screen's data.
        IntentModel.imageCleanData = null

        galleryAdapter?.setOnItemClickListener { adapter, view, position ->
            openGalleryImages(this, adapter, view, position)
        }

        refreshEmptyState()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtil.logDebug("111", "requestCode为$requestCode")
        when (requestCode) {
            10 -> {
                if (resultCode == RESULT_OK) {
                    data?.let { intent ->
                        val resultItems = intent.getSerializableExtra("intent_result_image_path") as ArrayList<String>
                        val imageCleanGallery = datas[clickPosition]
                        // resultItems holds the paths the image screen reports back. If the folder
                        // had a different number of files, only the matching files are dropped and
                        // the row is updated; otherwise the whole folder row is removed. For
                        // example, a folder of 5 files with 2 returned paths keeps 3 files, while
                        // 5 returned paths removes the row.
                        if (imageCleanGallery.files?.size != resultItems.size && imageCleanGallery.files?.size != 0) {
                            // Iterates over a copy because removing from imageCleanGallery.files
                            // while looping over that same list would throw
                            // ConcurrentModificationException.
                            val list = ArrayList<File>().apply { addAll(imageCleanGallery.files) }
                            for (file in list) {
                                if (resultItems.contains(file.absolutePath)) {
                                    imageCleanGallery.files.remove(file)
                                }
                            }
                            // folderPath holds the formatted total size of the remaining files,
                            // which the adapter shows in tv_size.
                            imageCleanGallery.folderPath = FileUtils.formatFileSize(CleanUtils.getInstance().totalSize(imageCleanGallery.files))
                            imageCleanGallery.thumbnailPath = imageCleanGallery.files[0]?.absolutePath
                            // Replaces the thumbnail just set with the newest remaining file after
                            // sorting.
                            sortAndSetCover(imageCleanGallery)
                            galleryAdapter?.notifyItemChanged(clickPosition)
                        } else {
                            datas.removeAt(clickPosition)
                            galleryAdapter?.notifyItemRemoved(clickPosition)
                        }
                        refreshEmptyState()
                    }
                }
            }
            else -> {
            }
        }
    }

    private fun openGalleryImages(activity: GalleryListActivity, baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        activity.clickPosition = position
        val intent = Intent(activity, ImageListActivity::class.java)
        val selectedPathList = ArrayList<String>()
        val gallery = activity.datas[position]
        val files = gallery?.files
        if (files != null) {
            for (file in files) {
                selectedPathList.add(file.absolutePath)
            }
        }

        IntentModel.selectedPaths = selectedPathList
        // Request code 10 is the one onActivityResult handles for this screen.
        activity.startActivityForResult(intent, 10)
    }

    private inner class GalleryAdapter(data: MutableList<ImageCleanGallery>) : BaseQuickAdapter<ImageCleanGallery, BaseViewHolder>(R.layout.item_mygallery, data) {

        override fun convert(helper: BaseViewHolder, item: ImageCleanGallery) {
            helper.setText(R.id.tv_name, item?.name)
            helper.setText(R.id.tv_num, getString(R.string.PictureCleanup_Leaf, ((item?.files?.size ?: 0).toString())))
            helper.setText(R.id.tv_size, item?.folderPath)
            GlideUtils.loadImage(item?.thumbnailPath, helper.getView<View>(R.id.iv_thumb) as ImageView)
        }
    }

    private fun sortAndSetCover(cleanGallery: ImageCleanGallery) {
        if (cleanGallery.files?.size == 0) {
            return
        }
        // Sorts newest first: compareByLastModified returns -1 when the first file is newer, so
        // files modified at 200 and 100 end up in the order 200, 100.
        cleanGallery.files?.sortWith(Comparator<File> { file1, file2 -> compareByLastModified(file1, file2) })
        cleanGallery.thumbnailPath = cleanGallery.files?.get(0)?.absolutePath
    }

    private fun compareByLastModified(file1: File, file2: File): Int {
        return if (file1.lastModified() == file2.lastModified()) 0 else if (file1.lastModified() > file2.lastModified()) -1 else 1
    }

    private fun refreshEmptyState() {
        // Only hides the list; nothing here makes it visible again.
        if (datas.isEmpty()) {
            rvGallery?.visibility = View.GONE
        }
    }

    companion object
}
