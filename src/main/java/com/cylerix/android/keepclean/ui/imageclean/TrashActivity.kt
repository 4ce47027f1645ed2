/*
 * Shows the images in the app's trash in a three-column grid, where the user can select pictures
 * and then recover or permanently delete them. initData runs scanTrashFiles on an IO thread. The
 * sorted files become a header entry plus one TrashItem each in the shared items list, which
 * TrashAdapter renders directly. Selection changes, dialog results and results from the image
 * viewer all end in the remove helpers and updateButtonStates, which keep the grid spacing, the
 * bottom buttons and the title's select-all label in step with items. On back, the names of
 * recovered files go to the caller.
 */
package com.cylerix.android.keepclean.ui.imageclean

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.android.keepclean.constants.FileConstants
import com.cylerix.android.keepclean.ui.base.BaseActivity
import com.cylerix.android.keepclean.ui.dialog.ImageCleanDeleteProgressDialog
import com.cylerix.android.keepclean.ui.dialog.ImageCleanDeleteTipDialog
import com.cylerix.android.keepclean.util.CleanUtils
import com.cylerix.android.keepclean.util.PropertyUtil
import com.cylerix.android.keepclean.widget.ImageCleanGridDecoration
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelrivik.android.base.utils.CommonUtil
import com.pelrivik.android.base.utils.GlideUtils
import com.pelrivik.android.base.utils.SPHelper
import com.cylerix.android.keepfile.R

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.concurrent.TimeUnit

class TrashActivity : BaseActivity() {

    companion object {
        val separator: String = "_____"
            get() = field
    }

