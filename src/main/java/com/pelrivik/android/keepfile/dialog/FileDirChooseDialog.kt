/*
 * Lets the user pick a folder by embedding a FileManagerFragment in picker mode inside the dialog
 * and reporting the result to an OnEventListener. initView adds the fragment to its container, and
 * dismiss removes it again before closing. The fragment's callback enables or disables the confirm
 * and more controls, and back-key presses are first passed to the fragment. Confirm reads the
 * fragment's current path and hands it to the listener; background and cancel clicks report
 * onCancel.
 */
package com.pelrivik.android.keepfile.dialog

import android.content.DialogInterface
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View

import com.cylerix.android.keepfile.R
import com.pelrivik.android.keepfile.ui.base.BaseDialog
import com.pelrivik.android.keepfile.ui.home.folder.FileManagerFragment
import kotlinx.android.synthetic.main.layout_file_choose.*

class FileDirChooseDialog : BaseDialog() {
    private var listener: OnEventListener? = null

    // Created once with the dialog instance and reused by initView, dismiss, onKey and the click
    // handlers.
    private val fileManager: FileManagerFragment =
        FileManagerFragment.newInstance(FileManagerFragment.Mode.PICKER)

    fun setEventListener(listener: OnEventListener?) {
        this@FileDirChooseDialog.listener = listener
    }

    // Removes the embedded fragment only if it is attached; commitAllowingStateLoss lets the
    // removal go through even after state has been saved.
    override fun dismiss() {
        if (fileManager.isAdded) {
            childFragmentManager.beginTransaction().remove(fileManager)
                .commitAllowingStateLoss()
        }
        super.dismiss()
    }

    override fun initListeners() {
        ll_bg
            .setOnClickListener { view ->
                onBackgroundClick(view)
            }
        tv_cancel
            .setOnClickListener { view ->
                onCancelClick(view)
            }
        tv_confirm
            .setOnClickListener { view ->
                onConfirmClick(view)
            }
        tv_more
            .setOnClickListener { view ->
                onMoreClick(view)
            }

        // While the fragment is in storage mode, confirm and more are disabled, so no folder can
        // be confirmed and no menu opened from that view.
        fileManager.setCallback(object : FileManagerFragment.Callback {
            override fun onStorageModeChanged(isStorageMode: Boolean) {
                tv_confirm.isEnabled = !isStorageMode
                tv_more.isEnabled = !isStorageMode
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the listener means clicks after the view is destroyed notify no one.
        listener = null
    }

    // A back press is checked only on key release; if the fragment handles it, for example by
    // moving up a folder, the dialog stays open, and otherwise false lets the dialog close
    // normally.
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        if (event != null) {
            if (event.action == KeyEvent.ACTION_UP) {
                if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                    return fileManager.isBackHandled()
                }
            }
        }
        return false
    }

    // Places the picker fragment in the layout's container, replacing anything already there.
    override fun initView(view: View?) {
        childFragmentManager.beginTransaction()
            .replace(R.id.fl_file_manager_container, fileManager)
            .commitAllowingStateLoss()
    }

    override fun initData() {

    }

    override fun getLayoutId(): Int = R.layout.layout_file_choose

    private fun onBackgroundClick(view: View) {
        dismiss()
        listener?.onCancel()
    }

    private fun onCancelClick(view: View) {
        dismiss()
        listener?.onCancel()
    }

    // The dialog is dismissed first; the listener is called only when the fragment returns a
    // non-null, non-empty path, so confirming without a path just closes it.
    private fun onConfirmClick(view: View) {
        dismiss()
        val path = fileManager.getCurrentPath()
        if (path != null && !TextUtils.isEmpty(path)) {
            listener?.onConfirm(path)
        }
    }

    private fun onMoreClick(view: View) {
        fileManager.showMenu(view)
    }

    companion object

    // onCancel follows background and cancel clicks, and onConfirm receives the chosen folder
    // path.
    interface OnEventListener {
        fun onCancel()
        fun onConfirm(path: String)
    }
}
