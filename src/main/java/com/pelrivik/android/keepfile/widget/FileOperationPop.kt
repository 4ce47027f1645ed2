/*
 * Builds a per-file popup menu whose entries depend on the browsing mode, and runs the action
 * picked from it: delete, move, copy, rename, details, lock into private storage, share, restore
 * from private storage, or view and choose, which go back to the caller. prepareMenu stores the
 * target item and listener and builds a SimplyMenuPopupWindow. showAt or showMenu then displays
 * it, and reset dismisses it and drops it. Each click handler reads the stored item when it runs
 * and closes the menu afterwards. Deletions remove files and rescan their paths inside an
 * Observable composed with RxJavaEt.getIo2MainObsT, then post a DeleteEvent on RxBus so other
 * screens can react.
 */
package com.pelrivik.android.keepfile.widget

import android.app.Activity
import android.content.Context
import android.view.View
import com.cylerix.android.keepfile.R
import com.pelrivik.android.base.RxBus
import com.pelrivik.android.base.coustom.dialog.DialogUtils
import com.pelrivik.android.base.utils.FileUtils
import com.pelrivik.android.keepfile.dialog.ConfirmDialog
import com.pelrivik.android.keepfile.dialog.FileDetailDialog
import com.pelrivik.android.keepfile.dialog.FilePasteDialog
import com.pelrivik.android.keepfile.dialog.FileRenameDialog
import com.pelrivik.android.keepfile.dialog.LoadingDialog
import com.pelrivik.android.keepfile.et.RxJavaEt
import com.pelrivik.android.keepfile.event.DeleteEvent
import com.pelrivik.android.keepfile.model.MsBaseInfo
import com.pelrivik.android.keepfile.module.MediaStoreModule
import com.pelrivik.android.keepfile.ui.common.NodeFileOpenUtils
import com.pelrivik.android.keepfile.ui.unlock.LockFileUtils
import com.pelrivik.android.keepfile.uitls.KfToastUtils
import com.pelrivik.android.keepfile.widget.adapter.CategoryAdapter
import io.reactivex.Observable

/**
 * Holds one file's menu; prepareMenu must run before showAt or showMenu, because both do nothing while
 * menuWindow is null.
 */
class FileOperationPop(private var context: Context) {

    /**
     * Read by the menu callbacks at click time, so a later prepareMenu call retargets any menu still
     * open.
     */
    private lateinit var data: MsBaseInfo
    /**
     * Null until prepareMenu builds a window, and set back to null by reset.
     */
    private var menuWindow: SimplyMenuPopupWindow? = null
    /**
     * The single move/copy dialog; each new move, copy or restore dismisses the previous one
     * before replacing it, so they never stack.
     */
    private var pasteDialog: FilePasteDialog? = null
    /**
     * Created on first use and then reused, so every lock operation shows and hides the same
     * LoadingDialog instance.
     */
    private val copyDialogLazy = lazy { LoadingDialog() }
    private var itemClickListener: OnPopItemClickListener? = null
    /**
     * PRIVATE gets the private menu, FILE_ALL_PICKER and COMPRESS share the picker menu, and any
     * other mode gets the default menu. A repeated call replaces menuWindow without dismissing the
     * old window, so call reset first if one may be showing.
     */
    fun prepareMenu(data: MsBaseInfo, mode: CategoryAdapter.Mode, onPopItemClickListener: OnPopItemClickListener) {
        this.data = data
        this.itemClickListener = onPopItemClickListener
        if (mode == CategoryAdapter.Mode.PRIVATE) {
            showPrivateMenu()
        } else if (mode == CategoryAdapter.Mode.FILE_ALL_PICKER) {
            showPickerMenu()
        } else if (mode == CategoryAdapter.Mode.COMPRESS) {
            showPickerMenu()
        } else {
            showDefaultMenu()
        }
    }

    /**
     * Closes the menu of the previous item before the popup is bound to another one.
     */
    fun reset() {
        menuWindow?.dismiss()
        menuWindow = null
    }

    fun showAt(view: View) {
        menuWindow?.apply {
            show(view, 1, 2, 0, 0)
        }
    }

