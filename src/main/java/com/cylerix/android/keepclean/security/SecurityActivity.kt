/*
 * Runs a device security scan, shows the result either as a list of found threats or as an
 * all-clear page, and lets the user uninstall flagged apps, delete flagged files or ignore
 * entries. Control enters through initOthers, which rebuilds a result page after recreation, and
 * initData, which either replays a result cached in SecurityDataHelper or starts a new scan.
 * onScanFinished leads to showScanResult, which fills the adapter. Repair and ignore clicks go
 * through handleIgnored to the removal helpers, and those switch to showPhoneOk once no threat row
 * is left. threatList, ignoredList, scanStatus and ignoreCount are shared across these steps, and
 * SecurityDataHelper carries them across recreation and background pushes.
 */
package com.cylerix.android.keepclean.security

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.keepclean.data.AccelerateManager
import com.cylerix.android.keepclean.data.Security
import com.cylerix.android.keepclean.data.ThreatInfo
import com.cylerix.android.keepclean.notification.utils.NotificationShowManager
import com.cylerix.android.keepclean.notification.utils.NotifyPreferences
import com.cylerix.android.keepclean.receiver.AppInstallReceiver
import com.cylerix.android.keepclean.security.adapter.SecurityAdapter
import com.cylerix.android.keepclean.security.adapter.vh.SecurityViewHolder
import com.cylerix.android.keepclean.security.util.getRiskCount
import com.cylerix.android.keepclean.security.util.getSafeCount
import com.cylerix.android.keepclean.security.util.getThreatCount
import com.cylerix.android.keepclean.security.util.isNotAdSecurity
import com.cylerix.android.keepclean.special.command.IgnoreListCommand
import com.cylerix.android.keepclean.ui.base.BaseActivity
import com.cylerix.android.keepclean.ui.dialog.TrashExitDialog
import com.cylerix.android.keepclean.ui.view.NewRecommendListView
import com.cylerix.android.keepclean.ui.view.NewRecommendSingleLineView
import com.cylerix.android.keepclean.util.uninstallPackage
import com.syvitia.libs.statistics.CoreEvents
import com.jalvator.ads.optAdApi.renderview.IRenderView
import com.pelrivik.android.base.ActivityManager
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.RxBus
import com.pelrivik.android.base.common.dialog.CommonDialog
import com.pelrivik.android.base.coustom.view.recycler.HFRecyclerAdapter
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.ObjectUtils
import com.pelrivik.android.base.utils.SPHelper
import com.pelrivik.android.base.utils.SpannableStringUtil
import com.pelrivik.android.base.utils.ToastUtils
import com.pelrivik.android.keepfile.FileApplication
import com.cylerix.android.keepfile.R
import com.pelrivik.android.keepfile.ad.AdHelper
import com.pelrivik.android.keepfile.ui.home.MainActivity
import com.pelrivik.android.keepfile.uitls.disposeAnimatorSet
import com.pelrivik.android.keepfile.uitls.disposeValueAnimator
import com.pelrivik.android.statistics.UpEventUtil
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Receives scan completion through OnScanCallBack and the two row buttons through
 * OnTwoClickListener. Rows use type 10 for application threats, type 11 for other threats, and
 * type 7 for the extra item that showScanResult inserts.
 */
