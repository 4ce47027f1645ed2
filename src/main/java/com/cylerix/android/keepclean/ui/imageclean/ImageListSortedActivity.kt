/*
 * Shows groups of duplicate images, received through IntentModel.pathGroups, as a three-column
 * grid with a full-width header above each group, and lets the user select single images or whole
 * groups and delete them through a progress dialog. buildItems flattens duplicateGroups, minus
 * deletedPaths, into the flat items list. It also records sectionIndexes (header position to image
 * positions) and the column position lists that ImageCleanGridDecoration needs. After each
 * deletion, whether from the dialog callback or from the viewer's result, the list is rebuilt, the
 * decoration is replaced and the adapter is notified; the clean button and empty view are then
 * refreshed. On back, the deleted paths and the released size are returned as the activity result.
 */
package com.cylerix.android.keepclean.ui.imageclean

import android.annotation.SuppressLint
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
import com.cylerix.android.keepclean.util.ScanInfoHolder
import com.cylerix.android.keepclean.widget.ImageCleanGridDecoration
import com.cylerix.android.keepfile.R
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelrivik.android.base.utils.GlideUtils
import com.pelrivik.android.base.utils.SPHelper
import com.pelrivik.android.base.utils.StorageUtil
import kotlinx.android.synthetic.main.activity_imagelist.*
import java.util.Locale

class ImageListSortedActivity: BaseActivity() {
    private var deleteTipDialog: ImageCleanDeleteTipDialog? = null
    private var deleteProgressDialog: ImageCleanDeleteProgressDialog? = null
    /**
     * Read from the launching intent in initOthers and passed on unchanged to the delete progress
     * dialog and the image viewer.
     */
    private var fileMode = 0
    /**
     * Running total of bytes reported by the progress dialog's onSizeReleased; returned on back.
     */
    private var deleteSize = 0L
    /**
     * View type ids for headers and images; the adapter layouts, the span lookup and the item
     * classes all read them.
     */
    private var timeItemType: Int = 0
    private val imageItemType: Int = 1
    /**
     * The adapter is built on this same list instance, so buildItems refills it in place and a
     * notify is enough to redraw.
     */
    private val items: ArrayList<ChooseBase> =
        ArrayList()
    private var adapter: GalleryAdapter? = null
    private var gridDecoration: ImageCleanGridDecoration?= null
    /**
     * Keyed by a header's position in items; the value holds the positions of that header's
     * images, e.g. {0: [1, 2, 3, 4]}.
     */
    private val sectionIndexes: HashMap<Int, ArrayList<Int>> =
        HashMap()
    /**
     * Positions of images in the first and second column of their group, handed to the grid
     * decoration for spacing.
     */
    private val firstColumnIndexes: ArrayList<Int> =
        ArrayList()
    private val secondColumnIndexes: ArrayList<Int> =
        ArrayList()
    private var duplicateGroups: HashMap<String, ArrayList<String>> = HashMap()
    /**
     * Grows with every deletion; used to prune groups on rebuild and returned to the caller.
     */
    private var deletedPaths:ArrayList<String> = ArrayList()
    /**
     * True when the title's right button should select everything next; flipped by
     * updateCleanButton.
     */
    private var selectAll = true

    @SuppressLint("StringFormatMatches")
    private fun buildItems() {
        // The whole list and every index table is rebuilt from scratch, so each item is new and
        // unselected after every rebuild.
        items.clear()
        firstColumnIndexes.clear()
        secondColumnIndexes.clear()
        sectionIndexes.clear()
        val deletedFileMap = HashMap<String,String>()
        // Deleted paths are collected first (path to group key) and removed afterwards, so no
        // group list is changed while it is being iterated.
        val tempDuplicateGroups = HashMap<String, ArrayList<String>>()
        tempDuplicateGroups.putAll(duplicateGroups)
        for((k,group) in tempDuplicateGroups){
            for(file in group){
                if (deletedPaths.contains(file)){
                    deletedFileMap[file] = k
                }
            }
        }
        for((path,group) in deletedFileMap){
            duplicateGroups[group]?.remove(path)
        }
        for ((k,group) in duplicateGroups){
            val insertPos = items.size
            // Groups left empty by deletions get no header, so an all-deleted result leaves items
            // empty.
            if (group.size == 0){
                continue
            }
            val header = GalleryTime()
            header.title = getString(R.string.PictureCleanup_Samepictures_Title, group.size).toString()
            items.add(header)
            sectionIndexes[insertPos] = ArrayList()
            for ((i,path) in group.withIndex()){
                val imageItem = GalleryImage()
                imageItem.path = path
                items.add(imageItem)
                // Example: a group of 4 placed at insertPos 0 gives header 0 and images 1..4; i %
                // 3 sends 1 and 4 to the first column and 2 to the second, 3 is the third column
                // and is not recorded; the next header lands at 5.
                sectionIndexes[insertPos]?.add(insertPos+i+1)
                when (i % 3) {
                    0 -> {
                        firstColumnIndexes.add(insertPos+i+1)
                    }
                    1 -> {
                        secondColumnIndexes.add(insertPos+i+1)
                    }
                }
            }
        }
    }

