/*
 * Lets the user pick a destination folder in an embedded file-manager fragment and then moves or
 * copies a preset list of items into it. setData must be called before the paste button is tapped;
 * it fixes both the items and whether they are moved or copied. Tapping paste dismisses this
 * dialog and starts handlePaste, which works through the items on a background stream while a
 * loading dialog is shown. When an item's name already exists at the destination, the loop stops
 * and an overwrite prompt appears in the top activity; the prompt's onCancel callback re-enters
 * handlePaste with the items that remain. Each pasted item gets a media scan and a bus event.
 */
package com.pelrivik.android.keepfile.dialog

import android.content.DialogInterface
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.cylerix.android.keepfile.R
import com.blankj.utilcode.util.FileUtils
import com.pelrivik.android.base.ActivityManager
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.RxBus
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.keepfile.constant.PageFromHolder
import com.pelrivik.android.keepfile.et.RxJavaEt
import com.pelrivik.android.keepfile.event.CopyEvent
import com.pelrivik.android.keepfile.event.MoveEvent
import com.pelrivik.android.keepfile.model.MsBaseInfo
import com.pelrivik.android.keepfile.model.MsFolderInfo
import com.pelrivik.android.keepfile.module.MediaStoreModule
import com.pelrivik.android.keepfile.ui.base.BaseDialog
import com.pelrivik.android.keepfile.ui.home.folder.FileManagerFragment
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import java.io.File

/**
 * @ClassName FilePasteDialog
 * @Description  文件移动至
 */
class FilePasteDialog : BaseDialog() {
    private val TAG = FilePasteDialog::class.java.simpleName

    /**
     * Built once per dialog instance in PICKER mode. Its current path is the destination; it is
     * attached in initView and detached in dismiss.
     */
    private val fileManagerFragment =
        FileManagerFragment.newInstance(FileManagerFragment.Mode.PICKER)
    /**
     * Reset on every paste tap and set on the first name conflict. While it is true, an existing
     * target no longer stops the loop, so at most one prompt appears per paste.
     */
    private var overwritePromptShown = false

    enum class Type {
        MOVE, COPY
    }

    private var pasteType: Type? = null
    private var pasteData: List<MsBaseInfo>? = null

    fun setData(data: List<MsBaseInfo>, type: Type): FilePasteDialog {
        pasteData = data
        pasteType = type
        return this
    }

    /**
     * On back-key release, the picker's isBackHandled result is returned, so the picker decides
     * whether the back press is consumed. Every other key event returns false.
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        if (event != null && event.action == KeyEvent.ACTION_UP && event.keyCode == KeyEvent.KEYCODE_BACK) {
            return fileManagerFragment.isBackHandled
        }
        return false
    }

    private val loadingDialog: LoadingDialog by lazy { LoadingDialog() }
    private val confirmDialog: ConfirmDialog by lazy {
        ConfirmDialog().apply { setContentRes(R.string.operation_txt_rename_err1) }
    }

    /**
     * The listener is installed only when confirmDialog has none, so later calls reuse the first
     * one. Its onCancel dismisses the prompt and then runs the retry function.
     */
    private fun showConfirmDialog(function: () -> Unit) {
        if (confirmDialog.getListener() == null) {
            confirmDialog.setListener(object : ConfirmDialog.OnBtnClickListener {
                override fun onConfirm(dialog: ConfirmDialog) {
                }

                override fun onCancel(dialog: ConfirmDialog) {
                    dialog.dismiss()
                    function.invoke()
                }

            })
        }
        confirmDialog.showInTopActivity()

    }

    /**
     * Detaching only when added skips a transaction for a fragment that never got attached.
     * commitAllowingStateLoss lets this run after the host has saved its state without throwing.
     */
    override fun dismiss() {
        if (fileManagerFragment.isAdded) {
            childFragmentManager.beginTransaction().detach(fileManagerFragment)
                .commitAllowingStateLoss()
        }
        super.dismiss()
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_file_paste
    }

    override fun initView(rootView: View?) {
        childFragmentManager.beginTransaction()
            .replace(R.id.fl_file_manager_container, fileManagerFragment)
            .commitAllowingStateLoss()
    }

    override fun initListeners() {
        requireView().findViewById<LinearLayout>(R.id.ll_bg)
            .setOnClickListener { onBackgroundClick(this, it) }
        requireView().findViewById<AppCompatTextView>(R.id.tv_cancel)
            .setOnClickListener { onCancelClick(this, it) }
        requireView().findViewById<AppCompatTextView>(R.id.tv_paste)
            .setOnClickListener { onPasteClick(this, it) }
        requireView().findViewById<AppCompatTextView>(R.id.tv_more)
            .setOnClickListener { onMoreClick(this, it) }
        // While the picker is in storage mode rather than inside a folder, paste and more are
        // disabled; they are enabled again when it leaves that mode.
        fileManagerFragment.setCallback(object : FileManagerFragment.Callback {
            override fun onStorageModeChanged(isStorageMode: Boolean) {
                requireView().findViewById<AppCompatTextView>(R.id.tv_paste).isEnabled =
                    !isStorageMode
                requireView().findViewById<AppCompatTextView>(R.id.tv_more).isEnabled =
                    !isStorageMode
            }
        })
    }