    /**
     * Deletes and rescans the items in list order, then emits a single value after the whole loop.
     * The result is one DeleteEvent carrying the full list. An empty list skips the loop and still
     * posts an event.
     */
    fun deleteItems(data: List<MsBaseInfo>) {
        Observable
                .create<Int> {
                    data.forEach { item ->
                        com.blankj.utilcode.util.FileUtils.delete(item.data)
                        MediaStoreModule.scanPaths(item.data)
                    }
                    it.onNext(0)
                    it.onComplete()
                }
                .compose(RxJavaEt.getIo2MainObsT<Int>())
                .subscribe {
                    RxBus.getInstance().post(DeleteEvent(data))
                }
    }

    /**
     * onView is reached only from the picker menu (index 0). onChoose comes from the default menu
     * (index 0) and the picker menu (index 1). The private menu calls neither.
     */
    interface OnPopItemClickListener {
        fun onView()
        fun onChoose()
    }

    /**
     * Uses showMenuAt, whereas showAt uses show; both skip silently while no window is prepared.
     */
    fun showMenu(view: View) {
        if (menuWindow != null) {
            menuWindow!!.showMenuAt(view)
        }
    }

    private fun getCopyDialog(): LoadingDialog {
        return copyDialogLazy.value
    }

    private fun showDefaultMenu() {
        // Directories get seven entries with no share. Files get eight, with share at index 7, so
        // the index 7 branch below can only fire for files.
        val menu = if (FileUtils.isDirByPath(data.data)) {
            arrayListOf(
                    context.getString(R.string.choose),
                    context.getString(R.string.operation_txt_delete),
                    context.getString(R.string.operation_txt_move),
                    context.getString(R.string.operation_txt_copy),
                    context.getString(R.string.operation_txt_rename),
                    context.getString(R.string.operation_txt_detail),
                    context.getString(R.string.operation_txt_secret)
            )
        } else {
            arrayListOf(
                    context.getString(R.string.choose),
                    context.getString(R.string.operation_txt_delete),
                    context.getString(R.string.operation_txt_move),
                    context.getString(R.string.operation_txt_copy),
                    context.getString(R.string.operation_txt_rename),
                    context.getString(R.string.operation_txt_detail),
                    context.getString(R.string.operation_txt_secret),
                    context.getString(R.string.operation_txt_share)
            )
        }
        // The when indices are positions in the menu list above, so reordering the strings changes
        // which action each entry runs.
        menuWindow = SimplyMenuPopupWindow(context, menu) { _, _, index ->
            when (index) {
                0 -> itemClickListener?.onChoose()
                1 -> {
                    showDeleteConfirm()
                }
                2 -> {
                    pasteDialog?.dismiss()
                    pasteDialog = FilePasteDialog()
                    pasteDialog?.setData(arrayListOf(data), FilePasteDialog.Type.MOVE)
                    pasteDialog?.showInTopActivity()
                }
                3 -> {
                    pasteDialog?.dismiss()
                    pasteDialog = FilePasteDialog()
                    pasteDialog?.setData(arrayListOf(data), FilePasteDialog.Type.COPY)
                    pasteDialog?.showInTopActivity()
                }
                4 -> {
                    FileRenameDialog()
                            .apply {
                                setFileInfo(data)
                            }
                            .showInTopActivity()
                }
                5 -> {
                    FileDetailDialog()
                            .apply {
                                setPath(data.data)
                            }
                            .showInTopActivity()
                }
                6 -> {
                    showPrivateAddConfirmDialog()
                }
                7 -> {
                    // The cast requires the context given to the constructor to be an Activity;
                    // otherwise sharing throws ClassCastException.
                    NodeFileOpenUtils().shareFiles(
                        context as Activity,
                        mutableListOf(data.data)
                    )
                }
            }
            // Runs after every index, including ones no branch matched.
            menuWindow?.dismiss()
        }
    }

