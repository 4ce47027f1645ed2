/*
 * Shows image files, whose paths arrive through IntentModel, as a three-column grid grouped under
 * date headers, and lets the user select single images, a whole date group or everything, then
 * delete the selection through a progress dialog. rebuildImageList flattens the files into one
 * item list (each header followed by its images) and fills the position maps that group selection
 * and the grid decoration read. Every change to the file list must be followed by a rebuild, a new
 * decoration and a full adapter refresh, in that order. updateCleanState recomputes the selected
 * size and the title button after each selection change. Deleted paths and released bytes build up
 * until back is pressed, then are returned as the result.
 */
package com.cylerix.android.keepclean.ui.imageclean

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.cylerix.android.keepclean.data.intentmodel.IntentModel
import com.cylerix.android.keepclean.ui.base.BaseActivity
import com.cylerix.android.keepclean.ui.dialog.ImageCleanDeleteProgressDialog
import com.cylerix.android.keepclean.ui.dialog.ImageCleanDeleteTipDialog
import com.cylerix.android.keepclean.util.CleanUtils
import com.cylerix.android.keepclean.util.DateUtil
import com.cylerix.android.keepclean.util.ScanInfoHolder
import com.cylerix.android.keepclean.widget.ImageCleanGridDecoration
import com.cylerix.android.keepfile.R
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelrivik.android.base.utils.CommonUtil
import com.pelrivik.android.base.utils.GlideUtils
import com.pelrivik.android.base.utils.SPHelper
import com.pelrivik.android.base.utils.StorageUtil
import kotlinx.android.synthetic.main.activity_imagelist.*
import java.io.File
import java.util.Locale

/**
 * 相册列表
 */
class ImageListActivity : BaseActivity() {

    private var deleteTipDialog: ImageCleanDeleteTipDialog? = null           //删除图片提示框
    private var deleteProgressDialog: ImageCleanDeleteProgressDialog? = null //删除图片进度框
    /**
     * Read from the launching intent and passed on unchanged to the delete dialog and the image
     * viewer.
     */
    private var fileMode: Int = 0
    /**
     * Running total of bytes reported by the delete dialog; returned to the caller on back press.
     */
    private var deleteSize = 0L
    /**
     * Header rows use this type and span all three grid columns; image rows take one cell.
     */
    private val timeItemType = 0                                             //时间类型
    private val imageItemType = 1                                            //图片类型
    private var gridDecoration: ImageCleanGridDecoration? = null             //gridview分割线
    private var adapter: GalleryAdapter? = null
    /**
     * Flat display list; the adapter is built on this same list object, so clearing and refilling
     * it changes what the adapter shows once it is notified.
     */
    private val items = ArrayList<ChooseBase>()
    /**
     * Maps a header's position in items to the positions of its images, e.g. groups of 2 and 1
     * images give {0:[1,2], 3:[4]}.
     */
    private val dateIndexMap = HashMap<Int, ArrayList<Int>>()
    /**
     * Positions of images that fall in the first or second column of their group, handed to the
     * grid decoration.
     */
    private val firstColumnIndexes = ArrayList<Int>()
    private val secondColumnIndexes = ArrayList<Int>()

    /**
     * Current files; rebuildImageList sorts this list in place and deletions remove entries from
     * it.
     */
    private var files: ArrayList<File> = ArrayList()
    private var deletedPaths: ArrayList<String> = ArrayList()

    /**
     * True means the next title button click selects everything; only updateCleanState flips it,
     * once all or no items are selected.
     */
    private var selectAll: Boolean = true

    override fun initView() {

    }

