/*
 * Base activity for the app's screens: it hides the title bar, colours the status bar, wraps the
 * base context through LocalManageUtil, and reports the screen to analytics on each resume. A
 * paused flag, set in onPause and cleared in onResume, lets showInsertAdForeground either run a
 * callback at once or queue it in onResumeFuncs. The next onResume runs the queued callbacks once
 * and drops the list. Back presses are ignored while the file-operation view is showing. A
 * permanently denied permission opens a settings dialog chosen by the first denied permission.
 */
package com.pelrivik.android.keepfile.ui.base

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import butterknife.ButterKnife
import com.android.pelrivik.language.LocalManageUtil
import com.cylerix.android.keepfile.R
import com.blankj.utilcode.util.BarUtils
import com.google.firebase.analytics.FirebaseAnalytics
import com.pelrivik.android.base.RxBaseActivity
import com.pelrivik.android.base.common.dialog.CommonDialog
import com.pelrivik.android.base.utils.ApkUtil
import com.pelrivik.android.base.utils.CommonUtil
import com.pelrivik.android.base.utils.FacebookUtil
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.ObjectUtils
import com.pelrivik.android.base.utils.PermissionsHelper
import com.pelrivik.android.base.utils.Utils
import com.pelrivik.android.keepfile.dialog.LoadingDialog2
import com.pelrivik.android.keepfile.uitls.FileOperationViewHolder
import com.pelrivik.android.statistics.UpEventUtil
import com.yanzhenjie.permission.AndPermission

/**
 * 基类
 */
abstract class BaseActivity : RxBaseActivity() {
    /**
     * Set true in onPause and false in onResume; showInsertAdForeground reads it to choose between
     * running a callback now and queueing it.
     */
    private var paused = false //  是否在后台
    /**
     * Set only when a callback was queued while paused; onResume drains the queue only when this
     * is true.
     */
    private var resumeActionPending = false //  等待执行的操作
    /**
     * Created lazily by the first queued callback and set back to null by releaseResources once
     * drained.
     */
    private var onResumeFuncs: ArrayList<() -> Unit>? = null // Resume回调
    /**
     * Taken from the runtime class at construction, so each subclass reports its own simple name.
     */
    private val pageName: String = this.javaClass.simpleName

    override fun handleBack() {
        onBackPressed()
    }

    override fun initTitleBar() {
        super.initTitleBar()
        titleBar?.visibility = View.GONE
        setStatusBarColorRes(R.color.colorPrimary)
    }

    /**
     * Drops queued callbacks without running them; onResume calls this right after running them,
     * so each queued callback runs once.
     */
    fun releaseResources() {
        onResumeFuncs?.clear()
        onResumeFuncs = null
    }

    //文件操作是否显示中
    protected fun isFileOperationShowing() = FileOperationViewHolder.isShowing()

    //是否在后台
    protected fun isPaused() = paused

    //获取页面tag
    protected fun getPageTag() = pageName