    override fun initData() {
    }

    private fun onBackgroundClick(baseDialog: FilePasteDialog, view: View) {
        baseDialog.dismiss()
    }

    private fun onCancelClick(baseDialog: FilePasteDialog, view: View) {
        baseDialog.dismiss()
    }

    /**
     * The dialog is dismissed first. toMutableList hands handlePaste a new list, so its removals
     * leave pasteData itself untouched; nothing happens if setData was never called.
     */
    private fun onPasteClick(baseDialog: FilePasteDialog, view: View) {
        baseDialog.dismiss()
        overwritePromptShown = false
        pasteData?.toMutableList()?.let {
            handlePaste(it)
        }

    }

    /**
     * 执行移动或复制操作
     */
    private fun handlePaste(data: MutableList<MsBaseInfo>) {
        // An empty or null path means no folder is chosen. Returning here also skips showing the
        // loading dialog.
        val targetDir = fileManagerFragment.getCurrentPath()
        if (TextUtils.isEmpty(targetDir)) return

        loadingDialog.showInTopActivity()
        Observable.create(ObservableOnSubscribe<Int> { emiter ->
            val iterator = data.iterator()
            // Each finished item is removed from data. After the prompt, the retry resumes at the
            // conflicting item: with A, B, C and a conflict at B, only B and C are handled.
            // Because overwritePromptShown stays true, they are pasted without asking again.
            while (iterator?.hasNext()!!) {
                val info = iterator.next()
                // Example: targetDir /sdcard/Docs and displayName a.txt give /sdcard/Docs/a.txt.
                val targetPath = "${targetDir}${File.separator}${info.displayName}"
                // Moving an item into the folder it already sits in gives a target equal to its
                // own path. Such an item is not treated as a conflict.
                val isSamePath = targetPath == info.data && pasteType == Type.MOVE
                if (!overwritePromptShown && FileUtils.isFileExists(targetPath) && !isSamePath) {
                    overwritePromptShown = true
                    // This runs on the IO thread, so the prompt is posted to the main thread. This
                    // dialog is already dismissed by then; the prompt is shown only if the top
                    // activity it goes to is not finishing.
                    BaseApp.post {
                        ActivityManager.getInstance().topActivity?.let { activity ->
                            if (!activity.isFinishing) {
                                showConfirmDialog {
                                    handlePaste(data)
                                }
                            }
                        }

                    }
                    // Emitting and completing here ends the stream with items still left in data.
                    // The subscriber therefore hides the loading dialog while the prompt waits,
                    // and the retry shows it again.
                    emiter.onNext(0)
                    emiter.onComplete()
                    return@ObservableOnSubscribe
                }
                // Removal follows the paste, so an item that reached dispatchFile is never
                // retried. With a null pasteType, dispatchFile does nothing but the item is still
                // removed.
                dispatchFile(info, targetPath)
                iterator.remove()
            }
            emiter.onNext(0)
            emiter.onComplete()
        }).compose(RxJavaEt.getIo2MainObsT())
            .subscribe({
                // The stream emits a single 0 on both the finished and the interrupted path, so
                // this reload and dismiss run once per handlePaste call.
                PageFromHolder.load(BaseApp.getInstance().application)
                loadingDialog.dismiss()
            }, {
                // On error, the loading dialog is hidden without reloading PageFromHolder; items
                // not yet removed stay in data.
                loadingDialog.dismiss()
            })
    }

    private fun dispatchFile(info: MsBaseInfo, targetPath: String) {
        when (pasteType) {
            Type.MOVE -> {
                moveFile(info, targetPath)
            }
            Type.COPY -> {
                copyFile(info, targetPath)
            }
            null -> {
            }
        }
    }

    /**
     * The result of move is only logged. The scan of both source and target and the MoveEvent
     * follow whether or not the move succeeded.
     */
    private fun moveFile(info: MsBaseInfo, target: String) {
        val source = info.data
        val result =
            if (info is MsFolderInfo) FileUtils.move(source, target) else FileUtils.move(
                source,
                target
            )
        L.logInfo(TAG, "moveFile +$result")

        MediaStoreModule.scanPaths(source, target)

        RxBus.getInstance().post(MoveEvent(info, target))
    }

    /**
     * Works like moveFile, but only the target is scanned because the source stays in place.
     * CopyEvent is posted regardless of the logged result.
     */
    private fun copyFile(info: MsBaseInfo, target: String) {
        val source = info.data
        val result =
            if (info is MsFolderInfo) FileUtils.copy(source, target) else FileUtils.copy(source, target)
        L.logInfo(TAG, "copyFile +$result")

        MediaStoreModule.scanPaths(target)

        RxBus.getInstance().post(CopyEvent(info, target))
    }

    /**
     * The picker's menu is anchored to the tapped view.
     */
    private fun onMoreClick(baseDialog: FilePasteDialog, view: View) {
        fileManagerFragment.showMenu(view)
    }
}
