/*
 * Plays one video and offers a menu of actions on that file. start passes the path and an
 * MsBaseInfo through the intent. initData reads the info and initOthers builds the player holder
 * and plays the path. The more button opens a menu whose positions map to copy, move, rename,
 * open, share, delete and lock. Both the delete path and the lock path post a DeleteEvent on
 * RxBus, and they share `data` and the lazily built `copyDialog`.
 */
package com.pelrivik.android.keepfile.ui.common

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.PopupWindow
import android.widget.RelativeLayout

import com.cylerix.android.keepfile.R
import com.blankj.utilcode.util.FileUtils
import com.pelrivik.android.base.RxBus
import com.pelrivik.android.base.coustom.dialog.DialogUtils
import com.pelrivik.android.base.utils.BarUtils
import com.pelrivik.android.keepfile.dialog.ConfirmDialog
import com.pelrivik.android.keepfile.dialog.FilePasteDialog
import com.pelrivik.android.keepfile.dialog.FileRenameDialog
import com.pelrivik.android.keepfile.dialog.LoadingDialog
import com.pelrivik.android.keepfile.et.RxJavaEt
import com.pelrivik.android.keepfile.event.DeleteEvent
import com.pelrivik.android.keepfile.model.MsBaseInfo
import com.pelrivik.android.keepfile.module.MediaStoreModule
import com.pelrivik.android.keepfile.ui.base.BaseActivity
import com.pelrivik.android.keepfile.ui.unlock.LockFileUtils
import com.pelrivik.android.keepfile.uitls.KfToastUtils
import com.pelrivik.android.keepfile.widget.SimplyMenuPopupWindow

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe

import kotlinx.android.synthetic.main.layout_video_play_view.*

import java.io.File

class VideoBrowseActivity : BaseActivity() {
    private lateinit var videoPlayViewHolder: VideoPlayViewHolder
    private lateinit var data: MsBaseInfo

