/*
 * Offers five file categories to choose from. Tapping one dismisses the dialog first and then
 * reports the matching FileCategory to the callback; tapping the background only dismisses.
 */
package com.pelrivik.android.keepfile.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import com.cylerix.android.keepfile.R
import com.pelrivik.android.keepfile.model.FileCategory
import com.pelrivik.android.keepfile.ui.base.BaseDialog
import kotlinx.android.synthetic.main.layout_file_open.*

class FileOpenDialog : BaseDialog() {
    // Optional: when it is null, a category tap still dismisses the dialog but reports nothing.
    private var callback: Callback? = null

    override fun getLayoutId(): Int {
        return R.layout.layout_file_open
    }

    override fun initView(view: View?) {
    }

    override fun initData() {
    }

    override fun initListeners() {
        tv_img.setOnClickListener {
            dismiss()
            callback?.onCategorySelected(FileCategory.IMG)
        }
        tv_video.setOnClickListener {
            dismiss()
            callback?.onCategorySelected(FileCategory.VIDEO)
        }
        tv_doc.setOnClickListener {
            dismiss()
            callback?.onCategorySelected(FileCategory.DOC)
        }
        tv_music.setOnClickListener {
            dismiss()
            // The music entry reports FileCategory.AUDIO.
            callback?.onCategorySelected(FileCategory.AUDIO)
        }
        tv_apk.setOnClickListener {
            dismiss()
            callback?.onCategorySelected(FileCategory.APK)
        }
        ll_bg.setOnClickListener {
            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 设置回调
     */
    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    /**
     * 回调接口
     */
    interface Callback {
        /**
         * 分类选中
         */
        fun onCategorySelected(fileCategory: FileCategory)
    }

    // Returning false leaves every key, including back, to the dialog's default handling.
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

}
