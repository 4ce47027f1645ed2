/*
 * Shows toasts with a custom layout and replaces any toast still on screen. Each public method
 * builds its toast through makeToast, which cancels the previous toast, applies the view from
 * createToastView and places the toast 110 dp above the bottom.
 */
package com.pelrivik.android.keepfile.uitls

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.cylerix.android.keepfile.R
import com.blankj.utilcode.util.ConvertUtils
import com.pelrivik.android.base.BaseApp

class KfToastUtils {
    companion object Companion
    {

        private var currentToast: Toast? = null

        fun showToast(resId: Int) {
            makeToast(BaseApp.getInstance().application.resources.getString(resId), Toast.LENGTH_SHORT).show()
        }

        // getText keeps any styling in the string resource, and this variant shows for the long
        // duration.
        fun showToastRes(resId: Int) {
            makeToast(BaseApp.getInstance().application.resources.getText(resId), Toast.LENGTH_LONG).show()
        }

        fun showToast(msg: String) {
            makeToast(msg, Toast.LENGTH_SHORT).show()
        }

        private fun makeToast(sequence: CharSequence, duration: Int): Toast {
            // Cancelling the last toast keeps only the newest message visible when calls come
            // quickly.
            currentToast?.cancel()
            val toast = Toast.makeText(BaseApp.getInstance().application, sequence, duration)
            toast.view = createToastView(BaseApp.getInstance().application, sequence)
            toast.setGravity(Gravity.BOTTOM, 0, ConvertUtils.dp2px(110f))
            currentToast = toast
            return toast
        }

        private fun createToastView(context: Context, sequence: CharSequence): View {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflated without a parent because a toast view has none; the message goes into
            // tv_toast.
            @SuppressLint("InflateParams") val toastView = inflater.inflate(R.layout.layout_toast, null)
            (toastView.findViewById<View>(R.id.tv_toast) as TextView).text = sequence
            return toastView
        }
    }
}