    companion object {
        /**
         * The extra keys "videoPath" and "data" must match the keys read in initOthers and
         * initData. The info is read back with getSerializableExtra, so it has to travel as a
         * Serializable.
         */
        fun start(context: Context, videoPath: String, info: MsBaseInfo) {
            val intent = Intent(context, VideoBrowseActivity::class.java)
            intent.putExtra("videoPath", videoPath)
            intent.putExtra("data", info)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_video_play_view
    }

    /**
     * If the "data" extra is missing, the cast throws. Every menu action reads `data`, so this
     * must run before the menu can be used.
     */
    override fun initData() {
        data =
            intent.getSerializableExtra("data") as MsBaseInfo
    }

    override fun initListeners() {
        ivMore.setOnClickListener {
            showMoreMenu(ivMore)
        }
    }

    /**
     * Turns off light-mode status bar icons and paints the bar black to suit the dark video
     * screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BarUtils.setStatusBarLightMode(window, false)
        setStatusBarColorRes(R.color.black)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * A null path loads nothing. videoPlayViewHolder must already exist, which initOthers ensures
     * by creating it before calling this.
     */
    fun playVideo(videoUri: String?) {
        videoUri?.let {
            videoPlayViewHolder.loadVideo(it)
        }
    }

    override fun initOthers(savedInstanceState: Bundle?) {
        ivMore.visibility = View.VISIBLE
        videoPlayViewHolder = VideoPlayViewHolder(this, rootLayout)
        // Pushes the title bar down by the status bar height so it sits below the status bar
        // rather than under it.
        val params = rl_title.layoutParams as RelativeLayout.LayoutParams
        params.setMargins(0, BarUtils.getStatusBarHeight(), 0, 0)
        rl_title.layoutParams = params
        // The back button pauses and stops playback before finishing, so the player is not left
        // running.
        title_bar_back.setOnClickListener {
            releasePlayer()
        }
        playVideo(intent.getStringExtra("videoPath"))
    }

    /**
     * Order matters: the holder is paused, then stopped, and only then is the activity finished.
     */
    private fun releasePlayer() {
        videoPlayViewHolder.onPause()
        videoPlayViewHolder.onStop()
        finish()
    }

    private fun showDeleteDialog() {
        // The two trailing newlines add space below the warning text. Only the delete button gets
        // a listener; cancel passes null and just closes the dialog.
        DialogUtils.createDualButtonDialog(this,
            getString(R.string.operation_txt_delete_warn) + "\n\n",
            R.string.operation_txt_delete,
            R.string.common_cancel,
            DialogInterface.OnClickListener { dialog, which ->
                onDeleteConfirm(dialog, which)
            },
            null).show()
    }

    private fun showPrivateAddConfirmDialog() {
        val confirmDialog = ConfirmDialog()
        confirmDialog.setContentRes(R.string.operation_txt_secret_warn)
        confirmDialog.setListener(object : ConfirmDialog.OnBtnClickListener {
            override fun onConfirm(dialog: ConfirmDialog) {
            }

            // The lock work runs from this callback. It shows the loading dialog, hands a one-item
            // list to LockFileUtils, and closes the confirm dialog right away without waiting for
            // the result.
            override fun onCancel(dialog: ConfirmDialog) {
                copyDialog.showInTopActivity()
                val list = arrayListOf(data)
                LockFileUtils.lockFiles(list,
                    object : LockFileUtils.LockCallBack {
                        // After a successful lock the plain copy is removed through deleteFiles,
                        // and the screen closes.
                        override fun onSuccess() {
                            deleteFiles(list)
                            copyDialog.dismiss()
                            finish()
                            KfToastUtils.showToast(R.string.operation_txt_rename_tips1)
                        }

                        // This path only hides the loading dialog. The screen stays open and no
                        // delete happens.
                        override fun onResult(
                            list: MutableList<MsBaseInfo>?
                        ) {
                            copyDialog.dismiss()
                        }

                    })
                confirmDialog.dismiss()
            }

        })
        confirmDialog.showInTopActivity()
    }

    /**
     * Deletes each file and asks MediaStoreModule to rescan its path on the IO side. After that it
     * emits a single value, and the DeleteEvent is posted on the main thread. An empty list still
     * posts an event.
     */
    fun deleteFiles(list: List<MsBaseInfo>){
        Observable.create(ObservableOnSubscribe<Int> { emitter ->
            list.forEach { data ->
                FileUtils.delete(data.data)
                MediaStoreModule.scanPaths(data.data)
            }
            emitter.onNext(0)
            emitter.onComplete()
        })
            .compose(RxJavaEt.getIo2MainObsT<Int>())
            .subscribe {
                RxBus.getInstance().post(DeleteEvent(list))
            }
    }

    /**
     * Created on first use and reused by the lock flow, which both shows and dismisses it.
     */
    private val copyDialog: LoadingDialog by lazy { LoadingDialog() }

    /**
     * If the file is already gone, or File.delete returns false, nothing is posted and the
     * activity stays open with no message.
     */
    private fun deleteFile() {
        val file = File(data.data)
        if (!file.exists()) {
            return
        }
        if (file.delete()) {
            val event = DeleteEvent(
                arrayListOf(data))
            RxBus.getInstance()
                .post(event)
            finish()
        }
    }

    private fun showMoreMenu(v: View) {
        var menuList:List<String>
        // Files that are already locked don't offer the private option
        LockFileUtils.listLockFiles()?.any {
            it.absolutePath == data.data
        }.let {
            // Index 6 exists only when the file is not already locked, so the menu order must stay
            // in step with the `when` in onMenuItemSelected. If listLockFiles() returns null,
            // `it` is null and the private option is shown.
            menuList = if (it == true) {
                arrayListOf(getString(R.string.operation_txt_copy),
                    getString(R.string.operation_txt_move),
                    getString(R.string.operation_txt_rename),
                    getString(R.string.open_type),
                    getString(R.string.operation_txt_share),
                    getString(R.string.operation_txt_delete))
            } else {
                arrayListOf(getString(R.string.operation_txt_copy),
                    getString(R.string.operation_txt_move),
                    getString(R.string.operation_txt_rename),
                    getString(R.string.open_type),
                    getString(R.string.operation_txt_share),
                    getString(R.string.operation_txt_delete),
                    getString(R.string.operation_txt_secret))
            }
        }
        // The menu is declared first so the click lambda can capture it and dismiss it. It is
        // assigned before any click can happen.
        var menu: SimplyMenuPopupWindow? = null
        menu = SimplyMenuPopupWindow(this, menuList) { view, menuItem, position ->
            onMenuItemSelected(menu, view, menuItem, position)
        }
        menu.showMenuAt(v)
    }

    private fun onMenuItemSelected(
        simplyMenu: PopupWindow?,
        view: View,
        menuItem: String?,
        position: Int
    ) {
        // Positions follow the menuList order built in showMoreMenu. Changing one means
        // changing both.
        when (position) {
            // Copy and move both open the paste dialog with a one-item list; only the Type
            // differs.
            0 -> {
                val dialog = FilePasteDialog()
                dialog.setData(arrayListOf(data),
                    FilePasteDialog.Type.COPY)
                dialog.showInTopActivity()
            }
            1 -> {
                val dialog = FilePasteDialog()
                dialog.setData(arrayListOf(data),
                    FilePasteDialog.Type.MOVE)
                dialog.showInTopActivity()
            }
            2 -> {
                val dialog = FileRenameDialog()
                dialog.setFileInfo(data)
                dialog.showInTopActivity()
            }
            3 -> {
                // Hands the file to the open-as-video path in NodeFileOpenUtils.
                NodeFileOpenUtils()
                    .openAsVideo(this, data)
            }
            4 -> {
                // Sharing takes a list of paths, so the single path is wrapped.
                NodeFileOpenUtils()
                    .shareFiles(this, listOf(data.data))
            }
            5 -> {
                showDeleteDialog()
            }
            6 -> {
                showPrivateAddConfirmDialog()
            }
        }
        // Runs for every position, including any not matched above, so the popup always closes
        // after a tap.
        simplyMenu?.dismiss()
    }

    /**
     * The dialog and button arguments are ignored. Confirming always goes to the single-file
     * delete.
     */
    private fun onDeleteConfirm(dialog: DialogInterface, which: Int) {
        deleteFile()
    }
}