    /**
     * 上传事件
     */
    fun reportEvent(action: String?) {
        UpEventUtil.uploadEvent(action, this)
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration) {
        // On API 24 and 25 only, the override is replaced by the base context's current
        // configuration, and the requested uiMode is saved first and restored, so only the uiMode
        // part of the request survives.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            // 保留当前 uiMode
            val uiMode = overrideConfiguration.uiMode
            overrideConfiguration.setTo(baseContext.resources.configuration)
            overrideConfiguration.uiMode = uiMode
        }
        super.applyOverrideConfiguration(overrideConfiguration)
    }


    override fun attachBaseContext(newBase: Context) {
        try {
            // Any exception from the locale wrapping or from the super call is only printed.
            super.attachBaseContext(LocalManageUtil.wrapContext(newBase))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onBackPressed() {
        // While FileOperationViewHolder reports showing, the back press is dropped entirely.
        if (!isFileOperationShowing()) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        LoadingDialog2(this)
        super.onCreate(savedInstanceState)
        BarUtils.setStatusBarLightMode(this, true)
        ButterKnife.bind(this)
        // Each new instance starts with nothing pending.
        resumeActionPending = false
    }

    override fun initView() {

    }

    override fun onPause() {
        super.onPause()
        paused = true
    }

    @SuppressLint("MissingPermission")
    override fun onResume() {
        super.onResume()
        // 上报事件
        UpEventUtil.uploadEventDefault(javaClass.name)

        // Cleared before draining, so a queued callback that calls showInsertAdForeground again
        // runs immediately instead of re-queueing.
        paused = false
        // Example: two distinct lambdas queued while paused run here in insertion order, then the
        // flag is reset and the list becomes null.
        if (resumeActionPending) {
            L.logDebug("OnResumeFunc:" + onResumeFuncs?.size)
            onResumeFuncs?.forEach {
                it.invoke()
            }
            resumeActionPending = false
            releaseResources()
        }
        // Failures in this logging are caught so the rest of onResume still runs; the Firebase
        // call below is not wrapped.
        try {
            FacebookUtil.logEvent(javaClass.simpleName)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, this.javaClass.simpleName, null)
        L.logDebug("Upload Screen: ----- ${this.javaClass.simpleName} -----")
    }

    override fun onStop() {
        super.onStop()
        // Once the app has left the foreground, pending events are flushed; if the activity is
        // also finishing, the flush below runs a second time.
        if(!ApkUtil.isAppInForeground(applicationContext)) {
            UpEventUtil.noopInit()
            UpEventUtil.flushIggEvents()
        }
        isFileOperationShowing()
        if(isFinishing) {
            UpEventUtil.flushIggEvents()
        }
    }

    @SuppressLint("StringFormatInvalid")
    override fun onPermissionDenied(requestCode: Int, deniedPermissions: MutableList<String>) {
        L.logDebug("onFailed requestCode " + requestCode)
        // A call arriving too soon after the previous one returns without showing any dialog.
        if (CommonUtil.isFastClick()) {
            return
        }
        if (ObjectUtils.isEmpty(deniedPermissions)) {
            return
        }
        // A dialog is shown only for permanently denied permissions, and only the first entry
        // picks its text: for example, [CAMERA, READ_EXTERNAL_STORAGE] gets the camera dialog.
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            if (deniedPermissions.size > 0) {
                L.logDebug("deniedPermissions.get(0)  == " + deniedPermissions.get(0))
                if (android.Manifest.permission.CAMERA == deniedPermissions.get(0)) {
                    dialog = CommonDialog(getString(R.string.please_open_camera_permission, Utils.getAppName(this)), getString(R.string.permission_setting), getString(R.string.permission_cancel), {
                        PermissionsHelper.openPermissionSettings()
                    })
                } else if (android.Manifest.permission.READ_EXTERNAL_STORAGE == deniedPermissions.get(0) || android.Manifest.permission.WRITE_EXTERNAL_STORAGE == deniedPermissions.get(0)) {
                    UpEventUtil.uploadEventDefault("StoragePermissionsDialogShow")
                    dialog = CommonDialog(getString(R.string.please_open_storage_permission, Utils.getAppName(this)), getString(R.string.permission_setting), getString(R.string.permission_cancel), {
                        UpEventUtil.uploadEventDefault("StoragePermissionsDialogSetupClick")
                        PermissionsHelper.openPermissionSettings()
                    }, {
                        UpEventUtil.uploadEventDefault("StoragePermissionsDialogCancelClick")
                    })
                } else {
                    dialog = CommonDialog(getString(R.string.dialog_permisson_faile_desc), getString(R.string.permission_setting), getString(R.string.permission_cancel), {
                        PermissionsHelper.openPermissionSettings()
                    })
                }
            }
            // Shows whichever dialog was just built, using the inherited dialog field.
            dialog?.show(supportFragmentManager, "")
        }
    }


    /**
     * Takes a colour resource id and resolves it before applying it to the window's status bar.
     */
    fun setStatusBarColorRes(@ColorRes color: Int) {
        window.statusBarColor = ContextCompat.getColor(this, color)
    }

    /**
     * Runs the callback now when the activity is in the foreground; otherwise it queues the
     * callback for the next onResume.
     */
    fun showInsertAdForeground(onResumeFunc: () -> Unit) {
        if (!paused) {
            L.logDebug(("OnResumeFunc:showInsertAdForeground onResumeFunc"))
            onResumeFunc()
        } else {
            L.logDebug("OnResumeFunc:showInsertAdForeground add(onResumeFunc)")
            resumeActionPending = true
            if (onResumeFuncs == null) {
                onResumeFuncs = ArrayList()
            }
            // 已存在则不重复添加
            onResumeFuncs?.let {
                // contains compares with equals, so passing the same function object twice queues
                // it once, while a newly created lambda each time is queued again.
                if (it.isNotEmpty() && it.contains(onResumeFunc)) {
                    return
                }
            }
            onResumeFuncs?.add(onResumeFunc)
        }
    }
}
