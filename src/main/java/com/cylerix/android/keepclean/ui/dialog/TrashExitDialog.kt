/*
 * Builds a configurable two-button exit dialog. Callers store the title, content, button texts,
 * cancel visibility and listeners through setters, and initView copies only the non-empty values
 * over the layout's defaults. Confirm, cancel and a tap on the root view each call their listener
 * and then dismiss, with CommonUtil.isFastDoubleClick filtering repeated taps. The back key
 * notifies backListener without dismissing here. When registered through bindLifecycle, the dialog
 * also observes the host's lifecycle and dismisses itself on ON_STOP if the host activity is
 * finishing.
 */
package com.cylerix.android.keepclean.ui.dialog

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.cylerix.android.keepfile.R
import com.pelrivik.android.base.common.dialog.CommonDialog.CancleListener
import com.pelrivik.android.base.common.dialog.CommonDialog.ConfirmListener
import com.pelrivik.android.base.utils.CommonUtil
import com.pelrivik.android.keepfile.ui.base.BaseDialog
import kotlinx.android.synthetic.main.dialog_trash_exit.*

class TrashExitDialog : BaseDialog(), LifecycleObserver {
    // All three listeners are optional: a null one is skipped, but the dialog still dismisses.
    // backListener serves both the root-view tap and the back key.
    private var confirmListener: ConfirmListener? = null
    private var cancelListener: CancleListener? = null
    private var backListener: CancleListener? = null
    // An empty string means the text already in the layout is kept.
    private var title: String = ""
    private var content: CharSequence = ""
    private var confirmText: String = ""
    private var cancelText: String = ""
    private var cancelInvisible = false
    private var cancelGone = false

    override fun getLayoutId(): Int {
        return R.layout.dialog_trash_exit
    }

    override fun initView(view: View) {
        if (!TextUtils.isEmpty(content)) {
            view.findViewById<TextView>(R.id.dialog_content).text = content
        }
        if (!TextUtils.isEmpty(confirmText)) {
            view.findViewById<TextView>(R.id.btn_confirm).text = confirmText
        }
        val btnCancel = view.findViewById<TextView>(R.id.btn_cancel)
        if (!TextUtils.isEmpty(cancelText)) {
            btnCancel.text = cancelText
        }
        // Both flags hide the divider along with the button. The GONE check runs second, so it
        // wins if both flags are set.
        if (cancelInvisible) {
            btnCancel.visibility = View.INVISIBLE
            viewMidLine.visibility = View.INVISIBLE
        }
        if (cancelGone) {
            btnCancel.visibility = View.GONE
            viewMidLine.visibility = View.GONE
        }
        if (!TextUtils.isEmpty(title)) {
            view.findViewById<TextView>(R.id.dialog_title).text = title
        }
    }

    override fun initListeners() {
        btn_confirm?.setOnClickListener {
            if (!CommonUtil.isFastDoubleClick()) {
                confirmListener?.onConfirm(view)
                dismissAllowingStateLoss()
            }
        }
        btn_cancel?.setOnClickListener {
            if (!CommonUtil.isFastDoubleClick()) {
                cancelListener?.onCancel(view)
                dismissAllowingStateLoss()
            }
        }
        view?.setOnClickListener {
            if (!CommonUtil.isFastDoubleClick()) {
                backListener?.onCancel(view)
                dismissAllowingStateLoss()
            }
        }
    }

    override fun initData() {

    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        // Only ACTION_UP is handled, so a single press notifies once. Returning false leaves the
        // event unconsumed for the dialog's default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_UP) {
            backListener?.onCancel(view)
        }
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun setConfirmText(txt: String) {
        confirmText = txt
    }

    fun setCancelText(txt: String) {
        cancelText = txt
    }

    fun hideCancelButton() {
        cancelInvisible = true
    }

    fun setContent(txt: CharSequence) {
        content = txt
    }

    fun setTitle(title: String) {
        this.title = title
    }

    // Only the listener setters return the dialog, which allows chaining.
    fun setConfirmListener(confirmListener: ConfirmListener): TrashExitDialog {
        this.confirmListener = confirmListener
        return this
    }

    fun setCancelListener(cancelListener: CancleListener): TrashExitDialog {
        this.cancelListener = cancelListener
        return this
    }

    fun setBackListener(backListener: CancleListener): TrashExitDialog {
        this.backListener = backListener
        return this
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onDismiss() {
        val context = this.context
        // The dialog dismisses only while it is shown and the hosting activity is finishing. A
        // stop caused by merely going to the background keeps the dialog.
        if (isVisible && context is Activity) {
            if (context.isFinishing) {
                dismissAllowingStateLoss()
            }
        }
    }

    // A context that is not a LifecycleOwner registers nothing, so onDismiss is then never
    // triggered by lifecycle events.
    fun bindLifecycle(context: Context) {
        (context as? LifecycleOwner)?.lifecycle?.addObserver(this)
    }
}
