/*
 * Runs an archive extraction from a dialog, into the current folder or into a folder picked in
 * FileDirChooseDialog, with an optional charset for zip entry names. startDecompress stores the
 * path and shows the dialog, and confirm builds one BaseDeCompress through getCompress and starts
 * it. The decompressor's listener posts messages to a main-looper handler, which drives the
 * progress, overwrite-prompt and result views, each inflated lazily from a ViewStub. Views are
 * looked up through viewCache, which is cleared together with the pending messages in
 * onDestroyView. The isDecompressing flag blocks a second start and lets dismissSafely dismiss
 * only once per run.
 */
package com.pelrivik.android.keepfile.dialog

import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewStub
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cylerix.android.keepfile.R
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.RxBus
import com.pelrivik.android.keepfile.R as KeepFileR
import com.pelrivik.android.keepfile.event.DbSyncSuccessEvent
import com.pelrivik.android.keepfile.event.ToFileManagerEvent
import com.pelrivik.android.keepfile.module.MediaStoreModule
import com.pelrivik.android.keepfile.ui.base.BaseDialog
import com.pelrivik.android.keepfile.uitls.ALog
import com.pelrivik.android.keepfile.uitls.compress.BaseDeCompress
import com.pelrivik.android.keepfile.uitls.compress.CompressManager
import com.pelrivik.android.keepfile.widget.FileCompressCharsetPop

class FileDeCompressDialog : BaseDialog(), View.OnClickListener {

    /**
     * Set by startDecompress and cleared only by dismissSafely; while it is true, further
     * startDecompress calls are ignored.
     */
    private var isDecompressing: Boolean = false
    private var filePath: String? = null
    /**
     * Null until FileDirChooseDialog confirms a folder; it is passed as it stands to
     * createDeCompress.
     */
    private var destDir: String? = null
    /**
     * Null means no charset was picked, and tv_charset then shows the default text.
     */
    private var charset: String? = null

    /**
     * Roots inflated from the three ViewStubs; each stays null until first needed and is nulled
     * again in onDestroyView.
     */
    private var progressView: View? = null
    private var alertView: View? = null
    private var coverView: View? = null
    /**
     * A non-null value marks a set-up job: background taps and the back key check it to refuse
     * dismissal.
     */
    private var compress: BaseDeCompress? = null
    private var charsetPop: FileCompressCharsetPop? = null

    /**
     * Keyed by view id; only successful lookups are stored.
     */
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Listener callbacks only post messages here, so every view update runs on the main looper.
     */
    private val handler = Handler(Looper.getMainLooper(), Handler.Callback {
        if (isDetached) {
            return@Callback false
        }
        when (it.what) {
            MSG_START -> {

            }
            // Shows the reported percentage, then starts a stepping chain from arg1 toward arg2 so
            // the bar moves between coarse reports.
            MSG_PROGRESS -> {
                showProgress(it.arg1)
                sendChildProgress(it.arg1, it.arg2)
            }
            MSG_COVER -> {
                // arg1 carries the listener's isFinish flag, which hides the overwrite-all box.
                showCoverPrompt(it.obj?.toString() ?: "", it.arg1 == 1)
            }
            // The destination is scanned into the media store before the success view appears, and
            // DbSyncSuccessEvent(0) is then posted.
            MSG_COMPLETED -> {
                val destination = it.obj?.toString() ?: ""
                val result = String.format(getString(R.string.unzip_txt_destination), destination)
                MediaStoreModule.scanPaths(destination)
                showResult(true, result, destination)
                RxBus.getInstance().post(DbSyncSuccessEvent(0))
            }
            MSG_ERROR -> {
                showResult(false, it.obj?.toString() ?: "", null)
            }
            MSG_CHILD_PROGRESS -> {
                sendChildProgress(it.arg1, it.arg2)
            }
        }
        false
    })

    /**
     * Created only while the fragment has an activity, so this can return null; a selection writes
     * both the label and the charset field.
     */
    private fun getCharsetPop(): FileCompressCharsetPop? {
        if (charsetPop == null && activity != null) {
            charsetPop = FileCompressCharsetPop(requireActivity())
            charsetPop?.setOnSelectListener(object : FileCompressCharsetPop.OnSelectListener {
                override fun onSelect(charset: String?) {
                    val tvCharset = findViewCached(KeepFileR.id.tv_charset) as? TextView
                    tvCharset?.text = charset ?: getString(R.string.common_txt_default)
                    this@FileDeCompressDialog.charset = charset
                }
            })
        }
        return charsetPop
    }

