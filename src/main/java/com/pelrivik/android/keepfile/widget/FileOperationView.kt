/*
 * Implements a selection action bar that is attached to the current activity's root view and acts
 * on a list of selected MsBaseInfo items. The owning screen feeds the selection through setData,
 * addItem and removeItems, and each change recomputes the count label and which buttons are
 * enabled through updateBars. Button taps hand the selection to dialogs (paste, rename, detail,
 * compress, confirm) or to sharing and opening, then call dismiss. Deletion runs in an Observable
 * and finishes by posting a DeleteEvent on RxBus. Detaching from the window resets isShowing,
 * restores the status bar color, notifies onActionCallback and clears FileOperationViewHolder.
 */
package com.pelrivik.android.keepfile.widget

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.FileUtils
import com.pelrivik.android.base.RxBus
import com.pelrivik.android.base.utils.CommonUtil
import com.pelrivik.android.keepfile.R
import com.pelrivik.android.keepfile.constant.PageFromHolder
import com.pelrivik.android.keepfile.dialog.ConfirmDialog
import com.pelrivik.android.keepfile.dialog.FileDetailDialog
import com.pelrivik.android.keepfile.dialog.FileDoCompressDialog
import com.pelrivik.android.keepfile.dialog.FilePasteDialog
import com.pelrivik.android.keepfile.dialog.FileRenameDialog
import com.pelrivik.android.keepfile.dialog.LoadingDialog
import com.pelrivik.android.keepfile.et.RxJavaEt
import com.pelrivik.android.keepfile.event.DeleteEvent
import com.pelrivik.android.keepfile.event.DismissEvent
import com.pelrivik.android.keepfile.model.MsBaseInfo
import com.pelrivik.android.keepfile.model.MsFolderInfo
import com.pelrivik.android.keepfile.module.MediaStoreModule
import com.pelrivik.android.keepfile.ui.base.BaseView
import com.pelrivik.android.keepfile.ui.common.NodeFileOpenUtils
import com.pelrivik.android.keepfile.uitls.ActivityUtils
import com.pelrivik.android.keepfile.uitls.FileOperationViewHolder
import com.pelrivik.android.keepfile.uitls.compress.CompressManager
import com.pelrivik.android.keepfile.widget.adapter.CategoryAdapter

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

import java.util.LinkedList

/**
 * init copies the optional constructor list into the internal selection, so later calls edit that
 * copy and never the caller's list.
 */
