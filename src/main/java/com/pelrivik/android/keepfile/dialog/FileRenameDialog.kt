/*
 * Edit dialog that renames one file whose info comes from setFileInfo, which must be called before
 * initView reads its path. initView fills the field with the current file name and records both
 * the name and its extension; the confirm listener compares the typed name with these. Invalid
 * characters give a toast, and a dot added to an extensionless name or a changed extension asks
 * for confirmation first. Any other new name is renamed at once, which updates the media store and
 * posts a RenameEvent.
 */
package com.pelrivik.android.keepfile.dialog

import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import com.cylerix.android.keepclean.util.ToastUtils
import com.cylerix.android.keepfile.R
import com.blankj.utilcode.util.FileUtils
import com.pelrivik.android.base.RxBus
import com.pelrivik.android.keepfile.event.RenameEvent
import com.pelrivik.android.keepfile.model.MsBaseInfo
import com.pelrivik.android.keepfile.module.MediaStoreModule
import com.pelrivik.android.keepfile.module.RegexModule
import com.pelrivik.android.keepfile.uitls.KfToastUtils
import java.util.regex.Pattern

/**
 * @ClassName FileRenameDialog
 * @Description 文件重命名对话框，增加扩展名、路径等处理
 */
class FileRenameDialog : EditDialog() {
    private var filePath: String? = ""
    private var extension: String? = ""
    /**
     * Holds getEditText() from construction until initView replaces it with the file's real name.
     */
    private var originalName: String = getEditText()
    private var fileInfo: MsBaseInfo? = null
    @StringRes
    private var titleRes: Int = R.string.operation_txt_rename
    private var isSelectBaseName = true
    private var isCancelableEnabled = true

    override fun getContentRes(): Int {
        return titleRes
    }

    override fun isSelectBaseName(): Boolean {
        return isSelectBaseName
    }

    override fun isCancelable(): Boolean {
        return isCancelableEnabled
    }

    fun setFileInfo(fileInfo: MsBaseInfo?): FileRenameDialog {
        this.fileInfo = fileInfo
        return this
    }

    override fun initView(rootView: View?) {
        filePath = fileInfo?.data
        setEditText(FileUtils.getFileName(filePath))
        originalName = getEditText()
        // Example: for report.pdf the name is report.pdf and the extension is pdf.
        extension = FileUtils.getFileExtension(originalName)
        super.initView(rootView)
    }

    private fun renameFile(target: String) {
        // target is the typed name. On failure nothing is posted and an error toast is shown.
        if (FileUtils.rename(filePath, target)) {
            MediaStoreModule.renameInMediaStore(filePath, target)
            fileInfo?.apply {
                RxBus.getInstance().post(RenameEvent(this, target))
            }
            ToastUtils.showShortToastRes(R.string.Common_txt_save)
        } else {
            KfToastUtils.showToast(R.string.operation_txt_rename_err1)
        }
    }

    /**
     * A new ConfirmDialog is built on each call; its onCancel callback closes both dialogs and
     * then renames. It is shown only when the host activity is an AppCompatActivity.
     */
    private fun showRenameTip(@StringRes res: Int, input: String) {
        val confirmDialog = ConfirmDialog()
        confirmDialog.setContentRes(res)
        confirmDialog.setListener(object : ConfirmDialog.OnBtnClickListener {
            override fun onConfirm(dialog: ConfirmDialog) {
            }

            override fun onCancel(dialog: ConfirmDialog) {
                this@FileRenameDialog.dismiss()
                dialog.dismiss()
                renameFile(input)
            }

        })

        activity?.let {
            if (it is AppCompatActivity) {
                confirmDialog.showIn(it.supportFragmentManager)
            }
        }

    }

    override fun getListener(): OnBtnClickListener? = renameListener

    private val renameListener: OnBtnClickListener = object : OnBtnClickListener {
        // Fetched once per listener and reused for every confirm.
        private val pattern: Pattern = RegexModule.getPattern()

        override fun onConfirm(dialog: EditDialog) {
            val input = dialog.getInputText()
            when {
                // Order matters: an unchanged name closes the dialog without renaming, before any
                // other check runs. When the input fully matches the pattern, the error toast
                // appears and the dialog stays open.
                originalName == input -> dismiss()
                pattern.matcher(input).matches() -> {
                    val err =
                        getString(R.string.operation_txt_newfolder_err) + "/\\:*?\"<>|"
                    KfToastUtils.showToast(err)
                }
                // Example: notes renamed to notes.txt asks with tips1. photo.jpg renamed to
                // photo.png changes the extension from jpg to png and asks with tips2.
                !originalName.contains(".") && input.contains(".") -> {
                    showRenameTip(R.string.operation_txt_rename_tips1, input)
                }
                originalName.contains(".") && extension != FileUtils.getFileExtension(
                    input
                ) -> {
                    showRenameTip(R.string.operation_txt_rename_tips2, input)
                }
                else -> {
                    // Same extension, for example a.txt to b.txt: the dialog closes and the rename
                    // runs without a prompt.
                    dismiss()
                    renameFile(input)
                }
            }
        }

        override fun onCancel(dialog: EditDialog) {
        }

    }

}