    /**
     * Built on first call from filePath and destDir as they are at that moment, so destDir must be
     * set before the first call. The cover buttons and checkbox reuse this same instance.
     */
    private fun getCompress(): BaseDeCompress? {
        if (compress == null) {
            compress = CompressManager.createDeCompress(filePath, destDir)
            // The chosen charset names the entries. Because the instance is built once, a
            // charset picked after creation only applies once resetViews clears compress.
            compress?.charset = charset
            compress?.listener = object : BaseDeCompress.OnDeCompressListener {
                override fun onStart() {
                    handler.sendEmptyMessage(MSG_START)
                }

                override fun onProgress(progress: Int, nextPro: Int) {
                    val msg = handler.obtainMessage(MSG_PROGRESS)
                    msg.arg1 = progress
                    msg.arg2 = nextPro
                    handler.sendMessage(msg)
                }

                override fun onCover(path: String, isFinish: Boolean) {
                    val msg = handler.obtainMessage(MSG_COVER)
                    msg.obj = path
                    msg.arg1 = if (isFinish) 1 else 0
                    handler.sendMessage(msg)
                }

                override fun onComplete(dstPath: String) {
                    val msg = handler.obtainMessage(MSG_COMPLETED)
                    msg.obj = dstPath
                    handler.sendMessage(msg)
                }

                // Codes 3 and 4 map to specific messages, and every other code maps to the general
                // failure text; the strings come from the application rather than the fragment.
                override fun onError(errorCode: Int) {
                    if (isDetached) {
                        return
                    }
                    val msg = handler.obtainMessage(MSG_ERROR)
                    msg.obj = when (errorCode) {
                        3 -> {
                            BaseApp.getInstance().application.getString(R.string.common_txt_fail_reason03)
                        }
                        4 -> {
                            BaseApp.getInstance().application.getString(R.string.unzip_txt_fail_reason)
                        }
                        else -> {
                            BaseApp.getInstance().application.getString(R.string.common_txt_fail_reason)
                        }
                    }
                    handler.sendMessage(msg)
                }
            }
        }
        return compress
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_file_de_compress
    }

    override fun initView(rootView: View) {
    }

    /**
     * The current-folder mode is checked by default, and the charset row is shown only for zip
     * files.
     */
    override fun initData() {
        (findViewCached(KeepFileR.id.rg_modes) as? RadioGroup)?.check(R.id.btn_cur_dir)
        val clyChooseCharset = findViewCached(KeepFileR.id.cly_choose_charset) as? ConstraintLayout
        clyChooseCharset?.visibility = if (CompressManager.isZip(filePath)) View.VISIBLE else View.GONE
    }

    override fun initListeners() {
        (findViewCached(KeepFileR.id.fly_bg) as? FrameLayout)?.setOnClickListener(this)
        (findViewCached(KeepFileR.id.cly_cur_dir) as? ConstraintLayout)?.setOnClickListener(this)
        (findViewCached(KeepFileR.id.btn_cur_dir) as? RadioButton)?.setOnClickListener(this)
        (findViewCached(KeepFileR.id.cly_choose_dir) as? ConstraintLayout)?.setOnClickListener(this)
        (findViewCached(KeepFileR.id.btn_choose_dir) as? RadioButton)?.setOnClickListener(this)
        (findViewCached(KeepFileR.id.cly_choose_charset) as? ConstraintLayout)?.setOnClickListener(this)
        (findViewCached(KeepFileR.id.btn_cancel) as? Button)?.setOnClickListener(this)
        (findViewCached(KeepFileR.id.btn_confirm) as? Button)?.setOnClickListener(this)
    }