class FileOperationView(context: Context, data: List<MsBaseInfo>? = null) :
    BaseView(context) {

    /**
     * 数据源
     */
    private val data = LinkedList<MsBaseInfo>()

    /**
     * Returns the internal list itself, so changes a caller makes through it skip updateBars and
     * leave the count label and buttons out of date.
     */
    fun getData(): LinkedList<MsBaseInfo> = data

    /**
     * Equals the number of items in the selection, which is the same number the count label shows.
     */
    fun getSelectNum(): Int {
        return data.size
    }

    /**
     * Receives select-all requests and the notice from onDetachedFromWindow; when null, both are
     * ignored.
     */
    var onActionCallback: OnActionCallback? = null

    /**
     * Set by setMode; FILE_ALL_PICKER also stops onDetachedFromWindow from changing the status bar
     * color.
     */
    private var mode = CategoryAdapter.Mode.NORMAL

    /**
     * Saved in show and put back on detach; if it is still null at detach time, colorPrimary is
     * used instead.
     */
    private var statusBarColor: Int? = null

    /**
     * Set only when show actually adds the view, and cleared only in onDetachedFromWindow, not in
     * dismiss, so it stays true until the removal really detaches the view.
     */
    private var isShowing = false
    fun isShowing() = isShowing

    /**
     * Adds the view to the activity's root container at most once; with no root container the call
     * does nothing. The window's current status bar color is saved so onDetachedFromWindow can put
     * it back.
     */
    fun show() {
        if (isShowing) {
            return
        }
        val decorView = getDecorView() ?: return
        if (!isAddedTo(decorView)) {
            isShowing = true
            decorView.addView(this)
            FileOperationViewHolder.setView(this)
        }
        updateBars()
        statusBarColor = activity.window.statusBarColor
    }

    /**
     * DismissEvent is posted even when the view is not attached or the root is missing. Returns
     * true only when this call removed the view, and the rest of the teardown then runs in
     * onDetachedFromWindow.
     */
    fun dismiss(): Boolean {
        RxBus.getInstance().post(DismissEvent())
        val decorView = getDecorView() ?: return false
        return if (isAddedTo(decorView)) {
            decorView.removeView(this)
            true
        } else {
            false
        }
    }

    /**
     * Acts only while hidden, so a second call while showing does not replace the selection.
     * setData still runs if show found no root view.
     */
    fun showWith(info: MsBaseInfo?) {
        if (!isShowing) {
            show()
            setData(info)
        }
    }

    /**
     * A null item is ignored; otherwise the selection becomes exactly this one item.
     */
    fun setData(info: MsBaseInfo?) {
        if (info == null) {
            return
        }
        setData(listOf(info))
    }

    /**
     * Replaces the whole selection. Null leaves it unchanged, while an empty list clears it and
     * disables the actions.
     */
    fun setData(data: List<MsBaseInfo>?) {
        if (data == null) {
            return
        }
        this.data.clear()
        this.data.addAll(data)
        updateBars()
    }

    /**
     * Appends without checking for duplicates, so adding the same item twice counts it twice in
     * the label.
     */
    fun addItem(info: MsBaseInfo?) {
        if (info == null) {
            return
        }
        data.add(info)
        updateBars()
    }

    fun addItems(list: List<MsBaseInfo>?) {
        if (list == null) {
            return
        }
        data.addAll(list)
        updateBars()
    }

    fun removeItem(info: MsBaseInfo?) {
        if (info == null) {
            return
        }
        removeItems(listOf(info))
    }

    /**
     * removeAll matches by equals and removes every occurrence of each given item.
     */
    fun removeItems(list: List<MsBaseInfo>?) {
        if (list == null) {
            return
        }
        data.removeAll(list)
        updateBars()
    }

    fun clearItems() {
        data.clear()
        updateBars()
    }

    /**
     * The lookups in init are not null-checked, so this layout must contain every view id they
     * use.
     */
    override fun getLayoutId(): Int {
        return com.cylerix.android.keepfile.R.layout.layout_file_operation
    }

    /**
     * Only the views in the main layout are wired here. The More popup buttons sit in a ViewStub
     * and are wired in initMore after it is inflated. The top bar is padded by the status bar
     * height so its content sits below it, and setSelAll(false) sets the starting select-all icon.
     */
    init {
        if (data != null) {
            this.data.addAll(data)
        }
        findViewById<AppCompatTextView>(R.id.tv_share).setOnClickListener { v -> onShareClick(context, v) }
        findViewById<AppCompatTextView>(R.id.tv_move).setOnClickListener { v -> onMoveClick(context, v) }
        findViewById<AppCompatTextView>(R.id.tv_delete).setOnClickListener { v -> onDeleteClick(context, v) }
        findViewById<AppCompatTextView>(R.id.tv_more).setOnClickListener { v -> onMoreClick(context, v) }

        findViewById<FrameLayout>(R.id.ll_action_mode_bar).setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)
        findViewById<AppCompatImageView>(R.id.iv_close).setOnClickListener { v -> onCloseClick(v) }
        findViewById<AppCompatImageView>(R.id.iv_select_all).setOnClickListener { v -> onSelectAllClick(v) }

        findViewById<AppCompatTextView>(R.id.tv_private_move)
            .setOnClickListener { v -> onPrivateMoveClick(v) }
        findViewById<AppCompatTextView>(R.id.tv_private_delete)
            .setOnClickListener { v -> onPrivateDeleteClick(v) }

        findViewById<TextView>(R.id.tv_compress_confirm)
            .setOnClickListener { v -> onCompressConfirmClick(v) }
        findViewById<TextView>(R.id.tv_compress_cancel)
            .setOnClickListener { v -> onCompressCancelClick(v) }

        updateBars()

        setSelAll(false)
    }

    /**
     * For PRIVATE, COMPRESS and every other mode except FILE_ALL_PICKER, exactly one of the three
     * bars ends up visible. FILE_ALL_PICKER hides the whole view and leaves the bars as they were.
     */
    fun setMode(mode: CategoryAdapter.Mode) {
        this.mode = mode
        if (mode == CategoryAdapter.Mode.FILE_ALL_PICKER) {
            this.visibility = View.GONE
        } else if (mode == CategoryAdapter.Mode.PRIVATE) {
            findViewById<LinearLayout>(R.id.ll_operation_bar).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_private_operation_bar).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_compress_operation_bar).visibility = View.GONE
        } else if (mode == CategoryAdapter.Mode.COMPRESS) {
            findViewById<LinearLayout>(R.id.ll_operation_bar).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_private_operation_bar).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_compress_operation_bar).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_operation_bar).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_private_operation_bar).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_compress_operation_bar).visibility = View.GONE
        }
    }

    /**
     * The select-all flag and its icon change only through setSelAll, so tapping the icon has no
     * visible effect until the owner calls setSelAll.
     */
    private var selAll = false
    fun setSelAll(selAll: Boolean) {
        this.selAll = selAll
        findViewById<AppCompatImageView>(R.id.iv_select_all)
            .setImageResource(
                if (selAll) {
                    com.cylerix.android.keepfile.R.drawable.svg_ic_select_all_01
                } else {
                    com.cylerix.android.keepfile.R.drawable.svg_ic_select_all_02
                }
            )
    }

    /**
     * 分享
     */
    private fun onShareClick(context: Context, v: View) {
        PageFromHolder.sync(context)
        // If no activity can be resolved from the context, nothing is shared and the bar stays
        // open. Otherwise each item's data field is passed on as a file path.
        val activity = ActivityUtils.getActivity(context) ?: return
        val paths = ArrayList<String>()
        for (info in data) {
            paths.add(info.data)
        }
        NodeFileOpenUtils().shareFiles(activity, paths)
        dismiss()
    }

    /**
     * 移动
     */
    private fun onMoveClick(context: Context, v: View) {
        PageFromHolder.refresh(context)
        // With an empty selection the tap does nothing and the bar stays open. The dialog gets a
        // copy, so later edits to the selection do not reach it.
        if (data.isNotEmpty()) {
            val dialog = FilePasteDialog()
            dialog.setData(data.toList(), FilePasteDialog.Type.MOVE)
            dialog.showInTopActivity()
            dismiss()
        }
    }

    /**
     * 删除
     */
    private fun onDeleteClick(context: Context, v: View) {
        PageFromHolder.attach(context)
        // The files are deleted inside the confirm dialog's callback, not here.
        showDeleteConfirm()
    }

    /**
     * 更多
     */
    private fun onMoreClick(context: Context, v: View) {
        PageFromHolder.prepare(context)
        // Works as a three-state toggle. fl_bg is null until the ViewStub is inflated, so the
        // first tap runs initMore, and later taps switch the popup between shown and hidden.
        if (findViewById<FrameLayout>(R.id.fl_bg) == null) {
            initMore()
        } else if (findViewById<FrameLayout>(R.id.fl_bg).visibility != View.VISIBLE) {
            findViewById<FrameLayout>(R.id.fl_bg).visibility = View.VISIBLE
        } else {
            hideMore()
        }
    }

    /**
     * 关闭按钮
     */
    private fun onCloseClick(v: View) {
        dismiss()
    }

    /**
     * 全选
     */
    private fun onSelectAllClick(v: View) {
        // Asks the owner for the opposite of the current state; for example, with selAll false it
        // requests true. The owner decides what to select and whether to call setSelAll.
        onActionCallback?.onSelectAll(!selAll)
    }

    /**
     * 移动（保险柜）
     */
    private fun onPrivateMoveClick(v: View) {
        PageFromHolder.resume()
        if (data.isNotEmpty()) {
            val dialog = FilePasteDialog()
            dialog.setData(data.toList(), FilePasteDialog.Type.MOVE)
            dialog.showInTopActivity()
            dismiss()
        }

    }

    /**
     * 删除（保险柜）
     */
    private fun onPrivateDeleteClick(v: View) {
        PageFromHolder.pause()
        showPrivateDeleteConfirm()

    }

    /**
     * 确认压缩
     */
    private fun onCompressConfirmClick(v: View) {
        // Compresses every selected path with FileDoCompressDialog.defaultCompressType. The More
        // popup entry passes its own type value instead.
        if (data.isNotEmpty()) {
            val dialog = FileDoCompressDialog()
            val paths = ArrayList<String>()
            for (info in data) {
                paths.add(info.data)
            }
            dialog.startCompress(paths, FileDoCompressDialog.defaultCompressType)
            dismiss()
        }
    }

    /**
     * 取消压缩
     */
    private fun onCompressCancelClick(v: View) {
        dismiss()
    }

    /**
     * Calls the function at once on the current thread; no scheduling is added.
     */
    private fun runAction(function: () -> Unit) {
        run(function)
    }

    /**
     * 初始化Popup列表
     */
    private fun initMore() {
        try {
            // inflate replaces the stub in the hierarchy, so on any later call the stub lookup is
            // null and only the listener wiring runs again. Each popup entry ignores quick repeat
            // taps through CommonUtil.isFastClick.
            val stub = findViewById<ViewStub>(R.id.vs_more)
            if (stub != null) {
                stub.inflate()
            }
            findViewById<FrameLayout>(R.id.fl_bg)?.setOnClickListener {
                if (CommonUtil.isFastClick()) {
                    return@setOnClickListener
                }
                hideMore()
            }
            // Copy works on the whole selection, while rename, open and detail below use only the
            // first item. That is why updateActionButtons disables those three when more than one
            // item is selected.
            findViewById<AppCompatTextView>(R.id.tv_copy)?.setOnClickListener {
                if (CommonUtil.isFastClick()) {
                    return@setOnClickListener
                }
                PageFromHolder.init(context)
                if (data.isNotEmpty()) {
                    val dialog = FilePasteDialog()
                    dialog.setData(data.toList(), FilePasteDialog.Type.COPY)
                    dialog.showInTopActivity()
                    dismiss()
                }
            }
            findViewById<AppCompatTextView>(R.id.tv_rename)?.setOnClickListener {
                if (CommonUtil.isFastClick()) {
                    return@setOnClickListener
                }
                PageFromHolder.update(context)
                if (data.isNotEmpty()) {
                    val dialog = FileRenameDialog()
                    dialog.setFileInfo(data.first())
                    dialog.showInTopActivity()
                    dismiss()
                }
            }
            findViewById<AppCompatTextView>(R.id.tv_open)?.setOnClickListener {
                if (CommonUtil.isFastClick()) {
                    return@setOnClickListener
                }
                PageFromHolder.save(context)
                if (data.isNotEmpty()) {
                    nodeFileOpenUtils.openFile(context, data.first())
                    dismiss()
                }
            }
            findViewById<AppCompatTextView>(R.id.tv_do_compress)?.setOnClickListener {
                if (CommonUtil.isFastClick()) {
                    return@setOnClickListener
                }
                runAction {
                    if (data.isNotEmpty()) {
                        val dialog = FileDoCompressDialog()
                        val paths = ArrayList<String>()
                        for (info in data) {
                            paths.add(info.data)
                        }
                        dialog.startCompress(paths, 8)
                        dismiss()
                    }
                }
            }
            // Decompress opens the first item with the same openFile call as Open. The entry is
            // visible only when exactly one supported archive is selected.
            findViewById<AppCompatTextView>(R.id.tv_de_compress)?.setOnClickListener {
                if (CommonUtil.isFastClick()) {
                    return@setOnClickListener
                }
                if (data.isNotEmpty()) {
                    nodeFileOpenUtils.openFile(context, data.first())
                    dismiss()
                }
            }
            findViewById<AppCompatTextView>(R.id.tv_detail)?.setOnClickListener {
                if (CommonUtil.isFastClick()) {
                    return@setOnClickListener
                }
                PageFromHolder.detach(context)
                if (data.isNotEmpty()) {
                    val dialog = FileDetailDialog()
                    dialog.setPath(data.first().data)
                    dialog.showInTopActivity()
                    dismiss()
                }
            }
            // Runs after inflation so the new popup buttons get the right enabled states. Before
            // inflation, updateActionButtons skips them through its null-safe lookups.
            updateBars()
        } catch (e: Throwable) {
        }
    }

    private val nodeFileOpenUtils by lazy {
        NodeFileOpenUtils()
    }

    /**
     * Returns null when no activity can be resolved from the context, and show and dismiss then do
     * nothing.
     */
    private fun getDecorView(): ViewGroup? {
        val activity = ActivityUtils.getActivity(context) ?: return null
        return activity.findViewById(
            com.cylerix.android.keepfile.R.id.root
        )
    }

    /**
     * Every change to the selection ends here, so the label and the buttons match data.
     */
    private fun updateBars() {
        updateSelectNum()
        updateActionButtons()
    }

    /**
     * Example: two files take the else branch, so copy and compress stay enabled while rename,
     * open and detail are turned off. The folder loop after the when then disables share and open
     * if any item is an MsFolderInfo, overriding the branch. Views from the More stub use ?.
     * because they may not be inflated yet.
     */
    private fun updateActionButtons() {
        when {
            data.size == 0 -> {
                findViewById<AppCompatTextView>(R.id.tv_share).isEnabled = false
                findViewById<AppCompatTextView>(R.id.tv_move).isEnabled = false
                findViewById<AppCompatTextView>(R.id.tv_delete).isEnabled = false

                findViewById<TextView>(R.id.tv_copy)?.isEnabled = false
                findViewById<TextView>(R.id.tv_rename)?.isEnabled = false
                findViewById<TextView>(R.id.tv_open)?.isEnabled = false
                findViewById<TextView>(R.id.tv_detail)?.isEnabled = false
                findViewById<TextView>(R.id.tv_do_compress)?.isEnabled = false
                findViewById<ImageView>(R.id.iv_do_compress_vip)?.isEnabled = false
                findViewById<TextView>(R.id.tv_de_compress)?.visibility = View.GONE
                findViewById<TextView>(R.id.tv_private_move)?.isEnabled = false
                findViewById<TextView>(R.id.tv_private_delete)?.isEnabled = false
                findViewById<TextView>(R.id.tv_compress_confirm)?.isEnabled = false
                findViewById<TextView>(R.id.tv_compress_cancel)?.isEnabled = false
            }
            data.size == 1 -> {
                findViewById<AppCompatTextView>(R.id.tv_share).isEnabled = true
                findViewById<AppCompatTextView>(R.id.tv_move).isEnabled = true
                findViewById<AppCompatTextView>(R.id.tv_delete).isEnabled = true

                findViewById<TextView>(R.id.tv_copy)?.isEnabled = true
                findViewById<TextView>(R.id.tv_rename)?.isEnabled = true
                findViewById<TextView>(R.id.tv_open)?.isEnabled = true
                findViewById<TextView>(R.id.tv_detail)?.isEnabled = true
                findViewById<TextView>(R.id.tv_do_compress)?.isEnabled = true
                findViewById<ImageView>(R.id.iv_do_compress_vip)?.isEnabled = true
                // Decompress is shown only for a single item whose path CompressManager recognises
                // as a supported archive.
                if (CompressManager.isSupportedArchive(data.first().data)) {
                    findViewById<TextView>(R.id.tv_de_compress)?.visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.tv_de_compress)?.visibility = View.GONE
                }
                findViewById<TextView>(R.id.tv_private_move)?.isEnabled = true
                findViewById<TextView>(R.id.tv_private_delete)?.isEnabled = true
                findViewById<TextView>(R.id.tv_compress_confirm)?.isEnabled = true
                findViewById<TextView>(R.id.tv_compress_cancel)?.isEnabled = true
            }
            else -> {
                findViewById<AppCompatTextView>(R.id.tv_share).isEnabled = true
                findViewById<AppCompatTextView>(R.id.tv_move).isEnabled = true
                findViewById<AppCompatTextView>(R.id.tv_delete).isEnabled = true

                findViewById<TextView>(R.id.tv_copy)?.isEnabled = true
                findViewById<TextView>(R.id.tv_rename)?.isEnabled = false
                findViewById<TextView>(R.id.tv_open)?.isEnabled = false
                findViewById<TextView>(R.id.tv_detail)?.isEnabled = false
                findViewById<TextView>(R.id.tv_do_compress)?.isEnabled = true
                findViewById<ImageView>(R.id.iv_do_compress_vip)?.isEnabled = true
                findViewById<TextView>(R.id.tv_de_compress)?.visibility = View.GONE
                findViewById<TextView>(R.id.tv_private_move)?.isEnabled = true
                findViewById<TextView>(R.id.tv_private_delete)?.isEnabled = true
                findViewById<TextView>(R.id.tv_compress_confirm)?.isEnabled = true
                findViewById<TextView>(R.id.tv_compress_cancel)?.isEnabled = true
            }
        }
        // One folder is enough to disable both buttons, so the loop stops at the first one it
        // finds.
        for (info in data) {
            if (info is MsFolderInfo) {
                findViewById<AppCompatTextView>(R.id.tv_share).isEnabled = false
                findViewById<TextView>(R.id.tv_open)?.isEnabled = false
                break
            }
        }
    }

    /**
     * The count is turned into a string and passed as the argument of the operation_txt_selected
     * format resource.
     */
    private fun updateSelectNum() {
        findViewById<TextView>(R.id.tv_select_num)
            .text = context.getString(
                com.cylerix.android.keepfile.R.string.operation_txt_selected,
                "${data.size}"
            )
    }

    /**
     * The files are deleted in the dialog's onCancel callback, and onConfirm does nothing. The
     * selection is copied before dismiss, so the background delete is not affected by later edits.
     */
    private fun showDeleteConfirm() {
        val dialog = ConfirmDialog()
        dialog.setContentRes(com.cylerix.android.keepfile.R.string.operation_txt_delete_warn)
        dialog.setListener(object : ConfirmDialog.OnBtnClickListener {
            override fun onConfirm(dialog: ConfirmDialog) {

            }

            override fun onCancel(dialog: ConfirmDialog) {
                deleteItems(data.toList())
                dismiss()
                dialog.dismiss()
            }
        })
        dialog.showInTopActivity()
    }

    private fun showPrivateDeleteConfirm() {
        val dialog = ConfirmDialog()
        dialog.setContentRes(com.cylerix.android.keepfile.R.string.operation_txt_delete_warn)
        dialog.setListener(object : ConfirmDialog.OnBtnClickListener {
            override fun onConfirm(dialog: ConfirmDialog) {
            }

            // The list is copied before dismiss(), so the background loop and the DeleteEvent work
            // on this snapshot even if the live selection is changed or cleared afterwards. Unlike
            // deleteItems, only FileUtils.delete runs for each path here.
            override fun onCancel(dialog: ConfirmDialog) {
                val dataCopy = data.toList()

                Observable.create<Int> {
                    for (msBaseInfo in dataCopy) {
                        FileUtils.delete(msBaseInfo.data)
                    }
                    it.onNext(0)
                    it.onComplete()
                }.compose(RxJavaEt.getIo2MainObsT())
                    .subscribe {
                        RxBus.getInstance()
                            .post(DeleteEvent(dataCopy))
                    }

                dismiss()
                dialog.dismiss()
            }
        })
        dialog.showInTopActivity()
    }

    /**
     * Checks direct children only; a view nested deeper inside g counts as not added.
     */
    private fun isAddedTo(g: ViewGroup?): Boolean {
        g ?: return false
        return g.indexOfChild(this) >= 0
    }

    /**
     * Reverses show and runs on any removal from the window, not only through dismiss. It restores
     * the saved status bar color unless the mode is FILE_ALL_PICKER, resets isShowing so show can
     * add the view again, hides the popup and clears the holder reference.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (mode != CategoryAdapter.Mode.FILE_ALL_PICKER) {
            @Suppress("DEPRECATION")
            activity.window.statusBarColor =
                statusBarColor ?: ContextCompat.getColor(
                    context,
                    com.cylerix.android.keepfile.R.color.colorPrimary
                )
        }
        isShowing = false
        hideMore()
        onActionCallback?.onDismiss()
        FileOperationViewHolder.setView(null)
    }

    /**
     * Returns early before the stub is inflated or when the popup is already hidden, so it can be
     * called at any time.
     */
    private fun hideMore() {
        if (findViewById<FrameLayout>(R.id.fl_bg) == null) {
            return
        }
        if (findViewById<FrameLayout>(R.id.fl_bg).visibility == View.GONE) {
            return
        }
        findViewById<FrameLayout>(R.id.fl_bg).visibility = View.GONE
    }

    /**
     * The same list is used both for the deletion loop and as the DeleteEvent payload, so it must
     * not change while the deletion runs. The event is posted from subscribe, after
     * deleteFilesInBackground has emitted.
     */
    fun deleteItems(data: List<MsBaseInfo>) {
        Observable.create<Int> {
            deleteFilesInBackground(data, it)
        }.compose(RxJavaEt.getIo2MainObsT())
            .subscribe {
                postDeleteEvent(data, it)
            }
    }

    /**
     * The emitted value is ignored; only the list is published in the event.
     */
    private fun postDeleteEvent(data: List<MsBaseInfo>, it: Int?) {
        RxBus.getInstance().post(DeleteEvent(data))
    }

    /**
     * For each item, FileUtils.delete runs on the path before the MediaStore entry for the same path is
     * removed. A single 0 is emitted once, after the loop, so subscribers see exactly one
     * completion.
     */
    private fun deleteFilesInBackground(
        data: List<MsBaseInfo>,
        emitter: ObservableEmitter<Int>
    ) {
        for (info in data) {
            FileUtils.delete(info.data)
            MediaStoreModule.scanPaths(info.data)
        }
        emitter.onNext(0)
        emitter.onComplete()
    }

    /**
     * onSelectAll carries the requested state, and onDismiss is called from onDetachedFromWindow.
     */
    interface OnActionCallback {
        fun onSelectAll(selectAll: Boolean)
        fun onDismiss()
    }

    private val copyDialog by lazy {
        LoadingDialog()
    }
}
