/*
 * A file-picker dialog that hosts a FileManagerFragment in picker mode and hands the chosen file
 * paths to an OnEventListener. The fragment is attached in initView and removed in dismiss. The
 * selection lives in the shared FileOperationViewHolder view, which close, cancel, back and
 * initData all clear. Cancel and back clear an active selection before anything else happens, and
 * the fragment's storage-mode callback disables confirm and more at the full top level. Confirm
 * copies each selected item's data string before closeDialog clears the selection, then notifies
 * the listener.
 */
package com.pelrivik.android.keepfile.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.cylerix.android.keepclean.util.ToastUtils
import com.cylerix.android.keepfile.R
import com.pelrivik.android.keepfile.R.id
import com.pelrivik.android.keepfile.ui.base.BaseDialog
import com.pelrivik.android.keepfile.ui.home.folder.FileManagerFragment
import com.pelrivik.android.keepfile.uitls.FileOperationViewHolder

class FileChooseDialog : BaseDialog() {

    /**
     * Created once per dialog instance; initView adds it to the container and dismiss removes it.
     */
    private val fileManager: FileManagerFragment = FileManagerFragment.newInstance(
        FileManagerFragment.Mode.PICKER_ALL
    )

    override fun initListeners() {
        val dialog = this
        findViewCached<LinearLayout>(R.id.ll_bg)!!.setOnClickListener {
            onCloseClicked(dialog, it)
        }
        findViewCached<TextView>(R.id.tv_cancel)!!.setOnClickListener {
            onCancelClicked(dialog, it)
        }
        findViewCached<TextView>(R.id.tv_confirm)!!.setOnClickListener {
            onConfirmClicked(dialog, it)
        }
        findViewCached<TextView>(R.id.tv_more)!!.setOnClickListener {
            onMoreClicked(dialog, it)
        }
        // When fullTop is true, confirm and more are disabled; they are enabled again when it
        // turns false.
        fileManager.setCallback(object : FileManagerFragment.Callback {
            override fun onStorageModeChanged(fullTop: Boolean) {
                findViewCached<TextView>(R.id.tv_confirm)!!.isEnabled = !fullTop
                findViewCached<TextView>(R.id.tv_more)!!.isEnabled = !fullTop
            }
        })
    }

    /**
     * The shared selection is cleared before dismissing, so no selected items outlive the dialog.
     */
    private fun closeDialog() {
        FileOperationViewHolder.getView()?.clearItems()
        dismiss()
    }

    private fun onCloseClicked(dialog: FileChooseDialog, it: View?) {
        dialog.closeDialog()
    }

    // While a selection is active, cancel only clears it instead of closing the dialog.
    private fun onCancelClicked(dialog: FileChooseDialog, it: View?) {
        if (FileOperationViewHolder.isShowing()) {
            FileOperationViewHolder.getView()?.clearItems()
        } else {
            dialog.closeDialog()
        }
    }

    private fun onConfirmClicked(dialog: FileChooseDialog, it: View?) {
        val operationView = FileOperationViewHolder.getView()
        // With no selection view, or with zero items selected, confirm just closes and does not
        // notify the listener.
        if (operationView != null && operationView.getSelectNum() > 0) {
            val fileList = operationView.getData()
            val listData = ArrayList<String>()
            // Paths are copied out first because closeDialog clears the selection's items.
            for (item in fileList) {
                listData.add(item.data)
            }
            // Reached only if getData is empty despite a positive count; a toast asks for a file
            // and the dialog stays open.
            if (listData.isEmpty()) {
                ToastUtils.showCenterToast(getString(R.string.zip_msg_selectfile))
            } else {
                // The dialog is closed before the callback, so the listener runs while the dialog
                // is already dismissing.
                dialog.closeDialog()
                listener?.onFilesChosen(listData)
            }
        } else {
            dialog.closeDialog()
        }
    }

    private fun onMoreClicked(dialog: FileChooseDialog, view: View) {
        dialog.fileManager.showMenu(view)
    }

    private var listener: OnEventListener? = null

    /**
     * Resets any selection left from earlier use, then shows the dialog over the top activity.
     */
    fun clearSelectionAndShow() {
        FileOperationViewHolder.getView()?.clearItems()
        showInTopActivity()
    }

    fun setEventListener(listener: OnEventListener?) {
        this.listener = listener
    }

    /**
     * commitAllowingStateLoss lets the removal go ahead even after the host has saved its state,
     * where commit would throw.
     */
    override fun dismiss() {
        if (fileManager.isAdded) {
            childFragmentManager.beginTransaction()
                .remove(fileManager)
                .commitAllowingStateLoss()
        }
        super.dismiss()
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_file_choose
    }

    /**
     * replace swaps out any fragment already in the container, so rebuilding the view does not
     * stack copies.
     */
    override fun initView(view: View?) {
        childFragmentManager.beginTransaction()
            .replace(R.id.fl_file_manager_container, fileManager)
            .commitAllowingStateLoss()
    }

    /**
     * Starts each showing with an empty selection.
     */
    override fun initData() {
        FileOperationViewHolder.getView()?.clearItems()
    }

    val views = mutableMapOf<Int, View>()

    fun clearViews() {
        views.clear()
    }

    // Looks up a view in the fragment's layout and caches it by id.
    fun <T : View> findViewCached(id: Int): T? {
        var view = views[id]
        if (view == null) {
            view = getView()?.findViewById(id)
            if (view != null) {
                views[id] = view
            }
        }
        return view as T?
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the listener means no callback reaches the caller once the view is gone.
        listener = null
        clearViews()
    }

    override fun onKey(di: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        // Acts only on ACTION_UP, so each back press is handled once rather than on both down and
        // up.
        if (event != null && event.action == KeyEvent.ACTION_UP) {
            if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                // Back with an active selection clears it and consumes the event; otherwise the
                // fragment's isBackHandled result decides whether the event is consumed.
                return if (FileOperationViewHolder.isShowing()) {
                    FileOperationViewHolder.getView()?.clearItems()
                    true
                } else {
                    fileManager.isBackHandled()
                }
            }
        }
        // Other keys, and back on key-down, fall through to default handling.
        return false
    }

    companion object

    interface OnEventListener {
        fun onFilesChosen(files: ArrayList<String>)
    }
}