    private fun showDeleteProgress(){
        // A new dialog is built each time, holding the paths selected at this moment, so it must
        // be called before the dialog is shown.
        deleteProgressDialog = ImageCleanDeleteProgressDialog(2,fileMode)
        deleteProgressDialog?.setData(getSelectedImagePaths(),object:ImageCleanDeleteProgressDialog.StatusCallBack{
            override fun onComplete() {

            }

            override fun onPathsProcessed(pathes: ArrayList<String>) {
                // Rebuilding clears all selections, so the button falls back to its "none" state.
                deletedPaths.addAll(pathes)
                refreshGallery()
                updateCleanButton()
                updateEmptyState()
            }

            override fun onCancel() {

            }

            override fun onSizeReleased(size: Long) {
                deleteSize += size
            }

        })
    }
    /**
     * Sums file lengths of the selected images for the button text, and tracks whether every item
     * (headers included) is selected or none is.
     */
    private fun updateCleanButton() {
        // calculate unit and value
        var allValue : Long= 0
        var allUnSelected = true
        var allSelected = true
        for (item in items) {
            if (item.isSelected) {
                allUnSelected = false
            }

            if (!item.isSelected) {
                allSelected = false
            }
            if (item !is GalleryImage) {
                continue
            }
            if (item.isSelected) {
                allValue += CleanUtils.getInstance().getPathLength(item.path)
            }
        }
        val storageSize = StorageUtil.convertStorageSize(allValue)

        // update UI
        if (storageSize.value == (0.0)) {
            btnClean.text = getString(R.string.PictureCleanup_CleanupNone)
            setCleanEnabled(false)
        } else {
            var text = String.format(Locale.ENGLISH,"%.1f", storageSize.value)
            text += storageSize.unit
            btnClean.text = getString(R.string.PictureCleanup_Cleanup, text)
            setCleanEnabled(true)
        }

        // update title bar
        if (allSelected) {
            selectAll = false
            titleBar.setPageRightBtn(this,-1, R.string.Cancel,ContextCompat.getColor(this, R.color.t6))
        }
        if (allUnSelected) {
            selectAll = true
            titleBar.setPageRightBtn(this,-1, R.string.Picturecleaning_Recycle_Selectall,ContextCompat.getColor(this, R.color.t6))
        }
    }
    private fun updateEmptyState(){
        if(items.size == 0){
            rvGallery.visibility = View.GONE
            vgClean.visibility = View.GONE
            viewEmpty.visibility = View.VISIBLE
        }else{
            rvGallery.visibility = View.VISIBLE
            vgClean.visibility = View.VISIBLE
            viewEmpty.visibility = View.GONE
        }
    }