class SecurityActivity : BaseActivity(), SecurityScanView.OnScanCallBack, SecurityViewHolder.OnTwoClickListener {
    /**
     * Latest scan result. onScanFinished replaces it and removeNoThreats empties it.
     * onSaveInstanceState and showInsertAd copy it into SecurityDataHelper.
     */
    private var threatList: ArrayList<ThreatInfo>? = null
    /**
     * Holds items of types other than 10 and 11, at most one per type. handleIgnored fills it, and
     * it is saved and restored through SecurityDataHelper so initOthers can replay the removals.
     */
    private var ignoredList: ArrayList<Security>? = null
    /**
     * Item whose uninstall was started in onRepairClick. onActivityResult reads it to decide
     * whether to drop the row.
     */
    private var pendingSecurity: Security? = null
    /**
     * Posts delayed UI work on the main thread. onStop clears all of its pending callbacks once
     * the activity is destroyed.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var exitDialog: TrashExitDialog? = null
    /**
     * Set only by the native ad callback. After that, showPhoneOk skips the ignore entry refresh
     * and the MotionLayout transition.
     */
    private var resultShown = false
    private var animatorSet: AnimatorSet? = null
    private var animator: ObjectAnimator? = null
    private var confirmDialog: CommonDialog? = null
    /**
     * 0 until showInsertAd sets it to 1. The value is saved in the bundle, and a nonzero value
     * makes initOthers rebuild the result page and makes initData skip the scan.
     */
    private var scanStatus = 0
    /**
     * Number shown in the ignore entry. scanIgnoreCount builds it as a sum of three counts, while
     * onIgnoreListCommand overwrites it with the command's type.
     */
    private var ignoreCount = 0
    private var adapter: SecurityAdapter? = null
    private var headerAdapter: HFRecyclerAdapter? = null
    /**
     * Keeps scanIgnoreCount from starting a second count while one is running. It is cleared when
     * the count finishes.
     */
    private var isScanning = false
    private var backDialog: TrashExitDialog? = null
    private var adView: IRenderView? = null
    private var adLoaded = false

    companion object {
        /**
         * Used for the uninstall flow. The ignore-list screen uses 1001 instead.
         */
        private const val REQUEST_CODE_FOR_UNINSTALL = 1002

        @JvmStatic
        fun startPage(context: Context?, showSplash: Boolean? = null) {
            try {
                if (context == null) return
                SecurityDataHelper.clearData()
                ScanEngineUtils.setStopRequested(true)
                context.startActivity(Intent(context, SecurityActivity::class.java))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_security

    /**
     * When there is no saved bundle, or when SecurityDataHelper already reports a loaded result,
     * this falls through to the first-visit flag and initData takes over.
     */
    override fun initOthers(savedInstanceState: Bundle?) {
        beforeInitView()
        CoreEvents.reportCoreFunction("Virus")
        UpEventUtil.uploadEventDefault("KF_Sum_Virus")
        setStatusBarColor(R.color.anim_blue)
        titleBar?.setBackgroundColorResource(ContextCompat.getColor(this, R.color.anim_blue))
        titleBar?.setSubPageTitle(R.string.virus_title_btn)
        if (!SecurityDataHelper.getLoaded() && savedInstanceState != null) {
            scanStatus = savedInstanceState.getInt("security_status", 0)
            // A nonzero status means the result page had been reached before recreation. The
            // helper's lists are copied into new ArrayLists before clearData runs, so the activity
            // keeps its own copies.
            if (scanStatus != 0) {
                // Restore the result page after the activity was recreated
                threatList = arrayListOf()
                ignoredList = arrayListOf()
                SecurityDataHelper.getSecurityList()?.let { ignoredList?.addAll(it) }
                SecurityDataHelper.threatList?.let { threatList?.addAll(it) }
                SecurityDataHelper.clearData()
                findViewById<SecurityScanView>(R.id.scan_view)?.visibility = View.GONE
                // Rebuilds the list from the restored threats. The replay below then removes the
                // rows that had already been handled before recreation.
                onScanFinished(threatList)
                // Items of types 10 and 11 remove their matching row. For any other type, the item
                // is already present in ignoredList, so only the first row of that type is
                // removed.
                ignoredList?.forEach { handleIgnored(it) }
                scanIgnoreCount(true)
                // Returning here skips the first-visit flag, so that flag is written only on a
                // fresh start or when the saved status is 0.
                return
            }
        }
        SPHelper.getInstance().putBoolean("is_first_to_security", false)
    }

    private fun beforeInitView() {
    }

    /**
     * Does nothing if initOthers already rebuilt the page. A result cached by onScanFinished while
     * the app was in the background is shown after a 1000 ms delay and then cleared. Otherwise a
     * new scan starts, tied to this lifecycle, and the ignored count is computed without touching
     * the views.
     */
    override fun initData() {
        if (scanStatus != 0) return
        if (SecurityDataHelper.getLoaded()) {
            findViewById<SecurityScanView>(R.id.scan_view)?.visibility = View.VISIBLE
            handler.postDelayed({
                onScanFinished(SecurityDataHelper.threatList)
                SecurityDataHelper.clearData()
            }, 1000)
        } else {
            findViewById<SecurityScanView>(R.id.scan_view)?.startScan(lifecycle, this)
            scanIgnoreCount(false)
            AccelerateManager.recordSecurityScanNow()
        }
    }

    override fun initListeners() {
        // IgnoreListCommand events are bound to this activity's lifecycle and handled on the main
        // thread. Null events and stream errors are dropped.
        RxBus.getInstance().observe(IgnoreListCommand::class.java)
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ if (it != null) onIgnoreListCommand(it) }, { })
        findViewById<SecurityScanView>(R.id.scan_view)?.setOnClickListener { recordClickTime(it) }
    }

    /**
     * If MainActivity is not in the stack and this is the last activity, MainActivity is started
     * before this one closes.
     */
    override fun finish() {
        if (!ActivityManager.getInstance().isActivityExist(MainActivity::class.java.name)
            && ActivityManager.getInstance().isLastActivity(SecurityActivity::class.java.name)
        ) {
            startTargetActivity(MainActivity::class.java)
        }
        super.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1001 -> {
                // The ignore-list screen returned OK, so the ignored total is recomputed and the
                // views are refreshed.
                if (RESULT_OK == resultCode) {
                    scanIgnoreCount(true)
                }
            }
            REQUEST_CODE_FOR_UNINSTALL -> {
                pendingSecurity?.let {
                    val threatInfo = it.threatInfo
                    // The row is removed only if the package is no longer installed. A cancelled
                    // or failed uninstall leaves the row in place.
                    if (!AppInstallReceiver.isInstalled(threatInfo?.packageName)) {
                        handleIgnored(pendingSecurity)
                    }
                }
            }
        }
    }