    override fun initData() {
        // The shared holder is cleared right after reading, so each path list is consumed once.
        val imagePathList = IntentModel.selectedPaths
        IntentModel.selectedPaths = null
        val title = intent.getStringExtra("intent_title")
        titleBar.setSubPageTitle(title)
        imagePathList?.forEach {
            files.add(File(it))
        }
        rebuildImageList(files)
        val gridLayoutManager = GridLayoutManager(this, 3)
        // The unchecked cast works because generics are erased at run time; the adapter and this
        // activity share one list.
        adapter = GalleryAdapter(items as MutableList<MultiItemEntity>)
        rvGallery.layoutManager = gridLayoutManager
        updateGridDecoration()
        rvGallery.adapter = adapter
        // Headers and unknown types fill a whole row of 3, images one cell, so every group starts
        // on a fresh row.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(i: Int): Int {
                val multiItemEntity = adapter?.getItem(i)
                val itemType = multiItemEntity?.itemType
                return if (itemType == timeItemType) 3 else if (itemType == imageItemType) 1 else 3
            }
        }
        adapter?.run { notifyDataSetChanged() }
    }

    override fun initListeners() {
        btnClean.setOnClickListener {
            onCleanClick(it)
        }
    }

    /**
     * Walks items in display order and skips headers; path is set on every image by
     * rebuildImageList, so the !! holds for built items.
     */
    fun getSelectedPaths(): ArrayList<String> {
        val result = ArrayList<String>()
        items.forEach {
            if (it is GalleryImage && it.selected) {
                result.add(it.path!!)
            }
        }
        return result
    }

    /**
     * The old decoration is removed first; otherwise decorations stack and their offsets add up.
     * Call this after a rebuild so the new decoration gets the fresh column lists.
     */
    fun updateGridDecoration() {
        val space = resources.getDimensionPixelOffset(R.dimen.grid_space_imageclean)
        this.gridDecoration?.run {
            rvGallery.removeItemDecoration(this)
        }
        this.gridDecoration =
                ImageCleanGridDecoration(space, firstColumnIndexes, secondColumnIndexes)
        this.rvGallery.addItemDecoration(this.gridDecoration!!)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_imagelist
    }

    /**
     * Sets headers and images alike, then updateCleanState flips the flag and the button label to
     * match.
     */
    override fun onTitleRightClick() {
        //管理状态栏右上角按钮点击事件
        if (selectAll) {
            items.forEach {
                if (it is ChooseBase) {
                    it.selected = true
                }
            }
        } else {
            items.forEach {
                if (it is ChooseBase) {
                    it.selected = false
                }
            }
        }
        adapter?.notifyDataSetChanged()
        updateCleanState()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 12 is the request code used when opening the viewer in onImageItemClick; the viewer
        // returns one path it deleted.
        if (requestCode == 12) {
            if (resultCode == Activity.RESULT_OK) {
                data?.run {
                    val path = getStringExtra("INTENT_RESULT_IMAGE_PATH")!!
                    deletedPaths.add(path)
                    // Iterates a copy because removing from files while iterating it would throw
                    // ConcurrentModificationException.
                    val copyFiles = ArrayList<File>()
                    copyFiles.addAll(files)
                    copyFiles.forEach {
                        if (it.absolutePath == path) {
                            files.remove(it)
                        }
                    }
                    // The rebuild creates new unselected items, so any selection made before
                    // opening the viewer is lost.
                    rebuildImageList(files)
                    updateGridDecoration()
                    adapter?.notifyDataSetChanged()
                    updateCleanState()
                    updateEmptyState()
                }
            }
        }
    }

    override fun initOthers(savedInstanceState: Bundle?) {
        fileMode = intent.getIntExtra("intent_file_mode", 0)
        this.setLightStatusBar()

        this.setStatusBarColor(R.color.c1)
        titleBar?.setBackgroundColorResource(ContextCompat.getColor(this, R.color.c1))
        titleBar?.setSubTitleColor(ContextCompat.getColor(this, R.color.t1))
        titleBar?.setPageLeftBackDrawableTint(R.color.t1)
        // The initial label matches selectAll starting as true.
        titleBar.setPageRightBtn(this, -1, R.string.Picturecleaning_Recycle_Selectall, ContextCompat.getColor(this, R.color.t6))

        // The confirm handler builds a fresh progress dialog from the current selection before
        // showing it.
        deleteTipDialog = ImageCleanDeleteTipDialog(1)
        deleteTipDialog?.cancelFunc = {
            // nothing to do
        }
        deleteTipDialog?.confirmFunc = {
            showDeleteProgress()
            this.deleteProgressDialog?.showDialog(supportFragmentManager)
        }

        this.updateCleanState()

    }

    override fun onBackPressed() {
        // Result is RESULT_OK even when nothing was deleted, with an empty path list and zero
        // size.
        ScanInfoHolder.removeImageScanResult(this.deleteSize, this.deletedPaths.size)
        val data = Intent()
        data.putExtra("intent_result_image_path", this.deletedPaths)
        data.putExtra("intent_result_image_delete_size", this.deleteSize)
        setResult(Activity.RESULT_OK, data)
        super.onBackPressed()
    }

    /**
     * Example: four files dated the same day at positions 1 to 4 under header 0 give first column
     * [1,4] and second column [2]; index 2 (position 3) is in neither list. Any existing selection
     * is dropped because all items are recreated.
     */
    private fun rebuildImageList(files: ArrayList<File>) {
        this.items.clear()
        this.firstColumnIndexes.clear()
        this.secondColumnIndexes.clear()
        this.dateIndexMap.clear()

        // Newest first; the sort is stable, so files with equal times keep their order.
        files.sortWith(Comparator { o1, o2 -> compareByModifiedDesc(o1, o2) })

        // Insertion order keeps the date labels in newest-first order, and each label's files stay
        // sorted.
        val dateImageMap = LinkedHashMap<String, ArrayList<File>>()
        files.forEach {
            val image = GalleryImage()
            image.path = it.absolutePath
            image.timestamp = it.lastModified()

            val date = DateUtil.formatDateLabel(this, image.timestamp!!)
            var collection = dateImageMap[date]
            if (collection == null) {
                collection = ArrayList()
                collection.add(it)
                dateImageMap[date] = collection
            } else {
                collection.add(it)
            }
        }
        dateImageMap.forEach {
            // Taken before the header is added, so it is the header's own position and the group
            // key.
            val timeIndex = this.items.size
            val dimTime = GalleryTime()
            dimTime.dateText = it.key
            this.items.add(dimTime)
            this.dateIndexMap[timeIndex] = ArrayList()
            it.value.forEachIndexed { index, file ->
                val image = GalleryImage()
                image.path = file.absolutePath
                this.items.add(image)
                this.dateIndexMap[timeIndex]?.add(timeIndex + index + 1)

                // Uses the index within the group, not the overall position, since each group
                // starts its own row.
                when (index % 3) {
                    0 -> {
                        this.firstColumnIndexes.add(index + timeIndex + 1)
                    }
                    1 -> {
                        this.secondColumnIndexes.add(index + timeIndex + 1)
                    }
                }
            }
        }
    }

    private fun updateCleanButton(enabled: Boolean) {
        if (enabled) {
            btnClean.background = resources.getDrawable(R.drawable.bg_button_clean)
            btnClean.isEnabled = true
        } else {
            btnClean.background = resources.getDrawable(R.drawable.bg_button_clean_disable)
            btnClean.isEnabled = false
        }
    }

    /**
     * Removes matching files and rebuilds, which clears the selection of the remaining images;
     * callers refresh the button and empty view themselves.
     */
    fun removeDeletedImages(imagePathList: ArrayList<String>) {
        val copyFiles = ArrayList<File>()
        copyFiles.addAll(files)
        copyFiles.forEach {
            if (imagePathList.contains(it.absolutePath)) {
                files.remove(it)
            }
        }
        rebuildImageList(files)
        updateGridDecoration()
        adapter?.notifyDataSetChanged()
    }

    /**
     * The progress dialog is built here from the current selection; it is shown at once if the
     * user chose not to be asked again, otherwise the tip dialog is shown first.
     */
    private fun onCleanClick(view: View?) {
        if (CommonUtil.isFastDoubleClick()) {
            return
        }

        val bDonnotDisturb = SPHelper.getInstance().getBoolean("image_move_to_trash_donot_disturb", false)

        showDeleteProgress()

        if (bDonnotDisturb) {
            this.deleteProgressDialog?.showDialog(supportFragmentManager)
        } else {
            this.deleteTipDialog?.showDialog(supportFragmentManager)
        }
    }

    /**
     * Each onSizeReleased adds to deleteSize; onPathsProcessed drops those paths from the grid,
     * records them for the result and refreshes the button and empty view.
     */
    private fun showDeleteProgress() {
        deleteProgressDialog = ImageCleanDeleteProgressDialog(
            2, this.fileMode
        )
        this.deleteProgressDialog?.setData(this.getSelectedPaths(), object :
            ImageCleanDeleteProgressDialog.StatusCallBack {

            override fun onSizeReleased(size: Long) {
                deleteSize += size
            }

            override fun onPathsProcessed(pathes: ArrayList<String>) {
                removeDeletedImages(pathes)
                deletedPaths.addAll(pathes)
                updateCleanState()
                updateEmptyState()
            }

            override fun onCancel() {

            }

            override fun onComplete() {

            }

        }
        )
    }

    /**
     * Headers count toward the all-selected and none-selected checks, but only selected images add
     * file sizes.
     */
    private fun updateCleanState() {
        var bSelectAll = true
        var bNoneSelected: Boolean = true
        var totalSize = 0L
        this.items.forEach {
            if (it.selected) {
                bNoneSelected = false
            } else {
                bSelectAll = false
            }
            if (it is GalleryImage && it.selected) {
                totalSize += CleanUtils.getInstance().getPathLength(it.path)

            }
        }

        val storage = StorageUtil.convertStorageSize(totalSize)

        // A converted value of 0.0 disables the button, whether nothing is selected or the
        // selected files report no length.
        if (storage.value == 0.0) {
            btnClean.text = getString(R.string.PictureCleanup_CleanupNone)
            updateCleanButton(false)
        } else {
            // Locale.ENGLISH keeps a dot as decimal separator, e.g. 3.14159 is shown as "3.1"
            // followed by the unit.
            btnClean.text = getString(R.string.PictureCleanup_Cleanup, "${String.format(Locale.ENGLISH, "%.1f", storage.value)}${storage.unit}")
            updateCleanButton(true)
        }

        // With a mixed selection neither branch runs and the flag and label stay as they were;
        // with no items both run, ending on select-all.
        if (bSelectAll) {
            this.selectAll = false
            titleBar.setPageRightBtn(this, -1, R.string.Cancel, ContextCompat.getColor(this, R.color.t6))
        }

        if (bNoneSelected) {
            this.selectAll = true
            titleBar.setPageRightBtn(this, -1, R.string.Picturecleaning_Recycle_Selectall, ContextCompat.getColor(this, R.color.t6))
        }


    }

    /**
     * Once the last image is deleted, the grid and the clean bar are hidden and the empty view is
     * shown.
     */
    private fun updateEmptyState() {
        if (items.size == 0) {
            rvGallery.visibility = View.GONE
            vgClean.visibility = View.GONE
            viewEmpty.visibility = View.VISIBLE
        } else {
            rvGallery.visibility = View.VISIBLE
            vgClean.visibility = View.VISIBLE
            viewEmpty.visibility = View.GONE
        }
    }

    // 图片类
    private inner class GalleryImage : ChooseBase() {
        var path: String? = null
        var timestamp: Long? = null
        override val itemType: Int get() {
            return imageItemType
        }
    }

    // 时间类
    private inner class GalleryTime : ChooseBase() {
        var dateText: String? = null
        override val itemType: Int get() {
            return timeItemType
        }
    }

    private abstract class ChooseBase : MultiItemEntity {
        /**
         * On a header it means the whole group is selected; on an image, that the image is
         * selected.
         */
        var selected: Boolean = false

    }

    // 相册适配器
    private inner class GalleryAdapter (data: MutableList<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {
        /**
         * Maps each item type to its row layout; an item with another type would have no layout.
         */
        init {
            addItemType(timeItemType, R.layout.item_dim_time)
            addItemType(imageItemType, R.layout.item_dim_picture)
        }

        /**
         * Listeners are set again on each bind so they capture the item now bound to the reused
         * view.
         */
        override fun convert(helper: BaseViewHolder, dimItem: MultiItemEntity) {
            when (dimItem!!.itemType) {
                timeItemType -> {
                    val dimTime = dimItem as GalleryTime
                    helper.setText(R.id.tv_date, dimTime.dateText)
                    val matchButton = helper.getView<ImageView>(R.id.iv_choose)
                    if (dimTime.selected) {
                        matchButton.setImageResource(R.drawable.ic_choose)
                    } else {
                        matchButton.setImageResource(R.drawable.ic_un_choose)
                    }
                    matchButton.setOnClickListener {
                        onTimeClick(dimTime, helper, it)
                    }
                }
                imageItemType -> {
                    val dimImage = dimItem as GalleryImage
                    val matchButton = helper.getView<ImageView>(R.id.iv_choose)
                    if (dimImage.selected) {
                        matchButton.setImageResource(R.drawable.ic_choose)
                    } else {
                        matchButton.setImageResource(R.drawable.ic_un_choose_gray)
                    }
                    matchButton.setOnClickListener {
                        onImageCheckClick(dimImage, helper, it)
                    }
                    GlideUtils.loadImage(dimImage.path, helper?.getView<ImageView>(R.id.iv_thumb))
                    helper.itemView?.setOnClickListener({ onImageItemClick(dimImage, it) })
                }
                else -> {
                }
            }
        }

        /**
         * adapterPosition is the header's position, which is the key of its group in dateIndexMap;
         * a full refresh is needed because every image in the group changes.
         */
        private fun onTimeClick(dimTime: GalleryTime, helper: BaseViewHolder, view: View?) {
            if (CommonUtil.isFastDoubleClick()) {
                return
            }
            dimTime.selected = !dimTime.selected
            setGroupImagesSelected(helper.adapterPosition, dimTime.selected)
            notifyDataSetChanged()
            updateCleanState()
        }

        /**
         * Only the image row and its group header can change, so just those two rows are
         * refreshed.
         */
        private fun onImageCheckClick(dimImage: GalleryImage, helper: BaseViewHolder, view: View?) {
            if (CommonUtil.isFastDoubleClick()) {
                return
            }
            dimImage.selected = !dimImage.selected
            val dateIndex = selectImageSyncGroup(helper.adapterPosition, dimImage.selected)
            updateCleanState()
            notifyItemChanged(dateIndex)
            notifyItemChanged(helper.adapterPosition)
        }

        /**
         * Opens the viewer for one image; a deletion there comes back through onActivityResult
         * with code 12.
         */
        private fun onImageItemClick(dimImage: GalleryImage, view: View?) {
            if (CommonUtil.isFastDoubleClick()) {
                return
            }

            val intent = Intent(this@ImageListActivity, ViewImageActivity::class.java)
            intent.putExtra("intent_path_image_path", dimImage.path)
            intent.putExtra("intent_param_mode", 0)
            intent.putExtra("intent_param_filemode", fileMode)
            startActivityForResult(intent, 12)
        }
    }

    /**
     * Compares with explicit branches, giving newer files a negative result so they sort first.
     */
    private fun compareByModifiedDesc(f1: File, f2: File): Int {
        val m1 = f1.lastModified()
        val m2 = f2.lastModified()
        return when {
            m1 == m2 -> 0
            m1 > m2 -> -1
            else -> 1
        }
    }

    /**
     * Deselecting an image clears its header; selecting one sets the header only when every image
     * in the group is selected. Example with {3:[4,5]}: selecting 4 alone leaves header 3 unset;
     * then selecting 5 sets it. Returns the header position, or 0 when no group holds the
     * position.
     */
    private fun selectImageSyncGroup(imageIndex: Int, selected: Boolean): Int {
        dateIndexMap.forEach {
            val indexes = it.value
            if (indexes.contains(imageIndex)) {
                val item = this.items[it.key] as GalleryTime
                if (!selected && item.selected) {
                    item.selected = false
                } else if (selected && !item.selected) {
                    var allDone = true
                    indexes.forEach { index ->
                        val imageItem = this.items[index]
                        if (imageItem is GalleryImage) {
                            if (!imageItem.selected) {
                                allDone = false
                                return@forEach
                            }
                        }
                    }
                    if (allDone) {
                        item.selected = true
                    }
                }
                return it.key
            }
        }
        return 0
    }

    /**
     * The !! throws if the position is not a header key in dateIndexMap.
     */
    private fun setGroupImagesSelected(groupIndex: Int, selected: Boolean) {
        dateIndexMap[groupIndex]!!.forEach {
            (this.items[it] as GalleryImage).selected = selected
        }
    }

    companion object
}