    /**
     * A row and its radio button check the same button, so a tap on either selects the mode.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.fly_bg -> {
                // Background taps close the dialog only before a job has been created.
                if (compress == null) dismissSafely()
            }
            R.id.cly_cur_dir, R.id.btn_cur_dir -> {
                (findViewCached(KeepFileR.id.rg_modes) as RadioGroup).check(R.id.btn_cur_dir)
            }
            R.id.cly_choose_dir, R.id.btn_choose_dir -> {
                (findViewCached(KeepFileR.id.rg_modes) as RadioGroup).check(R.id.btn_choose_dir)
            }
            R.id.cly_choose_charset -> {
                val pop = getCharsetPop()
                if (pop != null) {
                    val flyBg = findViewCached(KeepFileR.id.fly_bg) as FrameLayout
                    pop.show(flyBg)
                }
            }
            R.id.btn_cancel -> {
                dismissSafely()
            }
            R.id.btn_confirm -> {
                val rg = findViewCached(KeepFileR.id.rg_modes) as RadioGroup
                // The options panel is hidden before starting so it cannot be changed mid-run.
                if (rg.checkedRadioButtonId == R.id.btn_cur_dir) {
                    (findViewCached(KeepFileR.id.lly_option) as? LinearLayout)?.visibility = View.GONE
                    getCompress()?.start()
                } else {
                    // The folder is chosen before the job is built, so getCompress picks up the
                    // new destDir; cancelling the chooser also closes this dialog.
                    val dialog = FileDirChooseDialog()
                    dialog.setEventListener(object : FileDirChooseDialog.OnEventListener {
                        override fun onConfirm(dirPath: String) {
                            destDir = dirPath
                            (findViewCached(KeepFileR.id.lly_option) as? LinearLayout)?.visibility = View.GONE
                            getCompress()?.start()
                        }

                        override fun onCancel() {
                            dismissSafely()
                        }
                    })
                    dialog.showInTopActivity()
                }
            }
            else -> {}
        }
    }

    /**
     * resetViews runs before clearViewCache so it can still reach lly_option, and it removes
     * pending messages so none touch the released views. The stub roots are nulled so a new view
     * hierarchy inflates its own stubs.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        ALog.infoWithTag(TAG, "onDestroyView")
        resetViews()
        clearViewCache()
        progressView = null
        alertView = null
        coverView = null
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the key, so back cannot dismiss the dialog once a job exists;
        // this applies to every action of the key.
        return event != null && event.keyCode == KeyEvent.KEYCODE_BACK && compress != null
    }

    /**
     * Ignored while a run is active or the path is empty. destDir and charset are cleared so
     * earlier choices do not carry over, and resetViews drops any old decompressor.
     */
    fun startDecompress(path: String) {
        if (isDecompressing || TextUtils.isEmpty(path)) {
            return
        }
        isDecompressing = true
        filePath = path
        destDir = null
        charset = null
        resetViews()
        showInTopActivity()
    }

    /**
     * Dismisses only once per run, because the flag is cleared before dismiss.
     */
    fun dismissSafely() {
        if (isDecompressing) {
            isDecompressing = false
            dismiss()
        }
    }

