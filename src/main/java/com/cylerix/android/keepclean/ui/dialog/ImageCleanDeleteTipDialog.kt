/*
 * Asks the user to confirm an image delete (mode 0) or a move to the trash (mode 1), and runs
 * confirmFunc or cancelFunc with the answer. A confirm made with the checkbox ticked also stores a
 * preference flag for that mode.
 */
package com.cylerix.android.keepclean.ui.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View

import com.cylerix.android.keepclean.ui.base.BaseDialog
import com.cylerix.android.keepfile.R
import com.pelrivik.android.base.utils.SPHelper

import kotlinx.android.synthetic.main.dialog_imageclean_delete_tip.*

/**
 * description：图片、回收站提示界面
 */
class ImageCleanDeleteTipDialog(private val mode:Int) : BaseDialog() {
    // Must be set before the confirm button is tapped, since it is lateinit.
    lateinit var confirmFunc: (() -> Unit)
    // Does nothing by default, so cancel and wrapper taps work even when no handler is set.
    var cancelFunc: (() -> Unit) = {}

    override fun initEvents() {
        btnCancel.setOnClickListener(this::onCancelClicked)
        btnConfirm.setOnClickListener(this::onConfirmClicked)
        vgWrapper.setOnClickListener(this::onWrapperClicked)
        cbNotdisturb.setOnCheckedChangeListener { buttonView, isChecked ->
        }
    }

    override fun initViews(view: View) {
       if(mode ==0){
           tvContent.text = context?.getString(R.string.PictureCleanup_DeleteDialoge_Content)
       }else if(mode==1){
           tvContent.text = context?.getString(R.string.Picturecleaning_RecycleContent)
       }
    }

    override fun getLayoutId() = R.layout.dialog_imageclean_delete_tip

    override fun initData() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?) = false

    // Runs cancelFunc but, unlike the cancel button, leaves the dialog open.
    private fun onWrapperClicked(v: View) {
        cancelFunc.invoke()
    }

    private fun onConfirmClicked(v: View) {
        // The flag key depends on mode; any other mode stores nothing.
        if (cbNotdisturb.isChecked) {
           if(mode ==0){
               SPHelper.instance.putBoolean("image_clean_donot_disturb", true)
           }else if(mode ==1){
               SPHelper.instance.putBoolean("image_move_to_trash_donot_disturb", true)
           }

        }
        dismiss()
        confirmFunc.invoke()
    }

    private fun onCancelClicked(v: View) {
        dismiss()
        cancelFunc.invoke()
    }

    companion object
}