    private fun showPrivateMenu() {
        val menu = arrayListOf(
                context.getString(R.string.secret_txt_remove),
                context.getString(R.string.operation_txt_delete)
        )
        menuWindow = SimplyMenuPopupWindow(context, menu) { _, _, index ->
            when (index) {
                0 -> {
                    // onSuccess only shows a toast. onResult with a non-empty list opens a move
                    // dialog for the returned items. An empty list does nothing, and null shows
                    // the failure toast.
                    LockFileUtils.restoreFromPrivate(arrayListOf(data), object : LockFileUtils.LockCallBack {
                        override fun onSuccess() {
                            KfToastUtils.showToast(R.string.WhatsAppArrangement_ReductionSuccess)
                        }

                        override fun onResult(list: MutableList<MsBaseInfo>?) {
                            if (list != null) {
                                if (list.size > 0) {
                                    pasteDialog?.dismiss()
                                    pasteDialog = FilePasteDialog()
                                    pasteDialog?.setData(list, FilePasteDialog.Type.MOVE)
                                    pasteDialog?.showInTopActivity()
                                }
                            } else {
                                KfToastUtils.showToast(R.string.WhatsAppArrangement_ReductionFailure)
                            }
                        }
                    })
                }
                1 -> {
                    showDeleteConfirm()
                }
            }
            menuWindow?.dismiss()
        }
    }

    private fun showPickerMenu() {
        val menu = arrayListOf(
                context.getString(R.string.common_btn_view),
                context.getString(R.string.choose)
        )
        menuWindow = SimplyMenuPopupWindow(context, menu) { _, _, index ->
            when (index) {
                0 -> itemClickListener?.onView()
                1 -> itemClickListener?.onChoose()
            }
            menuWindow?.dismiss()
        }
    }

    /**
     * Deletes the item stored in data when the delete button is pressed; the cancel button has no
     * listener.
     */
    private fun showDeleteConfirm() {
        DialogUtils.createDualButtonDialog(context,
                context.getString(R.string.operation_txt_delete_warn) + "\n\n",
                R.string.operation_txt_delete,
                R.string.common_cancel,
                { d, _ ->
                    deleteData()
                    // deleteData only starts the asynchronous deletion, so the dialog closes
                    // before the file is actually gone.
                    d.dismiss()
                },
                null).show()
    }

    private fun showPrivateAddConfirmDialog() {
        val dialog = ConfirmDialog().apply {
            setContentRes(R.string.operation_txt_secret_warn)
            setListener(object : ConfirmDialog.OnBtnClickListener {
                override fun onConfirm(dialog: ConfirmDialog) {

                }

                override fun onCancel(dialog: ConfirmDialog) {
                    // The loading dialog stays up until lockFiles reports back through either
                    // callback.
                    getCopyDialog().showInTopActivity()
                    // The same list is passed to lockFiles and later to deleteItems, so the
                    // originals removed are exactly the items that were locked.
                    val list = arrayListOf(data)
                    LockFileUtils.lockFiles(list, object : LockFileUtils.LockCallBack {
                        override fun onSuccess() {
                            // After a successful lock the original file is deleted and a
                            // DeleteEvent is posted; only then are the loading dialog and success
                            // toast handled.
                            deleteItems(list)
                            getCopyDialog().dismiss()
                            KfToastUtils.showToast(R.string.operation_txt_rename_tips1)
                        }

                        // This path only hides the loading dialog: no toast, no deletion.
                        override fun onResult(list: MutableList<MsBaseInfo>?) {
                            getCopyDialog().dismiss()
                        }
                    })
                    // The confirm dialog closes without waiting for lockFiles to finish.
                    dismiss()
                }
            })
        }
        dialog.showInTopActivity()
    }

    /**
     * Closes the last move, copy or restore dialog opened from this popup, if any. The reference
     * is kept afterwards.
     */
    fun dismissPasteDialog() {
        pasteDialog?.dismiss()
    }

    private fun deleteData() {
        // Captured so that a later prepareMenu call cannot change which item the DeleteEvent
        // reports while the deletion is still running.
        val target = data
        Observable
                .just(target.data)
                .map {
                    com.blankj.utilcode.util.FileUtils.delete(it)
                    MediaStoreModule.scanPaths(it)
                }
                .compose(RxJavaEt.getIo2MainObsT<Unit>())
                .subscribe {
                    RxBus.getInstance().post(DeleteEvent(arrayListOf(target)))
                }
    }
}