    /**
     * Returns null when there is no view yet or the id is absent; misses are not stored, so they
     * are retried on the next call.
     */
    fun findViewCached(id: Int): View? {
        var cached = viewCache[id]
        if (cached == null) {
            cached = getView()?.findViewById<View>(id) ?: return null
            viewCache[id] = cached
        }
        return cached
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Pending steps are removed first, so only one chain runs at a time. For example, (40, 45)
     * shows 40, 41, 42 and 43 at 100 ms intervals and stops at 44 without showing it, since 44 <
     * 45 - 1 is false.
     */
    private fun sendChildProgress(progress: Int, nextProgress: Int) {
        handler.removeMessages(MSG_CHILD_PROGRESS)
        ALog.warnWithTag(TAG, "sendChildProgress progress=$progress nextProgress=$nextProgress")
        if (progress < nextProgress - 1) {
            showProgress(progress)
            val message = handler.obtainMessage(MSG_CHILD_PROGRESS)
            message.arg1 = progress + 1
            message.arg2 = nextProgress
            handler.sendMessageDelayed(message, 100)
        }
    }

    private fun showProgress(progress: Int) {
        initProgressView()
        (findViewCached(KeepFileR.id.pb_bar) as? ProgressBar)?.progress = progress
        // Builds a title such as the decompressing text followed by "40%".
        val title = getString(R.string.common_txt_decompressing) + progress + "%"
        (findViewCached(KeepFileR.id.tv_progress_title) as? TextView)?.text = title
        progressView?.visibility = View.VISIBLE
    }

    /**
     * On success, confirm opens the file manager at the destination, and the cancel button,
     * visible only then, opens it without a path. On failure, destination is null, so confirm only
     * dismisses.
     */
    private fun showResult(success: Boolean, info: String, destination: String?) {
        // 进度条
        progressView?.visibility = View.GONE
        // 解压结果
        initAlertView()

        (findViewCached(KeepFileR.id.tv_alert_title) as? TextView)?.text = getString(if (success) R.string.unzip_txt_success else R.string.unzip_txt_fail)
        (findViewCached(KeepFileR.id.tv_alert_info) as? TextView)?.text = info
        (findViewCached(KeepFileR.id.btn_alert_cancel) as? Button)?.visibility = if (success) View.VISIBLE else View.GONE
        (findViewCached(KeepFileR.id.btn_alert_confirm) as? Button)?.text = getString(if (success) R.string.common_btn_view else R.string.common_ok)
        (findViewCached(KeepFileR.id.btn_alert_confirm) as? Button)?.setOnClickListener {
            dismissSafely()
            if (destination != null) {
                RxBus.getInstance().post(ToFileManagerEvent(destination))
            }
        }
        alertView?.visibility = View.VISIBLE

        stopStepProgress()
    }

    private fun showCoverPrompt(name: String, isCoverAll: Boolean) {
        initCoverView()

        // The file name goes on its own line under the question.
        val title = getString(R.string.common_txt_cover_whether) + "\n" + name
        (findViewCached(KeepFileR.id.tv_cover_info) as? TextView)?.text = title
        (findViewCached(KeepFileR.id.cb_cover_all) as? CheckBox)?.isChecked = false
        (findViewCached(KeepFileR.id.cb_cover_all) as? CheckBox)?.visibility = if (isCoverAll) View.GONE else View.VISIBLE
        (findViewCached(KeepFileR.id.tv_cover_all) as? TextView)?.visibility = if (isCoverAll) View.GONE else View.VISIBLE
        coverView?.visibility = View.VISIBLE

        stopStepProgress()
    }

    /**
     * Stops the step chain now and again after 100 ms, so stepped progress cannot redraw over a
     * result or cover prompt.
     */
    private fun stopStepProgress() {
        handler.removeMessages(MSG_CHILD_PROGRESS)
        handler.postDelayed({
            handler.removeMessages(MSG_CHILD_PROGRESS)
        }, 100)
    }

    private fun initProgressView() {
        if (progressView == null) {
            // Guarded by the null check because a ViewStub can be inflated only once; the inflated
            // children are then found by their own ids.
            progressView = (findViewCached(KeepFileR.id.vs_progress) as? ViewStub)?.inflate()
        }
    }

    private fun initAlertView() {
        if (alertView == null) {
            alertView = (findViewCached(KeepFileR.id.vs_alert) as? ViewStub)?.inflate()
            (findViewCached(KeepFileR.id.btn_alert_cancel) as? Button)?.setOnClickListener {
                dismissSafely()
                RxBus.getInstance().post(ToFileManagerEvent())
            }
        }
    }

    private fun initCoverView() {
        if (coverView == null) {
            coverView = (findViewCached(KeepFileR.id.vs_cover) as? ViewStub)?.inflate()
            (findViewCached(KeepFileR.id.cb_cover_all) as? CheckBox)?.setOnCheckedChangeListener { _, isChecked ->
                ALog.infoWithTag(TAG, "isAlertCoverOrSkip = ${!isChecked}")
                // Passes the inverse of the box state to isEnabled.
                getCompress()?.isEnabled = !isChecked
            }
            (findViewCached(KeepFileR.id.btn_cover_no) as? Button)?.setOnClickListener {
                // Declining hides the prompt. If the job already reports success the dialog
                // closes; otherwise the same instance restarts with overwriting off.
                coverView?.visibility = View.GONE
                val deCompress = getCompress()
                if (deCompress != null) {
                    if (deCompress.isSuccess) {
                        dismissSafely()
                    } else {
                        deCompress.isOverwrite = false
                        deCompress.start()
                    }
                }
            }
            (findViewCached(KeepFileR.id.btn_cover_yes) as Button).setOnClickListener {
                // Accepting restarts the same instance with overwriting on.
                coverView?.visibility = View.GONE
                val deCompress = getCompress()
                if (deCompress != null) {
                    deCompress.isOverwrite = true
                    deCompress.start()
                }
            }
        }
    }

    /**
     * Removes every message type so callbacks from an old job cannot update the views. It also
     * drops the decompressor so the next confirm builds a fresh one from the current destDir and
     * charset, then shows the options again and hides the stub roots.
     */
    private fun resetViews() {
        for (it in MSG_WHATS) {
            handler.removeMessages(it)
        }
        compress = null
        (findViewCached(KeepFileR.id.lly_option) as? LinearLayout)?.visibility = View.VISIBLE
        progressView?.visibility = View.GONE
        alertView?.visibility = View.GONE
        coverView?.visibility = View.GONE
    }

    companion object {
        private val TAG = FileDeCompressDialog::class.java.simpleName

        /**
         * The message codes dispatched by the handler; MSG_CHILD_PROGRESS drives only the local
         * stepping chain.
         */
        private const val MSG_START = 1
        private const val MSG_PROGRESS = 2
        private const val MSG_COVER = 3
        private const val MSG_COMPLETED = 4
        private const val MSG_ERROR = 5
        private const val MSG_CHILD_PROGRESS = 6

        /**
         * Lets resetViews remove every message code in one loop.
         */
        private val MSG_WHATS = setOf(MSG_START, MSG_PROGRESS, MSG_COVER, MSG_COMPLETED, MSG_ERROR, MSG_CHILD_PROGRESS)
    }

}
