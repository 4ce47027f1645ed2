/*
 * Shows a read-only summary of one file or folder: its path, size, last-modified time, and whether
 * it is readable, writable or hidden. A caller sets the path through setPath before the dialog is
 * shown, and initData later turns that path into the File used by both the display and the
 * path-click handler. Tapping the path posts a ToFileManagerEvent on RxBus so the file manager can
 * open that location, then closes the dialog; the background, cancel and confirm buttons only
 * close it.
 */
package com.pelrivik.android.keepfile.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View

import com.cylerix.android.keepfile.R
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.TimeUtils
import com.pelrivik.android.base.RxBus
import com.pelrivik.android.base.utils.ConvertUtils
import com.pelrivik.android.keepfile.event.ToFileManagerEvent
import com.pelrivik.android.keepfile.ui.base.BaseDialog
import kotlinx.android.synthetic.main.dialog_file_detail.*

import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

class FileDetailDialog : BaseDialog() {
    private var path: String? = ""
    /**
     * Built in initData from path and read again by onPathClick, so the path click can only
     * navigate after initData has run.
     */
    private var file: File? = null

    /**
     * Returns the dialog itself so the call can be chained before showing it.
     */
    fun setPath(path: String): FileDetailDialog {
        this.path = path
        return this
    }

    override fun initData() {
        file = File(path)
        // If nothing exists at the path, the method stops here and every text view keeps the text
        // from the layout.
        if (file?.exists() != true) {
            return
        }

        tv_path.text = file!!.path
        // Size comes from FileUtils.getLength and is formatted by ConvertUtils into a readable
        // memory-size string; the directory and plain-file branches make the same call.
        tv_size.text =
            if (file!!.isDirectory) ConvertUtils.byte2FitMemorySize(FileUtils.getLength(file), 2) else ConvertUtils.byte2FitMemorySize(FileUtils.getLength(file), 2)
        // The pattern gives year/month/day, an AM/PM marker and hours:minutes on a 12-hour clock,
        // with marker text taken from the default locale.
        tv_time.text =
            TimeUtils.millis2String(
                file!!.lastModified(),
                SimpleDateFormat("yyyy/M/d a hh:mm", Locale.getDefault())
            )
        // setText gets a string resource id here, not literal text.
        tv_readable.setText(yesOrNoText(file!!.canRead()))
        tv_writable.setText(yesOrNoText(file!!.canWrite()))
        tv_hide.setText(yesOrNoText(file!!.isHidden))
    }

    override fun initListeners() {
        ll_bg
            .setOnClickListener { view ->
                onBackgroundClick(view)
            }
        btn_cancel
            .setOnClickListener { view ->
                onCancelClick(view)
            }
        btn_confirm
            .setOnClickListener { view ->
                onConfirmClick(view)
            }
        tv_path
            .setOnClickListener { view ->
                onPathClick(view)
            }
    }

    private fun onBackgroundClick(view: View) {
        dismiss()
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

    private fun onConfirmClick(view: View) {
        dismiss()
    }

    // Opens the file manager at the folder itself, or at the parent folder of a file
    private fun onPathClick(view: View) {
        // A deleted or never-loaded file posts no event, but the dialog still closes below.
        if (file?.exists() == true) {
            val path = if (file!!.isDirectory) {
                file!!.path
            } else {
                file!!.parent
            }
            RxBus.getInstance().post(ToFileManagerEvent(path))
        }
        dismiss()
    }

    /**
     * Maps a flag to the string resource for yes or no, such as true giving
     * R.string.operation_txt_detail_yes.
     */
    private fun yesOrNoText(isYes: Boolean): Int {
        return if (isYes) {
            R.string.operation_txt_detail_yes
        } else {
            R.string.operation_txt_detail_no
        }
    }

    override fun getLayoutId(): Int = R.layout.dialog_file_detail

    override fun initView(view: View?) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Returning false leaves every key, back included, to the dialog's default handling.
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }
}