    /**
     * Created once in initView; only its confirm action leads on to the delete progress dialog.
     */
    private var deleteTipDialog: ImageCleanDeleteTipDialog? = null
    /**
     * Replaced with a new instance on every recover or delete, built with mode 1 for recover and 0
     * for delete.
     */
    private var deleteProgressDialog: ImageCleanDeleteProgressDialog? = null
    private lateinit var manager: GridLayoutManager
    private var gridDecoration: ImageCleanGridDecoration? = null
    /**
     * Type ids shared by TrashAdapter's addItemType calls, the span lookup and each entity's
     * itemType getter, so the three must agree.
     */
    private val topItemType = 0
    private var adapter: TrashAdapter? = null
    private val pictureItemType = 1
    /**
     * The adapter is given this same list instance, so every add or remove here shows up in the
     * grid once notifyDataSetChanged is called. Index 0 holds the header whenever the scan
     * produced a list.
     */
    private val items = ArrayList<MultiItemEntity>()
    /**
     * Appended to by refreshItemDecoration with the indices of the second and third grid columns,
     * and passed to ImageCleanGridDecoration.
     */
    private val column1Positions = ArrayList<Int>()
    private val column2Positions = ArrayList<Int>()
    /**
     * File names, without directories, of every item recovered on this visit, whether from the
     * dialog or from the image viewer.
     */
    private val recoveredNames = ArrayList<String>()
    /**
     * True means the next title-button tap selects every picture, false means it clears them.
     * updateButtonStates flips it when all or none are selected.
     */
    private var selectAllFlag = true
    /**
     * Kept so onDestroy can stop the scan's onNext from touching views after the activity is gone.
     */
    private var scanDisposable: Disposable? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_trash
    }

    // The top description spans the whole row, pictures take one cell each
    private fun setupSpanSizeLookup() {
        // manager is lateinit and assigned in initView, so this must not run before initView. If
        // the adapter is null, the item type is null and the position gets one cell.
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(i: Int): Int {
                val itemType = adapter?.getItem(i)?.itemType
                return if (itemType == topItemType) {
                    // Matches the span count of 3 given to GridLayoutManager in initView.
                    3
                } else {
                    1
                }
            }
        }
    }

    private fun showDeleteDialog() {
        deleteProgressDialog = ImageCleanDeleteProgressDialog(0)
        deleteProgressDialog?.setData(getSelectedPaths(), object : ImageCleanDeleteProgressDialog.StatusCallBack {
                    override fun onComplete(): Unit {}

                    override fun onSizeReleased(size: Long): Unit {}

                    // Receives the paths the dialog actually processed, which can be fewer than
                    // the paths passed to setData. Only those items leave the grid.
                    override fun onPathsProcessed(paths: ArrayList<String>) {
                        removeDeletedItems(paths)
                        updateButtonStates()
                    }

                    override fun onCancel() {

                    }
                })
    }

    private fun showRecoverDialog() {
        deleteProgressDialog = ImageCleanDeleteProgressDialog(1)
        deleteProgressDialog?.setData(this.getSelectedPaths(), object : ImageCleanDeleteProgressDialog.StatusCallBack {
            override fun onPathsProcessed(paths: ArrayList<String>) {
                // Reports how many pictures were recovered in this batch before they are removed
                // from the list.
                PropertyUtil.reportTrashRecoverNum(paths.size)
                removeRecoveredItems(paths)
                updateButtonStates()
            }

            override fun onComplete(): Unit {}

            override fun onSizeReleased(size: Long): Unit {}

            override fun onCancel() {

            }
        })
    }

    private fun updateButtonStates() {
        // Only the header entry is left, for example after the last picture is removed or when the
        // scan returned an empty list. The grid and bottom bar are hidden and the empty view is
        // shown instead.
        if (items.size == 1) {
            findViewById<RecyclerView>(R.id.rvTrash).visibility = View.GONE
            findViewById<LinearLayout>(R.id.bottomBar).visibility = View.GONE
            findViewById<View>(R.id.viewEmpty).visibility = View.VISIBLE
            return
        }

        var anySelected = false
        var allSelected = true
        var noneSelected = true

        // A single pass over the pictures, with the header skipped. For three pictures with one
        // selected, the flags end as anySelected true, allSelected false and noneSelected false.
        for (entity in items) {
            if (entity !is TrashItem) {
                continue
            }
            if (entity.isSelected) {
                anySelected = true
                noneSelected = false
            } else {
                allSelected = false
            }
        }

        // With at least one picture selected, both buttons get the active tint and text colour;
        // otherwise both get the dimmed colours.
        if (anySelected) {
            TextViewCompat.setCompoundDrawableTintList(findViewById(R.id.btnRecover), ContextCompat.getColorStateList(this, R.color.t1))
            findViewById<AppCompatTextView>(R.id.btnRecover).setTextColor(ContextCompat.getColor(this, R.color.i1))
            TextViewCompat.setCompoundDrawableTintList(findViewById(R.id.btnDelete), ContextCompat.getColorStateList(this, R.color.t1))
            findViewById<AppCompatTextView>(R.id.btnDelete).setTextColor(ContextCompat.getColor(this, R.color.i1))
        } else {
            TextViewCompat.setCompoundDrawableTintList(findViewById(R.id.btnRecover), ContextCompat.getColorStateList(this, R.color.t4))
            findViewById<AppCompatTextView>(R.id.btnRecover).setTextColor(ContextCompat.getColor(this, R.color.t3))
            TextViewCompat.setCompoundDrawableTintList(findViewById(R.id.btnDelete), ContextCompat.getColorStateList(this, R.color.t4))
            findViewById<AppCompatTextView>(R.id.btnDelete).setTextColor(ContextCompat.getColor(this, R.color.t3))
        }

        // For a mix of selected and unselected pictures, neither branch runs, so the title button
        // keeps its current label and flag.
        if (allSelected) {
            this.selectAllFlag = false
            this.titleBar.setPageRightBtn(this, -1, R.string.Cancel, ContextCompat.getColor(this, R.color.t6))
        }

        if (noneSelected) {
            this.selectAllFlag = true
            this.titleBar.setPageRightBtn(this, -1, R.string.Picturecleaning_Recycle_Selectall)
        }
    }

    override fun initData() {
        // The emitter calls onNext at most once. If the trash list is null, only onComplete fires,
        // items stays empty and the empty view is never shown.
        Observable.create<ArrayList<File>> { observableEmitter -> scanTrashFiles(observableEmitter) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ArrayList<File>> {
                    override fun onComplete() {}

                    override fun onSubscribe(d: Disposable) {
                        scanDisposable = d
                    }

                    override fun onNext(t: ArrayList<File>) {
                        // The header is added first so it sits at position 0, ahead of the
                        // pictures in newest-first order.
                        items.add(TrashTopDescription())
                        t.forEach {
                            items.add(TrashItem().apply {
                                path = it.absolutePath
                            })
                        }
                        setupSpanSizeLookup()
                        // Rebuilt here because column positions depend on the new item count.
                        refreshItemDecoration()
                        adapter?.notifyDataSetChanged()
                        updateButtonStates()
                    }

                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                    }
                })
    }

    override fun initListeners() {
        val activity: TrashActivity = this
        findViewById<AppCompatTextView>(R.id.btnDelete).setOnClickListener {
            onDeleteClick(activity, it)
        }
        findViewById<AppCompatTextView>(R.id.btnRecover).setOnClickListener {
            onRecoverClick(activity, it)
        }
    }

    /**
     * Builds the list in item order. Each TrashItem added in initData has its path set, which the
     * non-null assertion relies on.
     */
    fun getSelectedPaths(): ArrayList<String> {
        val list = ArrayList<String>()
        this.items.forEach {
            if (it is TrashItem && it.isSelected) {
                list.add(it.path!!)
            }
        }
        return list
    }

    // Collects the positions of the second and third grid columns for the spacing decoration
    fun refreshItemDecoration() {
        val desiredWidth = resources.getDimensionPixelOffset(R.dimen.grid_space_imageclean)
        // The previous decoration is removed first so that decorations don't pile up on the
        // RecyclerView.
        gridDecoration?.let { findViewById<RecyclerView>(R.id.rvTrash).removeItemDecoration(it) }

        var i = 0
        items.forEach {
            // The index counts the header too. For example, index 4 gives 4 % 3 = 1 and goes to
            // column1Positions, index 5 goes to column2Positions, and indices 0 and 3 go to
            // neither.
            when (i % 3) {
                1 -> column1Positions.add(i)
                2 -> column2Positions.add(i)
            }
            i++
        }
        gridDecoration = ImageCleanGridDecoration(desiredWidth, column1Positions, column2Positions)
        findViewById<RecyclerView>(R.id.rvTrash).addItemDecoration(gridDecoration!!)
    }

    override fun onTitleRightClick() {
        // Sets every picture to the same state. updateButtonStates then sees all or none selected,
        // flips selectAllFlag and relabels the title button.
        if (this.selectAllFlag) {
            this.items.forEach {
                (it as? TrashItem)?.isSelected = true
            }
        } else {
            this.items.forEach {
                (it as? TrashItem)?.isSelected = false
            }
        }
        adapter?.notifyDataSetChanged()
        updateButtonStates()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 12 is the request code used by onItemClick when it opens ViewImageActivity.
        if (requestCode == 12 && resultCode == RESULT_OK && data != null) {
            val path = data.getStringExtra("INTENT_RESULT_IMAGE_PATH")
            // An operation type of 2 means the viewer recovered the image; any other value,
            // including the default of 1 when the extra is absent, is treated as a delete. A
            // missing path extra makes the non-null assertion throw.
            when (data.getIntExtra("OPERATION_TYPE", 1)) {
                2 -> {
                    removeRecoveredItems(arrayListOf(path!!))
                }
                else -> {
                    removeDeletedItems(arrayListOf(path!!))
                }
            }
            updateButtonStates()
        }
    }

    override fun onBackPressed() {
        val intent = Intent()
        // This returns the names of every file recovered during this visit, from either the dialog
        // or the image viewer, with result code RESULT_OK.
        intent.putExtra("INTENT_RESULT_IMAGE_PATH", this.recoveredNames)
        setResult(RESULT_OK, intent)
        super.onBackPressed()
    }

    override fun onDestroy() {
        scanDisposable?.dispose()
        super.onDestroy()
    }

    private fun onRecoverClick(activity: TrashActivity, view: View) {
        // Recover is ignored during a fast repeat tap or when nothing is selected.
        if (CommonUtil.isFastClick() || activity.getSelectedPaths().size == 0) {
            return
        }
        // The dialog must be built first, because showDialog is called on the instance that
        // showRecoverDialog just stored.
        activity.showRecoverDialog()
        activity.deleteProgressDialog?.showDialog(activity.supportFragmentManager)
    }

    override fun initView() {
        this.setStatusBarColor(R.color.c1)
        this.titleBar?.setBackgroundColorResource(ContextCompat.getColor(this, R.color.c1))
        this.titleBar?.setSubTitleColor(ContextCompat.getColor(this, R.color.t1))
        this.titleBar?.setPageLeftBackDrawableTint(R.color.t1)
        this.titleBar?.setSubPageTitle(R.string.Picturecleaning_Recycle)
        // Matches the initial selectAllFlag of true, so the first tap selects everything.
        this.titleBar?.setPageRightBtn(this, -1, R.string.Picturecleaning_Recycle_Selectall, ContextCompat.getColor(this, R.color.t6))
        adapter = TrashAdapter(items)
        manager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.rvTrash).layoutManager = manager
        findViewById<RecyclerView>(R.id.rvTrash).adapter = this.adapter
        // Runs while items is still empty, so the first decoration has no column positions.
        // initData's onNext rebuilds it.
        this.refreshItemDecoration()
        deleteTipDialog = ImageCleanDeleteTipDialog(0)
        deleteTipDialog?.cancelFunc = {}
        // Confirming the tip builds a fresh delete progress dialog and shows it.
        deleteTipDialog?.confirmFunc = {
            this.showDeleteDialog()
            deleteProgressDialog?.showDialog(supportFragmentManager)
        }
    }

    fun removeRecoveredItems(imagePathList: ArrayList<String>) {
        // The loop runs over a copy so that removing from items while iterating doesn't throw
        // ConcurrentModificationException.
        val list = ArrayList<MultiItemEntity>()
        list.addAll(this.items)
        list.forEach {
            if (it is TrashItem && imagePathList.contains(it.path)) {
                items.remove(it)
            }
        }
        this.refreshItemDecoration()
        adapter?.notifyDataSetChanged()
        // Every passed path is recorded, even one that matched no item in the grid.
        for (path in imagePathList) {
            this.recoveredNames.add(File(path).name)
        }
    }

    fun removeDeletedItems(imagePathList: ArrayList<String>) {
        val list = ArrayList<MultiItemEntity>()
        list.addAll(this.items)
        list.forEach {
            if (it is TrashItem && imagePathList.contains(it.path)) {
                items.remove(it)
            }
        }
        this.refreshItemDecoration()
        adapter?.notifyDataSetChanged()
    }

    private fun onDeleteClick(activity: TrashActivity, view: View) {
        if (!CommonUtil.isFastClick() && activity.getSelectedPaths().size != 0) {
            // When the stored "image_clean_donot_disturb" flag is true, the tip dialog is skipped
            // and the deletion starts at once.
            if (SPHelper.getInstance().getBoolean("image_clean_donot_disturb", false)) {
                activity.showDeleteDialog()
                activity.deleteProgressDialog?.showDialog(activity.supportFragmentManager)
            } else {
                activity.deleteTipDialog?.showDialog(activity.supportFragmentManager)
            }
        }
    }

    fun initExtra() {}

    private inner class TrashAdapter(data: MutableList<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

        init {
            this.addItemType(topItemType, R.layout.item_trash_top_description)
            this.addItemType(pictureItemType, R.layout.item_trash_picture)
        }

        @SuppressLint("StringFormatMatches")
        override fun convert(helper: BaseViewHolder, entity: MultiItemEntity) {
            // The header type has no bound data, so only picture rows are filled in.
            if (entity.itemType == pictureItemType) {
                val item = entity as TrashItem
                val chooseView = helper.getView<ImageView>(R.id.ivChoose)

                val dayView = helper.getView<TextView>(R.id.tvDay)
                if (dayView != null) {
                    // The lint suppression on this method covers this format call, which fills in
                    // the item's daysLeft.
                    dayView.text = getString(R.string.Picturecleaning_Recycle_days, item.daysLeft)
                }
                if (item.isSelected) {
                    chooseView.setImageResource(R.drawable.ic_choose)
                } else {
                    chooseView.setImageResource(R.drawable.ic_un_choose_gray)
                }

                val activity: TrashActivity = this@TrashActivity
                val trashAdapter: TrashAdapter = this
                // Click listeners are set again on every bind, so a recycled view always acts on
                // the item it currently shows.
                chooseView.setOnClickListener {
                    onChooseClick(item, trashAdapter, activity, it)
                }
                GlideUtils.loadImage(item.path, helper.getView(R.id.iv_thumb) as ImageView)
                val itemView = helper.itemView
                if (itemView != null) {
                    itemView.setOnClickListener {
                        onItemClick(activity, item, it)
                    }
                }
            }
        }

        private fun onChooseClick(trashItem: TrashItem, trashAdapter: TrashAdapter, activity: TrashActivity, view: View) {
            if (CommonUtil.isFastClick()) {
                return
            }
            // Toggles just this picture, redraws the whole grid and refreshes the buttons and the
            // title label.
            trashItem.isSelected = !trashItem.isSelected
            trashAdapter.notifyDataSetChanged()
            activity.updateButtonStates()
        }

        private fun onItemClick(activity: TrashActivity, trashItem: TrashItem, view: View) {
            if (CommonUtil.isFastClick()) {
                return
            }
            val intent = Intent(activity, ViewImageActivity::class.java)
            intent.putExtra("intent_path_image_path", trashItem.path)
            // Mode 1 and request code 12 are what onActivityResult checks when the viewer returns.
            intent.putExtra("intent_param_mode", 1)
            activity.startActivityForResult(intent, 12)
        }
    }

    private inner class TrashItem : MultiItemEntity {
        // Setting the path also computes how many days the file has left in the trash
        var path: String? = null
            set(value) {
                // daysLeft is worked out from the file's modification time when the path is
                // assigned and is not updated afterwards. For a file modified 3 days and 5 hours
                // ago, toDays gives 3 and daysLeft becomes FileConstants.MaxCount − 3.
                val file = File(value)
                var diff = System.currentTimeMillis() - file.lastModified()
                daysLeft = FileConstants.MaxCount - TimeUnit.MILLISECONDS.toDays(diff).toInt()
                field = value
            }
        var isSelected: Boolean = false
        override val itemType: Int
            get() = pictureItemType
        var daysLeft: Int = 0
            get() = field
    }

    private inner class TrashTopDescription : MultiItemEntity {
        override val itemType: Int
            get() = topItemType
    }

    private fun scanTrashFiles(emitter: ObservableEmitter<ArrayList<File>>) {
        // The same FileConstants.MaxCount is passed to deleteOldTrash before the trash list is
        // read.
        CleanUtils.getInstance().deleteOldTrash(FileConstants.MaxCount)
        val trashFiles = CleanUtils.getInstance().trashFiles
        if (trashFiles != null) {
            (trashFiles as ArrayList<File>).sortWith(Comparator { file, file2 ->
                compareByModified(file, file2)
            })
            // The list is sorted in place and then emitted, which hands it to onNext on the main
            // thread.
            emitter.onNext(trashFiles)
        }
        emitter.onComplete()
    }

    // Newest files first
    private fun compareByModified(file: File, file2: File): Int {
        // Orders files newest first. For modified times of 200 and 100, the first file gets −1 and
        // sorts ahead of the second; equal times give 0.
        return if (file.lastModified() > file2.lastModified()) {
            -1
        } else {
            if (file.lastModified() < file2.lastModified()) 1 else 0
        }
    }
}
