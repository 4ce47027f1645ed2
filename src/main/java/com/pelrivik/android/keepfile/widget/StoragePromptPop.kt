/*
 * Full-width prompt window that drops down below an anchor. A triangle in its layout can be moved
 * by a start margin to point at the relevant spot. toggle shows the prompt or dismisses it,
 * depending on whether it is showing.
 */
package com.pelrivik.android.keepfile.widget

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.constraintlayout.widget.ConstraintLayout
import com.cylerix.android.keepfile.R

class StoragePromptPop(private val mActivity: Activity) : PopupWindow(mActivity) {
    private val triangleView: View

    init {
        contentView = LayoutInflater.from(mActivity).inflate(R.layout.layout_storage_prompt_pop, null)
        triangleView = contentView.findViewById<View>(R.id.view_triangle)
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Focusable plus outside-touchable lets a tap outside the window or the back key dismiss
        // it.
        isFocusable = true
        isOutsideTouchable = true
    }

    /**
     * 设置箭头的位置（marginStart）
     */
    fun setArrowMargin(marginStart: Int) {
        (triangleView.layoutParams as ConstraintLayout.LayoutParams).marginStart = marginStart
        // Setting the same params object again asks for a new layout pass, so the changed margin
        // takes effect.
        triangleView.layoutParams = triangleView.layoutParams
    }

    fun toggle(anchor: View) {
        if (isShowing) {
            dismiss()
        } else {
            showAsDropDown(anchor)
        }
    }
}
