/*
 * Runs a delete flow over the paths a Callback supplies, showing either a confirmation tip first
 * or the progress dialog directly, depending on a stored preference. The progress dialog reports
 * back through StatusCallBack: it replaces Callback.paths with its processed list and adds each
 * released size to a running total. When it completes, the insert ad is requested through the
 * activity's runOnResume. Dialogs are shown only while the activity is not finishing.
 */
package com.cylerix.android.keepclean.special.clean

import androidx.lifecycle.LifecycleObserver
import com.cylerix.android.keepclean.ui.base.BaseActivity
import com.cylerix.android.keepclean.ui.dialog.ImageCleanDeleteProgressDialog
import com.cylerix.android.keepclean.ui.dialog.ImageCleanDeleteTipDialog
import com.pelrivik.android.base.utils.SPHelper
import com.pelrivik.android.keepfile.ad.AdHelper

class ImageCleanDeleteHelper(val context: BaseActivity, val callback: Callback) : LifecycleObserver {
    private var progressDialog: ImageCleanDeleteProgressDialog? = null
    /**
     * Sum of every size passed to onSizeReleased over this helper's lifetime; it is never reset.
     */
    private var deletedSize = 0L
    private var tipDialog: ImageCleanDeleteTipDialog? = null

    init {
        var pathList = arrayListOf<String>()
        // Adds this helper to the activity's lifecycle observers; this class declares no lifecycle
        // callbacks of its own.
        context.lifecycle.addObserver(this)
        tipDialog = ImageCleanDeleteTipDialog(1).also {
            it.cancelFunc = {
                // 点击取消键，无操作
            }
            // Confirming builds a new progress dialog and shows it, so deletion starts only after
            // the tip is accepted.
            it.confirmFunc = {
                initProgressDialog()
                if (!isActivityFinishing()) {
                    progressDialog?.showDialog(context.supportFragmentManager)
                }
            }
        }
    }

    private fun initProgressDialog() {
        progressDialog = ImageCleanDeleteProgressDialog(2, 8).also {
            it.setData(callback.paths, object : ImageCleanDeleteProgressDialog.StatusCallBack{
                override fun onComplete() {
                    context.runOnResume {
                        showDeleteInsertAd()
                    }

                }

                override fun onCancel() {
                    // 点击进度条取消按钮，无动作
                }

                override fun onPathsProcessed(pathes: java.util.ArrayList<String>) {
                    // Writes the dialog's list back to the caller, so the caller sees the
                    // processed paths.
                    callback.paths = pathes
                }

                override fun onSizeReleased(size: Long) {
                    deletedSize += size
                }

            })
        }
    }

    private fun showDeleteInsertAd() {
        AdHelper.showInsertAd(context, "Delete_Common_Insert")
    }

    fun isActivityFinishing(): Boolean {
        return context.isFinishing
    }

    fun showDeleteDialog() {
        // The flag defaults to false, so the tip is shown unless the stored value is true.
        val isDoNotDisturb = SPHelper.getInstance().getBoolean("image_move_to_trash_donot_disturb", false)
        // Built before the branch so the direct path has a dialog ready; on the tip path,
        // confirming builds another one that replaces it.
        initProgressDialog()
        if (isDoNotDisturb) {
            // 跳过弹窗，直接删除
            if (!isActivityFinishing()) {
                progressDialog?.showDialog(context.supportFragmentManager)
            }
        } else {
            // 先显示提示弹窗
            if (!isActivityFinishing()) {
                tipDialog?.showDialog(context.supportFragmentManager)
            }
        }

    }

    /**
     * Supplies the paths to delete and receives the updated list; it is read each time a progress
     * dialog is built.
     */
    interface Callback {
        var paths: ArrayList<String>
    }
}
