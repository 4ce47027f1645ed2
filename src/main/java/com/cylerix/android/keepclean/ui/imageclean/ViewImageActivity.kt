/*
 * Shows one image full screen and lets the user act on it, then reports what was done to the
 * calling screen. initView reads the path and mode from the intent: mode 0 offers moving the image
 * to trash, and mode 1 offers restoring it or deleting it for good. Each action that succeeds sets
 * resultPath and operationType and then calls finish. The overridden finish turns those fields
 * into an OK result only when resultPath is non-empty, so leaving without acting sets no result.
 * Moving to trash stores a copy under a name that encodes the original path, which restoreImage
 * later decodes.
 */
package com.cylerix.android.keepclean.ui.imageclean

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.cylerix.android.keepclean.constants.FileConstants
import com.cylerix.android.keepclean.ui.base.BaseActivity
import com.cylerix.android.keepclean.ui.dialog.ImageCleanDeleteTipDialog
import com.cylerix.android.keepclean.util.CleanUtils
import com.cylerix.android.keepclean.util.ToastUtils
import com.cylerix.android.keepfile.R
import com.pelrivik.android.base.utils.FileUtils
import com.pelrivik.android.base.utils.GlideUtils
import com.pelrivik.android.base.utils.SPHelper
import com.pelrivik.android.base.utils.TimeUtil
import kotlinx.android.synthetic.main.activity_view_image.*
import java.io.File

/**
 * 图片查看
 *
 */
class ViewImageActivity : BaseActivity() {

    /**
     * Empty when the intent has no path extra.
     */
    private var imagePath = ""

    /**
     * 0 sets up the trash button. 1 sets up restore and delete. Any other value leaves both
     * buttons as the layout defines them.
     */
    private var mode = 0

    /**
     * Becomes part of the trash file name, right after TRASH_PATH and the path separator.
     */
    private var fileMode = 0

    /**
     * Stays empty until an action succeeds, and finish uses that to decide whether to send a
     * result.
     */
    private var resultPath = ""
    private var operationType = 0//0:move;1:delete;2:recover

    private fun loadImage() {
        GlideUtils.loadRandomPlaceholder(imagePath, ivPic)
    }

    override fun finish() {
        // Backing out or failing a copy leaves resultPath empty, so the caller gets no OK result.
        if (!TextUtils.isEmpty(resultPath)) {
            val resultData = Intent()
            resultData.putExtra("INTENT_RESULT_IMAGE_PATH", resultPath)
            resultData.putExtra("OPERATION_TYPE", operationType)
            setResult(Activity.RESULT_OK, resultData)
        }
        super.finish()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_view_image
    }

    override fun initData() {
        // imagePath is read in initView, which runs first.
        loadImage()
    }

    @SuppressLint("StringFormatInvalid")
    override fun initView() {
        setDefaultStatusBarColor()
        // For a missing file, File.lastModified returns 0, so the subtitle below then shows time
        // zero.
        imagePath = intent.getStringExtra("intent_path_image_path") ?: ""
        mode = intent.getIntExtra("intent_param_mode", 0)
        fileMode = intent.getIntExtra("intent_param_filemode", 0)
        if (mode == 0) {
            btnRecover.visibility = View.GONE
            btnDelete.text = getString(R.string.CleanUp)
            btnDelete.setOnClickListener { moveToTrash(it) }
        } else if (mode == 1) {
            btnRecover.visibility = View.VISIBLE
            btnDelete.text = getString(R.string.WhatsAppCleaning_Time_Delete)
            btnRecover.setOnClickListener { restoreImage(it) }
            btnDelete.setOnClickListener { deleteImage(it) }
        }
        titleBar.setSubPageTitle(
            TimeUtil.formatDateTime(
                File(imagePath).lastModified()
            )
        )
    }

    override fun initListeners() {
    }

    private fun moveToTrash(view: View) {
        // This flag lets the user skip the confirmation dialog. Both branches run the same copy,
        // delete and finish steps.
        if (!SPHelper.getInstance().getBoolean("image_move_to_trash_donot_disturb", false)) {
            val dialog = ImageCleanDeleteTipDialog(1)
            dialog.confirmFunc = confirm@{
                try {
                    if (!FileUtils.copyFile(
                        File(imagePath),
                        File(
                            FileConstants.TRASH_PATH + File.separator + fileMode + TrashActivity.separator + CleanUtils.encodePath(File(imagePath).absolutePath)
                        )
                    )) return@confirm
                } catch (e: Exception) {
                    e.printStackTrace()
                    return@confirm
                }
                // The original is deleted only after the copy into trash has succeeded.
                FileUtils.deleteFileOrDirByPath(imagePath)
                ToastUtils.showShortToast(getString(R.string.Picturecleaning_Recycle_deletesuccess, 1))
                resultPath = imagePath
                operationType = 0
                finish()
            }
            dialog.showDialog(supportFragmentManager)
        } else {
            try {
                // The same trash name as in the dialog branch: fileMode, then
                // TrashActivity.separator, then the encoded absolute path.
                if (!FileUtils.copyFile(
                    File(imagePath),
                    File(
                        FileConstants.TRASH_PATH + File.separator + fileMode + TrashActivity.separator + CleanUtils.encodePath(File(imagePath).absolutePath)
                    )
                )) return
            } catch (e: Exception) {
                e.printStackTrace()
                return
            }
            FileUtils.deleteFileOrDirByPath(imagePath)
            ToastUtils.showShortToast(getString(R.string.Picturecleaning_Recycle_deletesuccess, 1))
            resultPath = imagePath
            operationType = 0
            finish()
        }
    }

    private fun restoreImage(view: View) {
        // The name must have the form written by moveToTrash. nameParts[1] is the encoded original
        // path, and a name without the separator throws here.
        val nameParts = File(imagePath).name.split(TrashActivity.separator)
        val restorePath = CleanUtils.decodePath(nameParts[1])
        try {
            if (!FileUtils.copyFile(
                File(imagePath),
                File(restorePath)
            )) return
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        // The trash copy is removed only once the copy back to restorePath has succeeded.
        FileUtils.deleteFileOrDirByPath(imagePath)
        resultPath = imagePath
        operationType = 2
        finish()
        ToastUtils.showShortToast(getString(R.string.Picturecleaning_Recycle_restoresuccess, 1))
    }

    private fun deleteImage(view: View) {
        // This uses a different preference key from moveToTrash, so each kind of confirmation is
        // skipped on its own setting.
        if (!SPHelper.getInstance().getBoolean("image_clean_donot_disturb", false)) {
            val dialog = ImageCleanDeleteTipDialog(0)
            dialog.confirmFunc = {
                FileUtils.deleteFileOrDirByPath(imagePath)
                ToastUtils.showShortToast(getString(R.string.Picturecleaning_Recycle_deletesuccess, 1))
                resultPath = imagePath
                operationType = 1
                finish()
            }
            dialog.showDialog(supportFragmentManager)
        } else {
            // Deletes permanently; nothing is copied first.
            FileUtils.deleteFileOrDirByPath(imagePath)
            ToastUtils.showShortToast(getString(R.string.Picturecleaning_Recycle_deletesuccess, 1))
            resultPath = imagePath
            operationType = 1
            finish()
        }
    }

    companion object
}