    override fun initData() {
        // Groups are copied into this activity's own map and the shared field is cleared
        // afterwards.
        IntentModel.pathGroups?.let {
            duplicateGroups.putAll(it)
        }
        IntentModel.pathGroups = null
        var title =  intent.getStringExtra("intent_title")
        titleBar.setSubPageTitle(title)

        // Items must exist before the adapter wraps the list, and the decoration must be in place
        // before the adapter is attached.
        buildItems()
        val layoutManager = GridLayoutManager(this, 3)
        adapter = GalleryAdapter(items as MutableList<MultiItemEntity>)
        rvGallery.layoutManager = layoutManager

        updateGridDecoration()

        rvGallery.adapter = adapter

        // Headers and unknown types take all 3 spans so they occupy a full row; images take 1 span
        // each.
        layoutManager.spanSizeLookup = object: GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val multiItemEntity =
                    adapter?.getItem(position)
                val type: Int? = multiItemEntity?.itemType
                if (type != null && type == timeItemType) {
                    return 3
                }
                return if (type != null && type == imageItemType) {
                    1
                } else 3
            }
        }
        adapter?.notifyDataSetChanged()
    }

    override fun initListeners() {
        btnClean.setOnClickListener { onCleanClick(it) }
    }

    fun getSelectedImagePaths(): ArrayList<String> {
        val paths = ArrayList<String>()
        for (item in items) {
            if (item !is GalleryImage) {
                continue
            }
            if (item.isSelected) {
                // path is always set in buildItems, so the non-null assertion holds for built
                // items.
                paths.add(item.path!!)
            }
        }
        return paths
    }

    /**
     * Does not refresh the clean button or the empty view; callers do that themselves.
     */
    fun refreshGallery(){
        buildItems()
        updateGridDecoration()
        adapter?.notifyDataSetChanged()
    }

    fun updateGridDecoration() {
        val spacing = resources.getDimensionPixelOffset(R.dimen.grid_space_imageclean)
        // The old decoration is removed first so spacings don't stack, and the new one gets the
        // freshly rebuilt position lists.
        if (gridDecoration != null) {
            rvGallery.removeItemDecoration(gridDecoration!!)
        }
        gridDecoration = ImageCleanGridDecoration(spacing, firstColumnIndexes, secondColumnIndexes)
        rvGallery.addItemDecoration(gridDecoration!!)
    }
    override fun onTitleRightClick() {
        if (selectAll) {
            // Sets headers as well as images, so the header ticks match; updateCleanButton then
            // flips selectAll and the button label.
            for (item in items) {
                if (item !is ChooseBase) {
                    continue
                }
                item.isSelected = true
            }
        } else {
            for (item in items) {
                if (item !is ChooseBase) {
                    continue
                }
                item.isSelected = false
            }
        }
        adapter?.notifyDataSetChanged()

        updateCleanButton()
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 12 is the request code used by openImageViewer; the viewer returns the deleted image
        // path in the result extra.
        if(requestCode == 12){
            if(resultCode == Activity.RESULT_OK){
                if(data != null){
                    val deletedPath = data.getStringExtra("INTENT_RESULT_IMAGE_PATH")
                    deletedPaths.add(deletedPath!!)
                    buildItems()
                    updateGridDecoration()
                    adapter?.notifyDataSetChanged()
                    updateCleanButton()
                    updateEmptyState()
                }
            }
        }
    }
    /**
     * The result is set before super finishes the activity, so the caller gets the deleted path
     * list and the total size.
     */
    override fun onBackPressed() {
        ScanInfoHolder.removeImageScanResult(deleteSize,deletedPaths.size)
        var intent = Intent()
        intent.putExtra("intent_result_image_path",deletedPaths)
        intent.putExtra("intent_result_image_delete_size",deleteSize)
        setResult(Activity.RESULT_OK,intent)

        super.onBackPressed()
    }
    private fun setCleanEnabled(enabled:Boolean) {
        btnClean.isEnabled = enabled
    }
    private fun applyGroupSelection(position: Int, isSelected:Boolean) {
        // position must be a header key in sectionIndexes; any other position makes the non-null
        // assertion throw.
        val indexes: ArrayList<Int> = sectionIndexes[position]!!
        for (idx in indexes) {
            (items[idx] as GalleryImage).isSelected = isSelected
        }
    }
    override fun initOthers(savedInstanceState: Bundle?) {
        fileMode = intent.getIntExtra("intent_file_mode", 0)

        setLightStatusBar()
        setStatusBarColor(R.color.c1)
        titleBar?.setBackgroundColorResource(ContextCompat.getColor(this, R.color.c1))
        titleBar?.setSubTitleColor(ContextCompat.getColor(this, R.color.t1))
        titleBar?.setPageLeftBackDrawableTint(R.color.t1)
        titleBar?.setPageRightBtn(this,-1, R.string.Picturecleaning_Recycle_Selectall,ContextCompat.getColor(this, R.color.t6))
        deleteTipDialog = ImageCleanDeleteTipDialog(1)
        // Confirming the tip builds a new progress dialog from the current selection and shows it.
        deleteTipDialog?.cancelFunc = {

        }
        deleteTipDialog?.confirmFunc = {
            showDeleteProgress()
            deleteProgressDialog?.showDialog(supportFragmentManager)
        }

        updateCleanButton()
    }

    override fun initView() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_imagelist
    }

    private fun onCleanClick(view: View) {
        // When the stored flag is set, the tip dialog is skipped and deletion starts at once.
        var doNotDisturb = SPHelper.getInstance().getBoolean("image_move_to_trash_donot_disturb",false)
        showDeleteProgress()
        if(doNotDisturb){
            deleteProgressDialog?.showDialog(this.supportFragmentManager)
        }else{
            deleteTipDialog?.showDialog(this.supportFragmentManager)
        }
    }

    /**
     * Result code 12 ties this launch to onActivityResult.
     */
    private fun openImageViewer(image: ImageListSortedActivity.GalleryImage) {
        val intent = Intent(this, ViewImageActivity::class.java)
        intent.putExtra("intent_path_image_path", image.path)
        intent.putExtra("intent_param_mode", 0)
        intent.putExtra("intent_param_filemode", fileMode)
        startActivityForResult(intent,12)
    }

    private inner class GalleryAdapter :
        BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
        constructor(list: MutableList<MultiItemEntity>) : super(list) {
            // Registers one layout per type id so the multi-item adapter can pick a layout from
            // each entity's itemType.
            addItemType(timeItemType, R.layout.item_dim_time)
            addItemType(imageItemType, R.layout.item_dim_picture)
        }

        /**
         * Click listeners are set on every bind because row views are recycled between items.
         */
        override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
            when (item!!.itemType) {
                timeItemType -> {
                    val time = item as GalleryTime
                    helper.setText(R.id.tv_date, time.title)
                    val ivChoose = helper.getView<ImageView>(R.id.iv_choose)
                    if (time.isSelected) {
                        ivChoose.setImageResource(R.drawable.ic_choose)
                    } else {
                        ivChoose.setImageResource(R.drawable.ic_un_choose)
                    }
                    ivChoose.setOnClickListener { onTimeClick(time, helper) }
                }
                imageItemType -> {
                    val image =
                        item as GalleryImage
                    val ivChoose = helper.getView<ImageView>(R.id.iv_choose)
                    if (image.isSelected) {
                        ivChoose.setImageResource(R.drawable.ic_choose)
                    } else {
                        ivChoose.setImageResource(R.drawable.ic_un_choose_gray)
                    }
                    ivChoose.setOnClickListener { onImageClick(image, helper) }
                    GlideUtils.loadImage(image.path,helper.getView(R.id.iv_thumb)as ImageView)
                    helper.itemView?.setOnClickListener { openImageViewer(image) }
                }
            }
        }

        /**
         * A header toggle changes several rows, so the whole list is redrawn and the button total
         * recomputed.
         */
        private fun onTimeClick(time: GalleryTime, helper: BaseViewHolder) {
            time.isSelected = !time.isSelected
            applyGroupSelection(helper.adapterPosition, time.isSelected)
            notifyDataSetChanged()
            updateCleanButton()
        }
        /**
         * Only the tapped image and its group header can change, so just those two rows are
         * redrawn.
         */
        private fun onImageClick(image: GalleryImage, helper: BaseViewHolder) {
            image.isSelected = !image.isSelected
            val groupIdx: Int = applyImageSelection(helper.adapterPosition, image.isSelected)
            updateCleanButton()
            notifyItemChanged(groupIdx)
            notifyItemChanged(helper.adapterPosition)
        }
    }

    /**
     * Shared selection flag for headers and images; the adapter list holds only these.
     */
    private abstract class ChooseBase : MultiItemEntity {
        var isSelected = false
    }

    /**
     * Inner so itemType can read the activity's type ids.
     */
    private inner class GalleryTime : ChooseBase() {
        var title: String? = null
        override val itemType: Int get() {
            return timeItemType
        }
    }

    private inner class GalleryImage :
        ChooseBase() {
        var path: String? = null
        override val itemType: Int get() {
            return imageItemType
        }
    }

    /**
     * Finds the group holding the image at position. Deselecting clears the header tick; selecting
     * ticks the header only once every image in the group is selected, e.g. with images 1 and 2
     * selected under header 0, selecting 3 ticks header 0. Returns the header position, or 0 when
     * no group holds the position.
     */
    private fun applyImageSelection(position: Int, isSelected: Boolean): Int {
        for (entry in sectionIndexes.entries) {
            if (entry.value.contains(position)) {
                val groupItem: ChooseBase =
                        items[entry.key] as GalleryTime
                if (!isSelected && groupItem.isSelected) {
                    groupItem.isSelected = false
                } else if (isSelected && !groupItem.isSelected) {
                    var isAllSelected = true
                    for (idx in entry.value) {
                        val itm: Any = items[idx]
                        if (itm !is GalleryImage) continue
                        if (!itm.isSelected) {
                            isAllSelected = false
                            break
                        }
                    }
                    if (isAllSelected) {
                        groupItem.isSelected = true
                    }
                }
                return entry.key
            }
        }
        return 0
    }

    companion object
}