    /**
     * Handles four cases in order. While the scan view is visible, a confirm dialog (created once
     * and reused) is shown and only its confirm action goes back. While the threat list is shown,
     * an exit dialog reports the remaining count. If MainActivity is missing, it is started and
     * back follows 300 ms later. Otherwise back runs normally.
     */
    override fun onBackPressed() {
        if (findViewById<SecurityScanView>(R.id.scan_view)?.visibility == View.VISIBLE) {
            if (!isFinishing) {
                if (confirmDialog == null) {
                    confirmDialog = CommonDialog(getString(R.string.InterruptScanCheckContent), getString(R.string.InterruptScan), {
                        super.onBackPressed()
                    }, true)
                }
                confirmDialog?.show(supportFragmentManager, "")
            }
        } else if (findViewById<NestedScrollView>(R.id.sc_security_ok)?.visibility == View.GONE) {

            // With 2 counted rows, the dialog shows "2" colored inside Safety_CheckDialog2 with a
            // continue button. With 0, it shows the plain cancel-now text and a cancel button.
            val c = countThreats()
            val hintText: SpannableString
            val btnId: Int
            if (c > 0) {
                hintText = SpannableStringUtil.colorizeArgs(R.string.Safety_CheckDialog2, R.color.c7_2, c.toString())
                btnId = R.string.PhoneBoost_continue
            } else {
                hintText = SpannableString(getString(R.string.dialog_btn_cancel_now))
                btnId = R.string.dialog_btn_cancel
            }

            backDialog = TrashExitDialog().apply {
                setContent(hintText)
                setConfirmText(this@SecurityActivity.getString(btnId))
                setCancelText(this@SecurityActivity.getString(R.string.exit_btn_exit))
                setConfirmListener(object : CommonDialog.ConfirmListener {
                    override fun onConfirm(view: View?) {
                    }
                })
                setCancelListener(object : CommonDialog.CancleListener {
                    override fun onCancel(view: View?) {
                        // Before finishing, copies the stored "last" home ball status into the
                        // "current" key, defaulting to 0 when it was never stored.
                        SPHelper.getInstance().putInt(
                            "current_home_ball_execution_status",
                            SPHelper.getInstance().getInt("last_home_ball_execution_status", 0)
                        )
                        this@SecurityActivity.finish()
                    }
                })
            }
            backDialog?.show(supportFragmentManager, className)
        } else if (!ActivityManager.getInstance().isActivityExist(MainActivity::class.java.name)) {
            startTargetActivity(MainActivity::class.java)
            BaseApp.postDelayed({
                if (!isActivityDestroyed()) {
                    super.onBackPressed()
                }
            }, 300)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Keeps the title bar and the status bar in the same color that was passed in.
     */
    override fun onBackgroundColorChanged(color: Int) {
        titleBar?.setBackgroundColorResource(color)
        statusBarView?.setBackgroundColor(color)
    }

    /**
     * Reuses a single lazily created dialog that shows the support tip with an acknowledge button.
     * It does nothing once the activity is destroyed.
     */
    fun onKavToast(view: View) {
        if (isActivityDestroyed()) return
        if (exitDialog == null)
            exitDialog = TrashExitDialog()
        exitDialog?.setConfirmText(getString(R.string.WhatsAppCleaning_BackupSuccess_Know))
        exitDialog?.setContent(getString(R.string.virus_support_tip_txt))
        exitDialog?.showIn(supportFragmentManager)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        findViewById<NewRecommendSingleLineView>(R.id.recommendSlView)?.notifyPermissionCallbacks()
    }

    /**
     * The lists are handed to SecurityDataHelper rather than the bundle. Only scanStatus is stored
     * in the bundle, and initOthers reads both back after recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        SecurityDataHelper.threatList = threatList
        SecurityDataHelper.setSecurityList(ignoredList)
        outState.putInt("security_status", scanStatus)
        super.onSaveInstanceState(outState)
    }

    fun onStartListActivity(view: View) {
        // Opens the ignore list with request 1001. An OK result triggers a recount in
        // onActivityResult.
        startActivityForResult(Intent(this, SecurityIgnoreListActivity::class.java), 1001)
    }

    fun onStartListActivity1(view: View) {
        // Same behavior as onStartListActivity, so it is presumably bound to a second view.
        startActivityForResult(Intent(this, SecurityIgnoreListActivity::class.java), 1001)
    }

    /**
     * Cleanup runs only when isActivityDestroyed reports true. A plain stop leaves the handler,
     * the dialogs and the animators untouched. Dialogs are dismissed allowing state loss because
     * the state may already be saved by this point.
     */
    override fun onStop() {
        super.onStop()
        if (isActivityDestroyed()) {
            try {
                adapter?.invokeListeners()
                animator?.disposeValueAnimator()
                findViewById<SecurityScanView>(R.id.scan_view)?.release()
                if (confirmDialog?.isVisible == true) confirmDialog?.dismissAllowingStateLoss()
                if (exitDialog?.isVisible == true) exitDialog?.dismissAllowingStateLoss()
                // Has its own try so that a failure while clearing the handler or the animator set
                // is printed without skipping the rest.
                try {
                    handler.removeCallbacksAndMessages(null)
                    animatorSet?.disposeAnimatorSet()
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
    }

    override fun handleBack() {
        finish()
    }

    /**
     * Types 10 and 11 register the threat as ignored with ScanEngineUtils, remove its row and
     * recount the ignored total with a view refresh. Any other type, or a null item, does nothing.
     */
    override fun onIgnoreOrRestoreClick(security: Security?) {
        if (ignoredList == null) ignoredList = arrayListOf()
        when (security?.type) {
            10 -> {
                ScanEngineUtils.addIgnoredThreat(security?.threatInfo)
                handleIgnored(security)
                scanIgnoreCount(true)
            }
            11 -> {
                ScanEngineUtils.addIgnoredThreat(security?.threatInfo)
                handleIgnored(security)
                scanIgnoreCount(true)
            }
        }
    }

    override fun onRepairClick(security: Security?) {
        when (security?.type) {
            // The row is not removed here. pendingSecurity is remembered, and onActivityResult
            // removes the row only after confirming that the package is gone. A missing threatInfo
            // or packageName skips the uninstall entirely.
            10 -> {
                if (security != null) {
                    val threatInfo = security.threatInfo
                    if (threatInfo != null) {
                        val packageName = threatInfo.packageName
                        if (packageName != null) {
                            pendingSecurity = security
                            uninstallPackage(this@SecurityActivity, packageName, REQUEST_CODE_FOR_UNINSTALL)
                        }
                    }
                }
            }
            11 -> {
                val threatInfo = security?.threatInfo
                if (threatInfo != null) {
                    // The item leaves the list only when deleteThreatFile returns true.
                    // Otherwise the failure toast is shown and the item stays.
                    if (ScanEngineUtils.deleteThreatFile(threatInfo)) {
                        ToastUtils.show(R.string.virus_deleted_txt)
                        handleIgnored(security)
                    } else {
                        ToastUtils.show(R.string.virus_delete_fail_txt)
                    }
                }
            }
        }
    }

    /**
     * Types 10 and 11 remove the single row that matches by package or file path. Any other
     * non-null type is recorded in ignoredList once and removes a row by type alone. A null item
     * does nothing.
     */
    private fun handleIgnored(security: Security?) {
        when {
            security?.type == 10 -> {
                removeSecurityItem(security)
            }
            security?.type == 11 -> {
                removeSecurityItem(security)
            }
            security != null -> {
                val type = security.type
                var hasSameType = false
                ignoredList?.forEach { if (it.type == type) hasSameType = true }
                if (!hasSameType) ignoredList?.add(security)
                // Only the first row of that type is removed per call. For example, data [3, 3]
                // loses only index 0.
                removeItemsByType(type)
            }
        }
    }

    /**
     * Returns true only when this removal left no threat rows and removeNoThreats switched to the
     * all-clear page.
     */
    private fun removeItemsByType(type: Int): Boolean {
        if (ObjectUtils.isNotEmpty(adapter?.data)) {
            var position = -1
            for ((i, item) in adapter?.data?.withIndex()!!) {
                if (item != null && type == item.type) {
                    position = i
                    break
                }
            }
            if (-1 != position) {
                if (adapter?.isEmpty() == false) {
                    adapter?.removeAt(position)
                    onItemRemoved(position)
                }
                updateThreatCount()
                if (removeNoThreats()) return true
            }
            return false
        }
        return false
    }

    private fun onItemRemoved(position: Int) {
    }

    /**
     * The interstitial and view updates run on every call. The native ad is deferred through
     * runOnResume. The ignore entry refresh and the MotionLayout transition stop once the native
     * ad callback has set resultShown.
     */
    private fun showPhoneOk(type: Int) {
        showInsertAd()
        runOnResume {
            showNativeAdResult()
        }
        statusBarView?.setBackgroundColor(ContextCompat.getColor(this, R.color.anim_blue))
        titleBar?.setBackgroundColorResource(ContextCompat.getColor(this, R.color.anim_blue))
        findViewById<NestedScrollView>(R.id.sc_security_ok)?.visibility = View.VISIBLE
        findViewById<SecurityScanView>(R.id.scan_view)?.visibility = View.GONE
        titleBar?.setSubPageTitle(R.string.virus_title_btn)
        titleBar?.setPageLeftVisible()
        titleBar?.setRightCustomLayoutVisible(false)

        if (resultShown) return

        updateIgnoreListView()
        findViewById<MotionLayout>(R.id.vgResult)?.setTransition(R.id.tran)
        findViewById<MotionLayout>(R.id.vgResult)?.transitionToEnd()
    }

    /**
     * Completion path for the Rx fallback in scanIgnoreCount. It adds the risk count to the
     * partial sum already stored and clears isScanning.
     */
    private fun onIgnoreCountReceived(isSetViewData: Boolean, count: Int) {
        if (isActivityDestroyed()) return
        isScanning = false
        ignoreCount += count
        if (isSetViewData) updateIgnoreListView()
    }

    private fun onIgnoreListCommand(command: IgnoreListCommand) {
        // The command's type field is taken directly as the new ignored total.
        ignoreCount = command.type
        updateIgnoreListView()
    }

    private fun recordClickTime(v: View?) {
        System.currentTimeMillis()
    }

    override fun initView() {
    }

    /**
     * Dismisses the interrupt dialog because the scan has ended. If no activity is in the
     * foreground and security notifications are enabled, the result is cached in
     * SecurityDataHelper, marked loaded, and a notification is shown. For example, 3 threats send
     * the text "3", and none send null. Display is handed to runOnResume and delayed by 2000 ms
     * when a push was sent.
     */
    override fun onScanFinished(threats: ArrayList<ThreatInfo>?) {
        threatList = threats
        if (confirmDialog != null && confirmDialog!!.isVisible) {
            confirmDialog?.dismissAllowingStateLoss()
        }
        var isPush = false
        if (!FileApplication.hasForegroundActivity && NotifyPreferences.isSecuritySwitch(this)) {
            SecurityDataHelper.threatList = threats
            SecurityDataHelper.setLoaded(true)
            L.logError("5_9_0 scan security over and show push")
            var count = 0
            if (threats != null) {
                count += threats.size
            }
            if (count > 0) {
                NotificationShowManager.showOverActivity(BaseApp.getInstance().application, 11, count.toString())
            } else {
                NotificationShowManager.showOverActivity(BaseApp.getInstance().application, 11, null)
            }
            isPush = true
        }
        runOnResume {
            if (isPush) {
                // This uses a new Handler rather than the field, so the cleanup in onStop does not
                // remove this callback.
                Handler(Looper.getMainLooper()).postDelayed({
                    // Reads the threatList field when the callback runs, not the threats argument.
                    showScanResult(threatList)
                }, 2000)
            } else {
                showScanResult(threatList)
            }
        }
    }

    /**
     * With threats [A, B, C], the rows become A, extra item, B, C. With [A], the loop never
     * reaches index 1, so the extra item is appended after A by the check below.
     */
    public fun showScanResult(threatList: ArrayList<ThreatInfo>?) {
        findViewById<SecurityScanView>(R.id.scan_view)?.visibility = View.GONE
        val threats: ArrayList<ThreatInfo>? = threatList

        if (ObjectUtils.isEmpty(threats)) {
            showPhoneOk(1)
        } else {
            initThreatListView()
            var placeholderAdded = false
            if (ObjectUtils.isNotEmpty(threats)) {
                var index = 0
                threats?.forEach {
                    // The placeholder item goes right after the first threat
                    if (index == 1 && !placeholderAdded) {
                        addPlaceholderItem()
                        placeholderAdded = true
                    }
                    adapter?.let { adapter ->
                        val security = Security()
                        // Application threats get type 10 and are uninstalled on repair. All
                        // others get type 11 and are deleted as files.
                        security.type = if (it.isApplication()) 10 else 11
                        security.threatInfo = it
                        adapter.add(security)
                    }
                    index += 1
                }
            }
            if (adapter?.isEmpty() == false && !placeholderAdded) {
                addPlaceholderItem()
            }
            updateThreatCount()
            countThreats()
        }
    }

    /**
     * Each call creates a new SecurityAdapter and wraps it in the header and footer adapter. The
     * red bar colors are applied 400 ms later, and only if the activity still exists.
     * sc_security_ok is looked up as a FrameLayout here, which matches because NestedScrollView
     * extends FrameLayout.
     */
    private fun initThreatListView() {
        findViewById<FrameLayout>(R.id.sc_security_ok)?.visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.sc_security_no)?.visibility = View.VISIBLE
        updateIgnoreListView()
        handler.postDelayed({
            if (isActivityDestroyed()) return@postDelayed
            runOnUiThread {
                if (isActivityDestroyed()) return@runOnUiThread
                statusBarView?.setBackgroundColor(ContextCompat.getColor(this, R.color.anim_red))
                titleBar?.setBackgroundColorResource(ContextCompat.getColor(this, R.color.anim_red))
            }
        }, 400)
        findViewById<RecyclerView>(R.id.recyclerview).layoutManager = LinearLayoutManager(this)
        adapter = SecurityAdapter()
        setupHeaderAdapter()
        findViewById<RecyclerView>(R.id.recyclerview).adapter = headerAdapter
        adapter?.setOnTwoClickListener(this)
        titleBar?.setSubPageTitle(R.string.virus_title_btn)
        titleBar?.setPageLeftVisible()
        titleBar?.setRightCustomLayout(R.layout.view_skip_btn)
    }

    /**
     * Adds a row of type 7 with no threatInfo. It is the item that showScanResult inserts among
     * the threats.
     */
    private fun addPlaceholderItem() {
        adapter?.let {
            val security = Security()
            security.type = 7
            it.add(security)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun setupHeaderAdapter() {
        // adapter must already be set. The cast only satisfies the generic parameter of
        // HFRecyclerAdapter. The blank footer is inflated with the RecyclerView as parent for its
        // layout params but is not attached to it.
        headerAdapter = HFRecyclerAdapter(adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>)
        val view = LayoutInflater.from(this).inflate(R.layout.view_blank, findViewById<RecyclerView>(R.id.recyclerview), false)
        headerAdapter?.addFooter(view)
    }

    /**
     * Counts the rows that pass isNotAdSecurity. removeNoThreats uses the same test, so tv_count,
     * the back dialog and the switch to the all-clear page all agree.
     */
    private fun countThreats(): Int {
        var count = 0
        adapter?.data?.let {
            if (ObjectUtils.isNotEmpty(it)) {
                for (item in it) {
                    if (isNotAdSecurity(item)) {
                        count++
                    }
                }
            }
        }
        return count
    }

    private fun updateThreatCount() {
        val threatCount = countThreats()
        val tvCount = findViewById<TextView?>(R.id.tv_count)
        tvCount?.text = threatCount.toString()
    }

    /**
     * Rows must have the same type. Type 10 then matches on packageName and type 11 on
     * fileFullPath, and only the first match is removed. Other types never match, so nothing is
     * removed for them and the method returns false.
     */
    private fun removeSecurityItem(security: Security?): Boolean {
        if (ObjectUtils.isNotEmpty(adapter?.data)) {
            var index = -1
            for ((i, s) in adapter?.data?.withIndex()!!) {
                if (security?.type != s?.type) continue
                if (security?.type == 10 && security.threatInfo?.packageName == s?.threatInfo?.packageName) {
                    index = i
                    break
                }
                if (security?.type != 11) continue
                if (security.threatInfo?.fileFullPath == s?.threatInfo?.fileFullPath) {
                    index = i
                    break
                }
            }
            if (-1 != index) {
                if (adapter?.isEmpty() == false)
                    adapter?.removeAt(index)
                updateThreatCount()
                if (removeNoThreats()) return true
            }
            return false
        }
        return false
    }

    /**
     * If no row passes isNotAdSecurity, the remaining rows are removed, threatList is emptied and
     * the all-clear page is shown. For example, [A, extra item] loses A, leaving only a row that
     * fails the test, so the list is cleared and this returns true.
     */
    private fun removeNoThreats(): Boolean {
        val hasThreat = adapter?.data?.withIndex()!!.any { isNotAdSecurity(it.value) }
        if (!hasThreat) {
            if (adapter?.isEmpty() == false) {
                adapter?.data?.let { adapter?.removeAll(it) }
            }
            threatList = arrayListOf()
            showPhoneOk(0)
            return true
        }
        return false
    }

    /**
     * Resets the total and sums three counts, for example threat 2 + safe 1 + risk 3 = 6. The
     * threat and risk additions run inside the IO blocks, while the safe count runs on the calling
     * thread. The views are refreshed only when isSetViewData is true.
     */
    private fun scanIgnoreCount(isSetViewData: Boolean) {
        if (isScanning) {
            return
        }
        isScanning = true
        ignoreCount = 0
        try {
            lifecycleScope.launch {
                withContext(Dispatchers.IO) {
                    ignoreCount += getThreatCount()
                }
                ignoreCount += getSafeCount(this@SecurityActivity)
                withContext(Dispatchers.IO) {
                    ignoreCount += getRiskCount(this@SecurityActivity)
                }
                isScanning = false
                if (isSetViewData) {
                    updateIgnoreListView()
                }
            }
        } catch (e: Throwable) {
            ignoreCount = 0
            ignoreCount += getThreatCount()
            ignoreCount += getSafeCount(this@SecurityActivity)
            Observable.create(ObservableOnSubscribe<Int> { emitter ->
                emitter.onNext(getRiskCount(this@SecurityActivity))
                emitter.onComplete()
            }).compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    onIgnoreCountReceived(isSetViewData, it)
                }
        }
    }

    /**
     * The visible page decides which view is updated. On the all-clear page it is the
     * cl_ignore_list block with tv_ignore_content, and on the threat page it is tv_ignore_list1. A
     * count of 0 hides the chosen view.
     */
    private fun updateIgnoreListView() {
        if (findViewById<NestedScrollView>(R.id.sc_security_ok)?.visibility == View.VISIBLE) {
            if (ignoreCount > 0) {
                val desc = getString(R.string.safety_txt_recommend_risk1, ignoreCount.toString())
                findViewById<TextView>(R.id.tv_ignore_content)?.text = desc
                if (findViewById<ConstraintLayout>(R.id.cl_ignore_list)?.visibility == View.GONE) {
                    findViewById<ConstraintLayout>(R.id.cl_ignore_list)?.visibility = View.VISIBLE
                }
            } else {
                findViewById<ConstraintLayout>(R.id.cl_ignore_list)?.visibility = View.GONE
            }
        } else {
            if (ignoreCount > 0) {
                val desc = getString(R.string.safety_txt_recommend_risk1, ignoreCount.toString())
                findViewById<TextView>(R.id.tv_ignore_list1)?.text = desc
                if (findViewById<TextView>(R.id.tv_ignore_list1)?.visibility == View.GONE) {
                    findViewById<TextView>(R.id.tv_ignore_list1)?.visibility = View.VISIBLE
                }
            } else {
                findViewById<TextView>(R.id.tv_ignore_list1)?.visibility = View.GONE
            }
        }
    }

    /**
     * Runs at most once per status value, because setting scanStatus to 1 blocks any repeat call.
     * That same value also drives the restore path in initOthers. The threat list is copied into
     * SecurityDataHelper only when AdHelper reports that it showed the interstitial.
     */
    private fun showInsertAd() {
        if (1 == scanStatus) return
        scanStatus = 1
        if (!adLoaded) {
            if (AdHelper.showInsertAd(this, "Virus_Scan_Insert")) {
                SecurityDataHelper.threatList = threatList
            }
        }
    }

    /**
     * Destroys any earlier ad view and keeps the container hidden until the ad is ready. The ready
     * callback sets resultShown, hides the ignore entry, and fades the container in from alpha 0
     * to 1 over 500 ms. That animator is stored so onStop can dispose it. The render view is bound
     * to this lifecycle.
     */
    private fun showNativeAdResult() {
        if (isActivityDestroyed()) return
        adView?.destroy()
        showRecommendViews()
        findViewById<RelativeLayout>(R.id.layout_ad_result).visibility = View.GONE
        adView = AdHelper.showNative2New(findViewById<RelativeLayout>(R.id.layout_ad_result), null, "Virus_Result_Native", true) {
            resultShown = true
            findViewById<RelativeLayout>(R.id.layout_ad_result)?.visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.cl_ignore_list)?.visibility = View.GONE
            findViewById<RelativeLayout>(R.id.layout_ad_result)?.alpha = 0f
            findViewById<RelativeLayout>(R.id.layout_ad_result)?.run {
                animator = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f)
                animator?.duration = 500
                animator?.start()
            }
        }
        adView?.let { AdHelper.bindRenderViewToLifecycle(it, lifecycle) }
    }

    private fun showRecommendViews() {
        // Loads the recommendation data into the single-line view, passing it the list view, and
        // then makes both views visible.
        findViewById<NewRecommendSingleLineView>(R.id.recommendSlView)?.loadRecommendData(4, 2, findViewById<NewRecommendListView>(R.id.recommendListView))
        findViewById<NewRecommendSingleLineView>(R.id.recommendSlView)?.visibility = View.VISIBLE
        findViewById<NewRecommendListView>(R.id.recommendListView)?.visibility = View.VISIBLE
    }
}
