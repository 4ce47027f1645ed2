/*
 * A one-row recommendation card that shows a single feature (junk, accelerate, security, cpu,
 * special clean) or a notification-permission prompt, and opens that feature when tapped.
 * loadRecommendData runs checkPermissionGuide, and its callbacks call updateRecommendView, which
 * picks the shown type, fills the icon and three texts, then forwards to the attached
 * NewRecommendListView. A tap goes through onClick to handleRecommendClick; junk, security and
 * special first pass showMainPermissionDialog, then open their screen and post a delayed finish of
 * the host activity. For the permission card, requestNotifyPermission stores a callback that acts
 * only when notifyPermissionCallbacks is called and notifications are on, and then it redraws the
 * card with pendingType. recommendType, pendingType, funType and permissionGuideRequired are
 * shared by these paths.
 */
package com.cylerix.android.keepclean.ui.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.cylerix.android.keepclean.security.SecurityActivity
import com.cylerix.android.keepclean.special.clean.AppSpecialCleanNewActivity
import com.cylerix.android.keepclean.ui.accelerate.AccelerateActivity
import com.cylerix.android.keepclean.ui.cpu.CpuActivity
import com.cylerix.android.keepclean.ui.dialog.MainPermissionDialog
import com.cylerix.android.keepclean.util.CheckPermissionGuideCallback
import com.cylerix.android.keepclean.util.CleanPermissionHelper
import com.cylerix.android.keepclean.util.IntentUtil
import com.cylerix.android.keepclean.util.OpenNotifyListenerCallback
import com.cylerix.android.keepclean.util.OpenNotifyPushCallback
import com.cylerix.android.keepclean.util.checkPermissionGuide
import com.cylerix.android.keepclean.util.postPermissionGuide
import com.cylerix.android.keepfile.R
import com.blankj.utilcode.util.PermissionUtils
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.PermissionsHelper
import com.cylerix.android.keepfile.R as KeepFileR
import com.pelrivik.android.keepfile.ui.home.home.HomeFragment
import com.pelrivik.android.statistics.UpEventUtil

/**
 * When the given context is null, the view is built on the application context from BaseApp
 * instead.
 */
