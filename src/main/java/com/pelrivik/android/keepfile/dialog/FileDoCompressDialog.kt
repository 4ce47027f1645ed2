/*
 * Shows a dialog that asks for an archive name, compresses the given paths and displays the
 * progress and the outcome. startCompress must run first: it stores the paths, clears leftover
 * state and shows the dialog, and then initData fills in a default name. Confirming builds the
 * task lazily through getCompressTask. Its listener turns each callback into a message for a
 * main-looper handler, which drives showProgress or showResult. isCompressing decides whether the
 * dialog may be dismissed or a new run started, and a non-null compressTask blocks background taps
 * and back presses.
 */
package com.pelrivik.android.keepfile.dialog

import android.content.DialogInterface
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import com.cylerix.android.keepclean.util.ToastUtils
import com.cylerix.android.keepfile.R
import com.blankj.utilcode.util.KeyboardUtils
import com.pelrivik.android.base.RxBus
import com.pelrivik.android.keepfile.event.ToFileManagerEvent
import com.pelrivik.android.keepfile.model.HomeTopType
import com.pelrivik.android.keepfile.module.MediaStoreModule
import com.pelrivik.android.keepfile.module.SpaceModule
import com.pelrivik.android.keepfile.ui.base.BaseDialog
import com.pelrivik.android.keepfile.ui.category.CategoryActivity
import com.pelrivik.android.keepfile.uitls.ALog
import com.pelrivik.android.keepfile.uitls.compress.BaseDoCompress
import com.pelrivik.android.keepfile.uitls.compress.CompressManager
import kotlinx.android.synthetic.main.dialog_file_do_compress.*
import java.io.File

/**
 * 文件压缩进度弹窗
 */
class FileDoCompressDialog : BaseDialog(), View.OnClickListener {

    companion object {

        private val TAG = FileDoCompressDialog::class.java.simpleName

        private const val MSG_START = 1
        private const val MSG_PROGRESS = 2
        private const val MSG_END = 3
        private const val MSG_ERROR = 4

        /**
         * Gathered so resetState can drop every pending message type in one pass, which stops a
         * stale progress or result from an earlier run reaching the reset views.
         */
        private val msgWhats = setOf(MSG_START, MSG_PROGRESS, MSG_END, MSG_ERROR)

        private const val SAVE_DIR_NAME = "KeepFiles"
        private const val DEFAULT_FILE_NAME = "0.zip"

        /**
         * Yields a type only when the home entry is 2, mapping the current top type onto 2 to 7.
         * For example, entry 2 with top type VIDEO gives 3; any other entry, a null entry or an
         * unlisted top type gives null.
         */
        val defaultCompressType: Int?
            get() {
                return CategoryActivity.getHomeEntry()?.let {
                    if (it != 2) {
                        null
                    } else {
                        when (CategoryActivity.getTopType()) {
                            HomeTopType.IMG -> 2
                            HomeTopType.VIDEO -> 3
                            HomeTopType.DOC -> 4
                            HomeTopType.MUSIC -> 5
                            HomeTopType.APK -> 6
                            HomeTopType.ZIP -> 7
                            else -> null
                        }
                    }
                }
            }
    }

    private fun onCompressFailed() {
    }

    private fun onCompressSucceeded() {
    }

    private fun onStartCompress() {
    }

    /**
     * Built on the main looper so view updates run on the UI thread, whatever thread calls the
     * task's listener.
     */
    private val handler: Handler = Handler(Looper.getMainLooper(), Handler.Callback { message ->
        when (message.what) {
            MSG_START -> {
                showProgress(0)
            }
            MSG_PROGRESS -> {
                showProgress(message.arg1)
            }
            MSG_END -> {
                val archivePath = message.obj?.toString() ?: ""
                val text = String.format(getString(R.string.compress_txt_endplace), archivePath)
                showResult(true, text, archivePath)
                MediaStoreModule.scanPaths(archivePath)
                onCompressSucceeded()
            }
            MSG_ERROR -> {
                val text = message.obj?.toString() ?: ""
                showResult(false, text)
                onCompressFailed()
            }
        }
        false
    })

    /**
     * Set by startCompress before the dialog shows and read by getCompressTask, so startCompress
     * must precede the first confirm.
     */
    private lateinit var paths: ArrayList<String>

    /**
     * True from startCompress until dismissIfCompressing runs. It blocks a second startCompress,
     * and it is the only condition under which dismissIfCompressing closes the dialog.
     */
    private var isCompressing = false
    private var compressTask: BaseDoCompress? = null

    /**
     * Returns the cached task if there is one, so the listener is wired once per run; resetState
     * clears the cache so the next run builds a task for the new paths.
     */
    private fun getCompressTask(): BaseDoCompress {
        if (compressTask != null) {
            return compressTask!!
        }
        // The output path is taken here from the current name, and onClick sets it again right
        // after, so the name present at confirm time is the one used.
        compressTask = CompressManager.createDoCompress(paths, getOutputPath())
        compressTask?.listener = object : BaseDoCompress.OnDoCompressListener {

            override fun onStart() {
                handler.sendEmptyMessage(MSG_START)
            }

            override fun onProgress(progress: Int) {
                val msg = handler.obtainMessage(MSG_PROGRESS)
                msg.arg1 = progress
                handler.sendMessage(msg)
            }

            override fun onComplete(dstPath: String) {
                val msg = handler.obtainMessage(MSG_END)
                msg.obj = dstPath
                handler.sendMessage(msg)
            }

            // Error codes 2 and 3 get their own texts, with the missing size formatted into the
            // text for code 3; every other code gets the generic failure text.
            override fun onError(errorCode: Int, unsatisfiedSize: Long) {
                val msg = handler.obtainMessage(MSG_ERROR)
                msg.obj = when (errorCode) {
                    2 -> getString(R.string.compress_txt_fail_reason01)
                    3 -> String.format(
                        getString(R.string.compress_txt_fail_reason02),
                        SpaceModule.formatSize(unsatisfiedSize)
                    )
                    else -> getString(R.string.common_txt_fail_reason)
                }
                handler.sendMessage(msg)
            }
        }
        return compressTask!!
    }

