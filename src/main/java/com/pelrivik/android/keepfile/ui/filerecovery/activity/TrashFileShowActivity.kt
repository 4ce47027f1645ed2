/*
 * Shows one trash file and lets the user share, restore or delete it: images appear in an
 * ImageView, and video or audio clips play in a VideoView. The launching intent carries the type,
 * path, id and serialized bean. getLayoutId reads them first and picks the layout, and initOthers,
 * initData and the click handler all branch on fileType after that. Deletion goes through a
 * confirm dialog. Once scanning is finished, it also removes the matching entry from the shared
 * lists in GetTrashFileUtil and posts an EventBus update for the list screens. onPause and
 * onResume save and restore the playback position through seekPosition.
 */
package com.pelrivik.android.keepfile.ui.filerecovery.activity

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.MediaController

import androidx.core.content.ContextCompat

import com.cylerix.android.keepclean.util.ToastUtils
import com.cylerix.android.keepfile.R
import com.pelrivik.android.base.utils.CommonUtil
import com.pelrivik.android.base.utils.FileUtils
import com.pelrivik.android.base.utils.GlideUtils
import com.pelrivik.android.keepfile.dialog.ConfirmDialog
import com.pelrivik.android.keepfile.ui.base.BaseActivity
import com.pelrivik.android.keepfile.ui.filerecovery.bean.TrashAudioBean
import com.pelrivik.android.keepfile.ui.filerecovery.bean.TrashImageBean
import com.pelrivik.android.keepfile.ui.filerecovery.bean.TrashVedioBean
import com.pelrivik.android.keepfile.ui.filerecovery.bean.UpdateAudio
import com.pelrivik.android.keepfile.ui.filerecovery.bean.UpdateImage
import com.pelrivik.android.keepfile.ui.filerecovery.bean.UpdateVedio
import com.pelrivik.android.keepfile.ui.filerecovery.constants.PathConstants
import com.pelrivik.android.keepfile.ui.filerecovery.fragment.TrashImageFragment
import com.pelrivik.android.keepfile.ui.filerecovery.fragment.TrashVedioFragment
import com.pelrivik.android.keepfile.ui.filerecovery.util.GetTrashFileUtil
import com.pelrivik.android.keepfile.ui.filerecovery.util.ImageUtil
import com.pelrivik.android.keepfile.ui.filerecovery.util.LogUtil
import com.pelrivik.android.keepfile.ui.filerecovery.util.ShareUtil

import java.io.File

import kotlinx.android.synthetic.main.activity_trash_file.music_ll
import kotlinx.android.synthetic.main.activity_trash_file.trashVideoView
import kotlinx.android.synthetic.main.activity_trash_image.lly_bottom
import kotlinx.android.synthetic.main.activity_trash_image.show_trash_image
import kotlinx.android.synthetic.main.activity_trash_image.trash_delete_ll
import kotlinx.android.synthetic.main.activity_trash_image.trash_recovery_ll
import kotlinx.android.synthetic.main.activity_trash_image.trash_share_ll

import org.greenrobot.eventbus.EventBus

class TrashFileShowActivity : BaseActivity() {

    /**
     * Intent extra keys. The three type keys are also the values expected under fileTypeKey, and
     * any other non-empty value is handled as an image.
     */
    companion object {
        val vedioTypeKey = "VEDIO_TYPE"
        val audioTypeKey = "AUDIO_TYPE"
        val imageTypeKey = "IMAGE_TYPE"
        // intent中原始数据源文件类型命名
        val fileTypeKey = "FILE_TYPE"
        val filePathKey = "FILE_PATH"
        val fileIdKey = "FILE_ID"
        val fileKey = "FILE"
    }

    /**
     * Created in initData only for video and audio, so it stays null on the image layout.
     */
    private var mediaController : MediaController? = null
    /**
     * Only the bean matching fileType is filled, in initOthers. deleteTrashFile queues it in
     * needDeleteList when the scan is still running.
     */
    private var imageBean : TrashImageBean? = null
    private var vedioBean : TrashVedioBean? = null
    private var audioBean : TrashAudioBean? = null
    // 文件的媒体编号
    private var fileId : Int = 0
    // 文件类型包括：VEDIO_TYPE：视频类型；AUDIO_TYPE：音频类型；IMAGE_TYPE：图片类型
    private var fileType = ""
    // 媒体文件路径
    private var filePath = ""
    // 暂停时视频的播放位置
    private var seekPosition = -1
    // 确认对话框
    private val confirmDialog by lazy { ConfirmDialog() }