open class NewRecommendSingleLineView(
    context: Context?,
    attrs: AttributeSet? = null
) : FrameLayout(context ?: BaseApp.getInstance().application, attrs), View.OnClickListener {

    /**
     * Written only by updateRecommendView; onClick dispatches on its current value.
     */
    var recommendType: Int = 0 // 0-4, or 7 for the permission guide
    private var permissionDialog: com.cylerix.android.keepclean.ui.dialog.MainPermissionDialog? =
        null
    private var permissionCallback: HomeFragment.MainOpenPermissionCallback? = null
    var funType: Int = 0
    /**
     * Set by loadRecommendData when the guide step reports 2, and cleared only by the notification
     * callback in requestNotifyPermission. While it is true, updateRecommendView shows type 7
     * whatever type is requested.
     */
    private var permissionGuideRequired: Boolean = false
    /**
     * The feature type requested while the permission card is shown, so it can be restored once
     * notifications are enabled.
     */
    var pendingType: Int = 0
    private var openNotifyPushCallback: OpenNotifyPushCallback? = null
    private var openNotifyListenerCallback: OpenNotifyListenerCallback? = null
    /**
     * Replaced on each loadRecommendData call; every updateRecommendView sets its
     * notDisplayedFirst and calls its loadRecommendData.
     */
    private var recommendListView: NewRecommendListView? = null
    /**
     * Inflation must come first, because bindClickListener looks up sl_bg in the inflated layout.
     */
    init {
        inflateLayout()
        bindClickListener()
    }

    /**
     * Maps the current recommendType through getTypeTag, e.g. 7 gives "Permission_AllowNotice".
     */
    private val pid: String get() = getTypeTag(recommendType)

    private fun startAccelerateActivity() {
        try {
            val intent = Intent(context, AccelerateActivity::class.java)
            context?.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The lambda reads context when it runs, 1500 ms later, and finishes the host only if that
     * context is an Activity that is not already finishing.
     */
    private fun scheduleActivityFinish() {
        postDelayed({
            val ctx = context
            if (ctx is Activity && !ctx.isFinishing) {
                ctx.finish()
            }
        }, 1500L)
    }

    /**
     * The junk action after storage permission is granted; it hands the context to
     * IntentUtil.openTrashList.
     */
    private fun openSystemSettings() {
        IntentUtil.openTrashList(context, 5)
    }

    /**
     * The stored callback does nothing while notifications are still off, so it stays set for the
     * next notifyPermissionCallbacks. Once they are on, it clears itself and the flag and redraws
     * with pendingType, so the card switches from 7 to the requested feature.
     */
    private fun requestNotifyPermission() {
        openNotifyPushCallback = object : OpenNotifyPushCallback {
            override fun open() {
                val ctx = context
                if (PermissionsHelper.isNotificationEnabled(ctx)) {
                    openNotifyPushCallback = null
                    permissionGuideRequired = false
                    updateRecommendView(pendingType, funType)
                }
            }
        }
        postPermissionGuide(false, activity)
    }

    private fun startSpecialClean() {
        AppSpecialCleanNewActivity.start(context, "")
    }

    private fun startSecurityScan() {
        SecurityActivity.startPage(context)
    }


    /**
     * Types 0, 2 and 4 run their action only from onGranted; onDenied is empty, so a refusal opens
     * nothing. Types 1 and 3 open directly, 7 starts the notification flow, and any other value is
     * ignored.
     */
    open fun handleRecommendClick(type: Int) {
        when (type) {
            0 -> { // junk
                showMainPermissionDialog(object : HomeFragment.MainOpenPermissionCallback {
                    override fun onDenied() {}
                    override fun onGranted() {
                        openSystemSettings()
                        scheduleActivityFinish()
                    }
                })
            }

            1 -> { // accelerate
                startAccelerateActivity()
                scheduleActivityFinish()
            }

            3 -> { // cpu
                startCpuActivity()
                scheduleActivityFinish()
            }

            2 -> { // security
                showMainPermissionDialog(object : HomeFragment.MainOpenPermissionCallback {
                    override fun onDenied() {}
                    override fun onGranted() {
                        startSecurityScan()
                        scheduleActivityFinish()
                    }
                })
            }

            4 -> { // special
                showMainPermissionDialog(object : HomeFragment.MainOpenPermissionCallback {
                    override fun onDenied() {}
                    override fun onGranted() {
                        startSpecialClean()
                        scheduleActivityFinish()
                    }
                })
            }

            7 -> { // notification
                requestNotifyPermission()
            }
        }
    }

    override fun onClick(view: View?) {
        handleRecommendClick(recommendType)
    }

    /**
     * Runs whichever stored callbacks are set. Only openNotifyPushCallback is assigned in this
     * class, by requestNotifyPermission.
     */
    fun notifyPermissionCallbacks() {
        openNotifyPushCallback?.open()
        openNotifyListenerCallback?.open()
    }

    /**
     * Inflates into this FrameLayout. A failure is printed and swallowed; later findViewById calls
     * then return null and the ?. chains skip them.
     */
    open fun inflateLayout() {
        try {
            LayoutInflater.from(context).inflate(R.layout.view_new_recommend_single_line, this)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Only the sl_bg container takes taps. If it is absent, the card has no click handling.
     */
    open fun bindClickListener() {
        findViewById<ConstraintLayout>(KeepFileR.id.sl_bg)?.setOnClickListener(this)
    }

    /**
     * Any exception from starting the activity is swallowed without logging.
     */
    fun startCpuActivity() {
        try {
            val intent = Intent(context, CpuActivity::class.java)
            startActivitySafely(intent)
        } catch (e: Exception) {
        }
    }

    private fun startActivitySafely(intent: Intent) {
        context?.startActivity(intent)
    }

    /**
     * type is the feature to show, and currentType is stored as funType. Both guide callbacks end
     * in updateRecommendView with the same arguments, and only a step result of 2 also raises the
     * flag. Example: result 2 with type 1 shows the permission card with pendingType 1.
     */
    open fun loadRecommendData(
        type: Int,
        currentType: Int,
        listView: NewRecommendListView?
    ) {
        recommendListView = listView
        checkPermissionGuide(
            2,
            context,
            object : CheckPermissionGuideCallback {
                override fun onGuideFinished() {
                    updateRecommendView(type, currentType)
                }

                override fun onGuideStep(result: Int) {
                    // The flag is only ever set here, never reset. A later call with another
                    // result still shows card 7 until the notification callback clears it.
                    if (result == 2) {
                        permissionGuideRequired = true
                        updateRecommendView(type, currentType)
                    } else {
                        updateRecommendView(type, currentType)
                    }
                }
            }
        )
    }

    /**
     * The funType parameter shadows the property, hence the this. writes.
     */
    private fun updateRecommendView(type: Int, funType: Int) {
        L.logDebug("checkPermissionGuide:setViewData,type:$type,funType:$funType")
        if (permissionGuideRequired) {
            this.recommendType = 7
            this.funType = funType
            this.pendingType = type
            recommendListView?.notDisplayedFirst = true
        } else {
            this.recommendType = type
            this.funType = funType
            recommendListView?.notDisplayedFirst = false
        }
        // For an unknown type, none of these branches runs, so the previous icon and texts remain
        // while recommendType holds the new value.
        when (recommendType) {
            0 -> { // junk
                findViewById<AppCompatImageView>(
                    KeepFileR.id.iv_rec_icon
                )?.setImageResource(R.drawable.svg_icon_rubbish)
                findViewById<TextView>(KeepFileR.id.tv_rec_title)
                    ?.setText(R.string.Home_JunkFiles)
                findViewById<TextView>(KeepFileR.id.tv_rec_desc)
                    ?.setText(R.string.New_Result_Clean_txt)
                findViewById<TextView>(KeepFileR.id.btn_rec)
                    ?.setText(R.string.Featurerecommendation_DeepClean_Action)
            }

            1 -> { // accelerate
                findViewById<AppCompatImageView>(
                    KeepFileR.id.iv_rec_icon
                )?.setImageResource(R.drawable.ic_icon_process_manager)
                findViewById<TextView>(KeepFileR.id.tv_rec_title)
                    ?.setText(R.string.Home_fuction_process)
                findViewById<TextView>(KeepFileR.id.tv_rec_desc)
                    ?.setText(R.string.Result_suggestion_background)
                findViewById<TextView>(KeepFileR.id.btn_rec)
                    ?.setText(R.string.Home_Ball_ButtonScan)
            }

            2 -> { // security
                findViewById<AppCompatImageView>(
                    KeepFileR.id.iv_rec_icon
                )?.setImageResource(R.drawable.ic_icon_attery_safety)
                findViewById<TextView>(KeepFileR.id.tv_rec_title)
                    ?.setText(R.string.virus_title_btn)
                findViewById<TextView>(KeepFileR.id.tv_rec_desc)
                    ?.setText(R.string.Safety_AutoContent3)
                findViewById<TextView>(KeepFileR.id.btn_rec)
                    ?.setText(R.string.Home_Ball_ButtonScan)
            }

            3 -> { // cpu
                findViewById<AppCompatImageView>(
                    KeepFileR.id.iv_rec_icon
                )?.setImageResource(R.drawable.ic_icon_cpu)
                findViewById<TextView>(KeepFileR.id.tv_rec_title)
                    ?.setText(R.string.TempMon_Home_Title1)
                findViewById<TextView>(KeepFileR.id.tv_rec_desc)
                    ?.setText(R.string.Result_suggetion_cpu)
                findViewById<TextView>(KeepFileR.id.btn_rec)
                    ?.setText(R.string.Home_mainfunction_analyze)
            }

            4 -> { // special
                findViewById<AppCompatImageView>(
                    KeepFileR.id.iv_rec_icon
                )?.setImageResource(R.drawable.ic_icon_application)
                findViewById<TextView>(KeepFileR.id.tv_rec_title)
                    ?.setText(R.string.AppCleaning_appclean1)
                findViewById<TextView>(KeepFileR.id.tv_rec_desc)
                    ?.setText(R.string.Home_AppCleaning_Content)
                findViewById<TextView>(KeepFileR.id.btn_rec)
                    ?.setText(R.string.Featurerecommendation_DeepClean_Action)
            }

            7 -> { // notification
                findViewById<AppCompatImageView>(
                    KeepFileR.id.iv_rec_icon
                )?.setImageResource(R.drawable.ic_permission)
                findViewById<TextView>(KeepFileR.id.tv_rec_title)
                    ?.setText(R.string.PermissionGuide_Required2)
                findViewById<TextView>(KeepFileR.id.tv_rec_desc)
                    ?.setText(R.string.PermissionGuide_Required_Tips5)
                findViewById<TextView>(KeepFileR.id.btn_rec)
                    ?.setText(R.string.Selfstarting_PermissionApplication_Open)
            }

            else -> {}
        }
        // Passes the requested type, not recommendType, so the list sees the feature type even
        // while card 7 is shown.
        recommendListView?.loadRecommendData(type, funType, null)
    }

    /**
     * Returns true when storage permission is missing and a dialog or request was started. Returns
     * false when it is already held, after calling callback.onGranted synchronously. The context
     * must be an AppCompatActivity in the missing-permission branches.
     */
    fun showMainPermissionDialog(callback: HomeFragment.MainOpenPermissionCallback): Boolean {
        var show = false
        if (!CleanPermissionHelper.hasStoragePermission()) {
            show = true
            // Above Q, i.e. API 30 and later, the custom MainPermissionDialog is used; older
            // versions use the runtime permission request in the else branch.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                permissionCallback = callback
                // The dialog and its callback are built once. Later calls only re-show it when it
                // is hidden, and results go to the callback passed on the latest call.
                if (permissionDialog == null) {
                    permissionDialog =
                        com.cylerix.android.keepclean.ui.dialog.MainPermissionDialog()
                    permissionDialog?.setCallBack(object :
                        com.cylerix.android.keepclean.ui.dialog.MainPermissionDialog.OnMainPermissionDialogCallBack {
                        override fun onDenied() {
                            permissionCallback?.onDenied()
                        }

                        override fun onGranted() {
                            permissionCallback?.onGranted()
                        }
                    })
                    permissionDialog?.showDialog((context as AppCompatActivity).supportFragmentManager)
                } else if (!permissionDialog!!.isVisible) {
                    permissionDialog!!.showDialog((context as AppCompatActivity).supportFragmentManager)
                }
            } else {
                // Uploads one event for the attempt and one more for the outcome, then forwards
                // the outcome to the caller's callback.
                UpEventUtil.uploadEventDefault("KF_Permission_Storage_Allow")
                CleanPermissionHelper.requestStoragePermission(
                    context as AppCompatActivity,
                    object : PermissionUtils.SimpleCallback {
                        override fun onDenied() {
                            UpEventUtil.uploadEventDefault("KF_Permission_Storage_Allow_Fail")
                            callback.onDenied()
                        }

                        override fun onGranted() {
                            UpEventUtil.uploadEventDefault("KF_Permission_Storage_Allow_Success")
                            callback.onGranted()
                        }
                    })
            }
        } else {
            callback.onGranted()
        }
        return show
    }

    /**
     * Only 0–4 and 7 have tags; any other type falls through to the final return.
     */
    fun getTypeTag(type: Int): String {
        when (type) {
            0 -> return "JunkFile"
            1 -> return "Phoneboost"
            2 -> return "Safe"
            3 -> return "Cpu"
            4 -> return "Special"
            7 -> return "Permission_AllowNotice"
        }
        return ""
    }

    /**
     * A cast rather than a check: a context that is not a FragmentActivity throws
     * ClassCastException when this is read.
     */
    val activity: FragmentActivity?
        get() = context as FragmentActivity?

    companion object
}