    /**
     * With the name "a.zip" this gives root/KeepFiles/a.zip, and an empty name falls back to
     * "0.zip". If KeepFiles exists as a regular file, the archive goes straight into the storage
     * root.
     */
    private fun getOutputPath(): String {
        val storeDir = Environment.getExternalStorageDirectory()
        val parentFolder = File(storeDir.absolutePath, SAVE_DIR_NAME)
        val fileName = et_name.text.toString()
        val newFileName = if (TextUtils.isEmpty(fileName)) DEFAULT_FILE_NAME else fileName
        return if (parentFolder.exists() && parentFolder.isFile) {
            storeDir.absolutePath + File.separator + newFileName
        } else {
            parentFolder.absolutePath + File.separator + newFileName
        }
    }

    /**
     * Swaps the progress view for the alert view. Only a success shows the cancel button and
     * carries a path; confirming then dismisses and asks the file manager to open the archive's
     * folder, or the path itself if it is a directory.
     */
    private fun showResult(success: Boolean, text: String, path: String? = null) {
        vProgress?.visibility = View.GONE
        inflateAlertView()
        tv_alert_title.text = if (success) {
            getString(R.string.compress_txt_success)
        } else {
            getString(R.string.compress_txt_fail)
        }
        tv_alert_info.text = text
        btn_alert_cancel.visibility = if (success) View.VISIBLE else View.GONE
        btn_alert_confirm.text = if (success) getString(R.string.common_btn_view) else getString(R.string.common_ok)
        btn_alert_confirm.setOnClickListener {
            dismissIfCompressing()
            path?.let {
                val file = File(path)
                RxBus.getInstance().post(ToFileManagerEvent(if (file.isDirectory) file.path else file.parent))
            }
        }
        vAlert?.visibility = View.VISIBLE
    }

    /**
     * Clears the flag before dismissing, so repeated calls do nothing and startCompress can begin
     * a new run.
     */
    fun dismissIfCompressing() {
        if (isCompressing) {
            isCompressing = false
            dismiss()
        }
    }

    private var vProgress: View? = null
    private fun inflateProgressView() {
        if (vProgress == null) {
            vProgress = vs_progress.inflate()
        }
    }

    private fun showProgress(progress: Int) {
        inflateProgressView()
        pb_bar.progress = progress
        tv_progress_title.text = "${getString(R.string.common_txt_compressing)}$progress%"
        vProgress?.visibility = View.VISIBLE
    }

    private var vAlert: View? = null
    private fun inflateAlertView() {
        if (vAlert == null) {
            vAlert = vs_alert.inflate()
            btn_alert_cancel.setOnClickListener {
                dismissIfCompressing()
                RxBus.getInstance().post(ToFileManagerEvent())
            }
        }
    }

    /**
     * Runs on startCompress and on onDestroyView, so each showing starts at the name entry with no
     * task and no pending messages.
     */
    private fun resetState() {
        msgWhats.forEach {
            handler.removeMessages(it)
        }
        compressTask = null
        lly_name?.visibility = View.VISIBLE
        vProgress?.visibility = View.GONE
        vAlert?.visibility = View.GONE
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_file_do_compress
    }

    override fun initView(view: View?) {

    }

    override fun initData() {
        et_name.setText(DEFAULT_FILE_NAME)
        et_name.setSelection(0, 1)
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        KeyboardUtils.showSoftInput(et_name)
    }

    override fun initListeners() {
        fly_bg.setOnClickListener(this)
        btn_cancel.setOnClickListener(this)
        btn_confirm.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Once a task exists, background taps are ignored; before that they dismiss the
            // dialog.
            R.id.fly_bg -> {
                compressTask?.let {
                    return
                } ?: dismissIfCompressing()
            }
            R.id.btn_cancel -> {
                dismissIfCompressing()
            }
            R.id.btn_confirm -> {
                onStartCompress()
                KeyboardUtils.hideSoftInput(et_name)
                // An empty name closes the dialog with a toast instead of starting a task.
                if (TextUtils.isEmpty(et_name.text.toString())) {
                    dismissIfCompressing()
                    ToastUtils.showCenterToast(getString(R.string.common_txt_file_name))
                    return
                }
                lly_name.visibility = View.GONE
                val task = getCompressTask()
                task.dstPath = getOutputPath()
                task.start()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        ALog.infoWithTag(TAG, "onDestroyView")
        resetState()
    }

    /**
     * Consumes the back key while a task exists, so the dialog cannot be backed out of during a
     * run; other keys and a null event pass through.
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return event?.let {
            when (it.keyCode) {
                KeyEvent.KEYCODE_BACK -> compressTask != null
                else -> false
            }
        } ?: false
    }

    /**
     * Returns without effect while a run is already flagged or when paths is null or empty.
     */
    fun startCompress(paths: ArrayList<String>?, requestCode: Int?) {
        if (isCompressing) {
            return
        }
        if (paths == null || paths.isEmpty()) {
            return
        }
        isCompressing = true
        this.paths = paths
        resetState()
        showInTopActivity()
    }
}
