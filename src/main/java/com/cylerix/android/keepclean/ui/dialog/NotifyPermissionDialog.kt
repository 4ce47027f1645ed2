/*
 * Shows a notification-permission prompt and works out whether the user turned the permission on
 * in system settings. shouldShow limits the prompt using two stored values: the day of the month
 * it was last shown and how many times it has been shown. initViews updates both values every time
 * the dialog is built. When the user taps allow, the app opens a permission guide and attaches an
 * observer to the host activity's lifecycle. When the activity pauses, the observer polls the
 * setting every 1.5 s and brings the app back to the front once the permission is on. When the
 * activity next resumes, the observer reports the result, cleans itself up and closes the dialog.
 */
package com.cylerix.android.keepclean.ui.dialog

import android.content.DialogInterface
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.cylerix.android.keepclean.ui.base.BaseDialog
import com.cylerix.android.keepclean.util.postPermissionGuide
import com.cylerix.android.keepfile.R
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.utils.CommonUtil
import com.pelrivik.android.base.utils.PermissionsHelper
import com.pelrivik.android.base.utils.SPHelper
import java.util.Calendar
import kotlinx.android.synthetic.main.dialog_notify_permission.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 通知权限授权弹窗
 */
class NotifyPermissionDialog : BaseDialog() {

    companion object {
        /**
         * 判断是否应该展示
         * 1、每天最多一次
         * 2、最多 3 天
         */
        fun shouldShow(): Boolean {
            // Only the day of the month is compared. For example, a dialog shown on 5 March blocks
            // itself on 5 April as well, but not on 6 March.
            val calendar = Calendar.getInstance()
            val day = calendar.get(Calendar.DATE)
            val lastShowDay: Int = SPHelper.getInstance().getInt("KEY_LAST_NOTIFY_PERMISSION_DIALOG_SHOW")
            val showCount =
                SPHelper.getInstance().getInt("KEY_TOTAL_NOTIFY_PERMISSION_DIALOG_SHOW", 0)
            // After three showings the count is 3, so 3 < 3 fails and the dialog is never shown
            // again.
            return (day != lastShowDay && showCount < 3)
        }
    }

    interface OnNotifyPermissionDialogCallBack {
        fun onGranted()
        fun onDenied()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_notify_permission
    }

    override fun initViews(view: View?) {
        reportEvent("KF_Permission_Notice_Show")
        // The values are recorded when the dialog is built, not when shouldShow is called, so
        // every display counts whether or not the user grants the permission.
        SPHelper.getInstance().putInt(
            "KEY_LAST_NOTIFY_PERMISSION_DIALOG_SHOW",
            Calendar.getInstance().get(Calendar.DATE)
        )
        SPHelper.getInstance().putInt(
            "KEY_TOTAL_NOTIFY_PERMISSION_DIALOG_SHOW",
            SPHelper.getInstance().getInt("KEY_TOTAL_NOTIFY_PERMISSION_DIALOG_SHOW", 0) + 1
        )
    }


    override fun initEvents() {
        // A backdrop tap is logged as a refusal, but no callback runs.
        cl_bg?.setOnClickListener {
            // 防止快速重复点击
            if (CommonUtil.isFastClick()) return@setOnClickListener
            reportEvent("KF_Permission_Notice_Noallow")
            dismiss()
        }

        btn_allow?.setOnClickListener {
            if (CommonUtil.isFastClick()) return@setOnClickListener
            toOpenPermission()
        }
        cl_all?.setOnClickListener {
            if (CommonUtil.isFastClick()) return@setOnClickListener
            toOpenPermission()
        }
    }

    /**
     * Uses requireActivity, so it throws if the dialog is not attached to an activity.
     */
    fun toOpenPermission() {
        reportEvent("KF_Permission_Notice_Allow")
        (requireActivity() as AppCompatActivity).let { activity ->
            postPermissionGuide(false, activity)
            // Removes any earlier observer so repeated taps leave only one attached.
            observer?.let { activity.lifecycle.removeObserver(it) }
            // A newly added observer is immediately sent the events up to the activity's current
            // state, including ON_RESUME. That first resume is ignored because waiting is still
            // false.
            activity.lifecycle.addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    if (event == Lifecycle.Event.ON_RESUME) {
                        // Acts only on a resume that follows a pause, which means the user
                        // actually left for settings.
                        if (waiting) {
                            val granted = PermissionsHelper.isNotificationEnabled(BaseApp.getInstance().application)
                            if (granted) {
                                callBack?.onGranted()
                            } else {
                                callBack?.onDenied()
                            }
                            waiting = false
                            job?.cancel()
                            // Removing the observer stops later resumes from reporting again.
                            source.lifecycle.removeObserver(this)
                            dismiss()
                        }
                    } else if (event == Lifecycle.Event.ON_PAUSE) {
                        waiting = true
                        // The job runs in the dialog's own lifecycleScope, so polling stops when
                        // the dialog is destroyed.
                        job = lifecycleScope.launch {
                            while (waiting) {
                                delay(1500)
                                if (PermissionsHelper.isNotificationEnabled(BaseApp.getInstance().application)) {

                                    //打开应用
                                    val activity = source as AppCompatActivity
                                    // The flags are chosen for launching from the application
                                    // context. NEW_TASK is needed for that, and CLEAR_TOP with
                                    // SINGLE_TOP brings the existing activity instance forward.
                                    val intent =
                                        Intent(BaseApp.getInstance().application, activity.javaClass).apply {
                                            addFlags(
                                                Intent.FLAG_ACTIVITY_NEW_TASK
                                                        or Intent.FLAG_ACTIVITY_SINGLE_TOP
                                                        or Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            )
                                        }
                                    BaseApp.getInstance().application.startActivity(intent)
                                    // The loop ends here, but waiting stays true so the resume
                                    // that follows reports the result.
                                    break
                                }
                            }
                        }
                    }
                }
            }.also { observer = it })
        }
    }


    //是否在等待
    private var waiting: Boolean = false
    /**
     * Kept so it can be detached on a repeated tap or when the view is destroyed.
     */
    private var observer: LifecycleEventObserver? = null
    private var callBack: OnNotifyPermissionDialogCallBack? = null
    /**
     * The polling loop started on pause, cancelled once the result is reported.
     */
    private var job: Job? = null

    override fun initData() {

    }

    override fun onDestroyView() {
        // Detaches the observer so the activity's lifecycle stops sending it events after the
        // dialog view is gone.
        observer?.let { activity?.lifecycle?.removeObserver(it) }
        observer = null
        super.onDestroyView()
    }


    /**
     * Returning false leaves key events to their default handling.
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    /**
     * Returns this so calls can be chained with show().
     */
    fun setCallBack(callBack: OnNotifyPermissionDialogCallBack?): NotifyPermissionDialog {
        this.callBack = callBack
        return this
    }
}