    /**
     * Any exception thrown by onBackPressed is printed and swallowed, so a back press does not
     * crash the page.
     */
    override fun handleBack() {
        try {
            onBackPressed()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun initData() {
        // The same rule as getLayoutId: every type but video and audio has the image layout.
        if ((vedioTypeKey != fileType) and (audioTypeKey != fileType)) {
            // Glide loads the path straight into show_trash_image, and no player is created for
            // images.
            GlideUtils.loadImage(this, filePath, show_trash_image)
        } else {

            if (vedioTypeKey == fileType) {
                trashVideoView?.visibility = View.VISIBLE
                music_ll.visibility = View.GONE
            } else {
                music_ll.visibility = View.VISIBLE
                trashVideoView?.visibility = View.GONE
            }
            LogUtil.log(getPageTag(), "FileRecoveryActivity")
            // One MediaController drives playback for both audio and video, since audio files are
            // also played through trashVideoView.
            mediaController = MediaController(this)

            trashVideoView?.visibility = View.VISIBLE
            trashVideoView?.setVideoPath(filePath)
            trashVideoView?.setMediaController(mediaController)
            // Playback starts right away, and onPause and onResume keep its position across
            // interruptions.
            trashVideoView?.start()
        }
    }

    /**
     * Reads the serialized bean that matches fileType. An empty type only sets the video title and
     * leaves every bean null. A missing or mismatched extra makes the as cast throw.
     */
    override fun initOthers(savedInstanceState: Bundle?) {
        setStatusBarColorRes(R.color.anim_blue)
        setStatusBarColorRes(R.color.anim_blue)
        if (TextUtils.isEmpty(fileType)) {
            titleBar?.setSubPageTitle(getString(R.string.homepage_txt_video))
        } else {
            if (vedioTypeKey == fileType) {
                titleBar!!.setSubPageTitle(getString(R.string.homepage_txt_video))
                vedioBean = intent.getSerializableExtra(fileKey) as TrashVedioBean
                Log.i(getPageTag(), "trashVedio is:$vedioBean")
            } else if (audioTypeKey == fileType) {
                titleBar!!.setSubPageTitle(getString(R.string.photo_reco_type_voice))
                audioBean = intent.getSerializableExtra(fileKey) as TrashAudioBean
                Log.i(getPageTag(), "trashAudio is:$audioBean")
            } else {
                titleBar!!.setSubPageTitle(getString(R.string.homepage_txt_photo))
                imageBean = intent.getSerializableExtra(fileKey) as TrashImageBean
                Log.i(getPageTag(), "trashImage is:$imageBean")
            }
        }
        titleBar!!.setBackgroundColorResource(ContextCompat.getColor(this, R.color.anim_blue))
    }

    override fun initView() {
    }

    /**
     * Every control routes to onSingleView, which switches on the view id. The safe calls leave a
     * listener unset when the current layout lacks that view.
     */
    override fun initListeners() {
        show_trash_image?.setOnClickListener { onSingleView(it) }
        trash_share_ll?.setOnClickListener { onSingleView(it) }
        trash_recovery_ll?.setOnClickListener { onSingleView(it) }
        trash_delete_ll?.setOnClickListener { onSingleView(it) }
    }

    /**
     * Also reads the intent extras, so fileType, filePath and fileId are ready for everything that
     * branches on them afterwards. A missing id becomes -1, and the delete lookups then match only
     * an entry whose id is -1. Example: FILE_TYPE "AUDIO_TYPE" gives activity_trash_file, while ""
     * or "IMAGE_TYPE" gives activity_trash_image.
     */
    override fun getLayoutId(): Int {
            fileType = intent.getStringExtra(fileTypeKey) ?: ""
            filePath = intent.getStringExtra(filePathKey) ?: ""
            fileId = intent.getIntExtra(fileIdKey, -1)
            return if ((vedioTypeKey == fileType) or (audioTypeKey == fileType)) R.layout.activity_trash_file else R.layout.activity_trash_image
    }

    override fun onPause() {
        super.onPause()
        // For anything but an image, the position is stored at pause time so onResume can restore
        // it.
        if ((imageTypeKey != fileType) && (trashVideoView != null) && trashVideoView.canPause()) {
            trashVideoView.pause()
            seekPosition = trashVideoView.currentPosition

        }
    }

    override fun onResume() {
        super.onResume()
        // -1 means nothing was saved. It is reset to -1 after seeking, so a later resume without a
        // pause does not jump back.
        if ((imageTypeKey != fileType) and (seekPosition >= 0) and (trashVideoView != null)) {
            trashVideoView.seekTo(seekPosition)
            seekPosition = -1
        }
    }

    override fun onStop() {
        super.onStop()
        // Playback is released only when the page is finishing, so moving to the background keeps
        // the player for onResume.
        if (isFinishing and (imageTypeKey != fileType)) {
            trashVideoView?.stopPlayback()
        }
    }

    private fun onSingleView(view: View) {
        when (view.id) {
            // Tapping the image toggles the bottom bar and the title bar together. The status bar
            // turns black while they are hidden and back to blue when they are shown.
            R.id.show_trash_image -> {

                if (lly_bottom.visibility == View.VISIBLE) {
                    lly_bottom.visibility = View.INVISIBLE
                    titleBar!!.visibility = View.INVISIBLE
                    setStatusBarColorRes(R.color.black)
                } else {
                    lly_bottom.visibility = View.VISIBLE
                    titleBar!!.visibility = View.VISIBLE
                    setStatusBarColorRes(R.color.anim_blue)
                }
            }

            R.id.trash_share_ll -> {
                // isFastClick drops repeated taps, so one tap shares once.
                if (CommonUtil.isFastClick()) return
                val file = File(filePath)
                // An empty path gives an empty name, so a fixed name is used instead.
                var fileName = file.name
                if (TextUtils.isEmpty(fileName)) {
                    fileName = "trashfile"
                }
                // A default extension is appended when the name does not end in one known for its
                // type, compared in lower case. "clip" becomes "clip.mp4", while "Photo.JPG" keeps
                // its name because "photo.jpg" ends with jpg.
                if (vedioTypeKey == fileType) {
                    val tmp = fileName.lowercase()
                    if ((tmp.endsWith("mp4")).or(tmp.endsWith("flv"))
                        .or(tmp.endsWith("mov")).not()
                    ) {
                        fileName += ".mp4"
                    }
                } else if (audioTypeKey == fileType) {
                    val tmp = fileName.lowercase()
                    if ((tmp.endsWith("mp3")).or(tmp.endsWith("wav"))
                        .or(tmp.endsWith("avi")).not()
                    ) {
                        fileName += ".mp3"
                    }
                } else {
                    val tmp = fileName.lowercase()
                    if ((tmp.endsWith("jpg")).or(tmp.endsWith("png")).or(tmp.endsWith(
                            "gif"
                        )).or(tmp.endsWith("bmp")).or(tmp.endsWith("tif")).not()
                    ) {
                        fileName += ".png"
                    }
                }
                // The file is copied under trashThumbDir with the adjusted name, and that copy is
                // shared. If a file with that name already exists there, it is reused without
                // copying. If the copy fails, the original path is shared instead.
                val savePath = PathConstants.trashThumbDir + fileName
                val saveFile = File(savePath)
                var lastPath = savePath
                if (!saveFile.exists()) {
                    if (!FileUtils.copyFileByPath(file.absolutePath, savePath)) {
                        lastPath = filePath;// 复制文件失败
                    } else {
                        lastPath = savePath
                    }
                }
                Log.i(getPageTag(), "lastPath is:$lastPath");
                // Each type passes its own integer kind to ShareUtil.shareFile. Images and any
                // other type share the same value.
                if (vedioTypeKey == fileType) {
                    //分享视频类型
                    ShareUtil.shareFile(this, lastPath, 2);
                } else if (audioTypeKey == fileType) {
                    ShareUtil.shareFile(this, lastPath, 4);
                } else {
                    //分享图片类型
                    ShareUtil.shareFile(this, lastPath, 1);
                }
            }

            R.id.trash_recovery_ll -> {
                if (CommonUtil.isFastClick()) return
                // The single confirmDialog gets its text set before each show, so restore and
                // delete reuse one instance with different wording.
                confirmDialog.setContentRes(R.string.common_txt_whether_restore)
                showConfirmDialog {
                    recoverTrashFile()
                }
            }

            R.id.trash_delete_ll -> {
                if (CommonUtil.isFastClick()) return
                confirmDialog.setContentRes(R.string.common_txt_whether_delete)
                showConfirmDialog {
                    deleteTrashFile()
                }
            }

            else -> {

            }
        }
    }

    /**
     * 显示确认对话框
     * @param positiveFun 确定AC方法
     */
    private fun showConfirmDialog(positiveFun : () -> Unit) {
        // The listener is replaced on every call, so the dialog runs the action from the latest
        // call. That action runs from onCancel after the dialog is dismissed, while onConfirm has
        // an empty body.
        this.confirmDialog.setListener(object : ConfirmDialog.OnBtnClickListener {
            override fun onConfirm(dialog : ConfirmDialog) {
            }

            override fun onCancel(dialog : ConfirmDialog) {
                dialog.dismiss()
                positiveFun()
            }

        })
        confirmDialog.showIn(supportFragmentManager)
    }

    /**
     * 根据类型删除文件
     */
    private fun deleteTrashFile() {
        Log.i(getPageTag(), "trash_delete_ll click")
        // After the scan, the entry must also leave the shared lists, and the list screens are
        // told through EventBus. During the scan, the file is only deleted and its bean queued in
        // needDeleteList.
        if (GetTrashFileUtil.isScanFinished()) {
            if (FileUtils.deleteFileOrDirByPath(filePath)) {
                if (vedioTypeKey == fileType) {//视频
                    // The entry is looked up by fileId in the large list first and then in the
                    // small list. It is removed only from the list where it was found, and the
                    // posted update carries that list's mode.
                    val largeVedio = GetTrashFileUtil.largeVideoList?.firstOrNull { fileId == it.id }
                    if (largeVedio == null) {
                        val smallVedio = GetTrashFileUtil.smallVideoList?.firstOrNull { fileId == it.id }
                        if (smallVedio == null) {
                            // Reached when neither list has an entry with this id. The file at
                            // filePath is already deleted by then, and the page stays open.
                            ToastUtils.showShortToast(this.resources.getString(R.string.Scan_photo_recover_confirm_fail))
                        } else {
                            GetTrashFileUtil.smallVideoList?.remove(smallVedio)
                            Log.i(getPageTag(), "smallVedio is:$smallVedio")
                            val vedio = UpdateVedio()
                            // The posted mode tells which list changed: the small list uses
                            // getLessTenState and the large list getMoreTenState.
                            vedio.mode = TrashVedioFragment.getLessTenState()
                            EventBus.getDefault().post(vedio)
                            ToastUtils.showShortToast(this.resources.getString(R.string.Scan_photo_recover_confirm_success))
                            this.finish()
                        }
                    } else {
                        Log.i(getPageTag(), "largeVedio is:$largeVedio")
                        GetTrashFileUtil.largeVideoList?.remove(largeVedio)
                        val vedio = UpdateVedio()
                        vedio.mode = TrashVedioFragment.getMoreTenState()
                        EventBus.getDefault().post(vedio)
                        ToastUtils.showShortToast(this.resources.getString(R.string.Scan_photo_recover_confirm_success))
                        this.finish()
                    }
                } else if (audioTypeKey == fileType) {  //音频
                    // Audio uses the same large-then-small lookup as video, and its UpdateAudio
                    // modes also come from TrashVedioFragment.
                    val largeAudio = GetTrashFileUtil.largeAudioList?.firstOrNull { fileId == it.id }
                    if (largeAudio == null) {
                        val smallAudio = GetTrashFileUtil.smallAudioList?.firstOrNull { fileId == it.id }
                        if (smallAudio == null) {
                            ToastUtils.showShortToast(this.resources.getString(R.string.Scan_photo_recover_confirm_fail))
                        } else {
                            GetTrashFileUtil.smallAudioList?.remove(smallAudio)
                            Log.i(getPageTag(), "smallAudio is:$smallAudio")
                            val audio = UpdateAudio()
                            audio.mode = TrashVedioFragment.getLessTenState()
                            EventBus.getDefault().post(audio)
                            ToastUtils.showShortToast(this.resources.getString(R.string.Scan_photo_recover_confirm_success))
                            this.finish()
                        }
                    } else {
                        Log.i(getPageTag(), "largeAudio is:$largeAudio")
                        GetTrashFileUtil.largeAudioList?.remove(largeAudio)
                        val audio = UpdateAudio()
                        audio.mode = TrashVedioFragment.getMoreTenState()
                        EventBus.getDefault().post(audio)
                        ToastUtils.showShortToast(this.resources.getString(R.string.Scan_photo_recover_confirm_success))
                        this.finish()
                    }
                } else {//图片
                    // Images use the same lookup, posting TrashImageFragment.LARGE_MODE or
                    // SMALL_MODE as the mode.
                    val largeImage = GetTrashFileUtil.largeImageList?.firstOrNull { fileId == it.id }
                    if (largeImage == null) {
                        val smallImage = GetTrashFileUtil.smallImageList?.firstOrNull { fileId == it.id }
                        if (smallImage == null) {
                            ToastUtils.showShortToast(this.resources.getString(R.string.Scan_photo_recover_confirm_fail))
                        } else {
                            GetTrashFileUtil.smallImageList?.remove(smallImage)
                            Log.i(getPageTag(), "smallImage is:$smallImage")
                            val image = UpdateImage()
                            image.mode = TrashImageFragment.SMALL_MODE
                            EventBus.getDefault().post(image)
                            ToastUtils.showShortToast(this.resources.getString(R.string.Scan_photo_recover_confirm_success))
                            this.finish()
                        }
                    } else {
                        Log.i(getPageTag(), "largeImage is:$largeImage")
                        GetTrashFileUtil.largeImageList?.remove(largeImage)
                        val image = UpdateImage()
                        image.mode = TrashImageFragment.LARGE_MODE
                        EventBus.getDefault().post(image)
                        ToastUtils.showShortToast(this.resources.getString(R.string.Scan_photo_recover_confirm_success))
                        this.finish()
                    }
                }
            } else {
                ToastUtils.showShortToast(this.resources.getString(R.string.Scan_photo_recover_confirm_fail))
            }
        } else {
            if (FileUtils.deleteFileOrDirByPath(filePath)) {//没有扫描完成
                if (vedioTypeKey == fileType) {
                    // A null bean adds nothing to needDeleteList. This happens with an empty
                    // fileType, which falls through to the image branch with imageBean unset.
                    vedioBean?.let { GetTrashFileUtil.needDeleteList.add(it) }
                } else if (audioTypeKey == fileType) {
                    audioBean?.let { GetTrashFileUtil.needDeleteList.add(it) }
                } else {
                    imageBean?.let { GetTrashFileUtil.needDeleteList.add(it) }
                }
                ToastUtils.showShortToast(this.resources.getString(R.string.Scan_photo_recover_confirm_success))
                this.finish()
            } else {
                ToastUtils.showShortToast(this.resources.getString(R.string.Scan_photo_recover_confirm_fail))
            }
        }
    }

    /**
     * 根据类型恢复图片/视频/音频
     */
    private fun recoverTrashFile() {
        // Copies the file out through ImageUtil under its own name. The result flag only chooses
        // which toast to show.
        var result = false
        val file = File(this.filePath)
        Log.i(getPageTag(), " file.name is:" + file.name)
        if (vedioTypeKey == fileType) {
            result = ImageUtil.saveVideo(this, file, file.name)
            Log.i(getPageTag(), "result is:$result")
        } else if (audioTypeKey == fileType) {
            result = ImageUtil.saveAudio(this, file, file.name);
            Log.i(getPageTag(), "result is:$result")
        } else {
            result = ImageUtil.saveImage(this, file, file.name);
            Log.i(getPageTag(), "result is:$result")
        }
        // Video and image show a plain success or failure toast. Every other type, audio included,
        // reports success with a message formatted with keepFilesDir as the location.
        if ((vedioTypeKey == fileType) || (imageTypeKey == fileType)) {
            if (result) {
                ToastUtils.showShortToast(this.resources.getString(R.string.Scan_photo_recover));
            } else {
                ToastUtils.showShortToast(this.resources.getString(R.string.Scan_photo_recover_fail));
            }
        } else {
            if (result) {
                val tip: String = this.resources.getString(R.string.Scan_photo_recover_location);
                val finallyTip: String = String.format(tip, PathConstants.keepFilesDir)
                ToastUtils.showShortToast(finallyTip)
            } else {
                ToastUtils.showShortToast(this.resources.getString(R.string.Scan_photo_recover_fail));
            }
        }
    }
}
