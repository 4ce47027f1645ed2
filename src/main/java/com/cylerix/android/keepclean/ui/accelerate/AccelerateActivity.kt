/*
 * Runs a process-boost screen: a paced background scan lists installed apps that are not system
 * apps, not stopped and not this app, then shows them in a list where tapping an entry opens its
 * system app-details page. initData runs the scan as a flow on the IO dispatcher, pushes percent
 * and colour-stage updates to the main thread, and hands the result to the collector, which swaps
 * the scan animation for the list. Each settings visit records pendingApp, and onResume checks
 * whether that package is now stopped or gone, adjusting killedCount and totalCount. When every
 * listed app is stopped, or the user taps OK, showCleanFinished plays a finish animation and then
 * opens the detail screen.
 */
package com.cylerix.android.keepclean.ui.accelerate

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.cylerix.android.keepclean.data.AccelerateManager
import com.cylerix.android.keepclean.notification.utils.NotificationShowManager
import com.cylerix.android.keepclean.receiver.AppInstallReceiver
import com.cylerix.android.keepclean.ui.base.BaseActivity
import com.cylerix.android.keepclean.ui.dialog.TrashExitDialog
import com.cylerix.android.keepclean.util.ToastUtils
import com.cylerix.android.keepfile.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.syvitia.libs.statistics.CoreEvents
import com.pelrivik.android.base.utils.DeviceUtils
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.StorageUtil
import com.pelrivik.android.keepfile.ad.AdHelper
import com.pelrivik.android.statistics.UpEventUtil
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.ArrayList
import java.util.Locale
import kotlinx.android.synthetic.main.activity_new_accelerate.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 进程管理
 */
class AccelerateActivity : BaseActivity() {

    companion object {
        fun onPageCreate() {
        }
    }

    /**
     * Set by the adapter's click handler just before the app-details screen opens; onResume reads
     * it and then clears it, so each settings visit is checked once.
     */
    private var pendingApp: AppInfoAccelerate? = null

    private var percentView: TextView? = null

    private var costView: TextView? = null

    /**
     * Read on each pass of the scan loop; when true the flow returns without emitting, so the
     * collector never receives a list.
     */
    private var scanCancelled = false
    /**
     * True from initOthers until the scan result arrives; onBackPressed uses it to choose which
     * exit dialog to show.
     */
    private var scanning = false
    /**
     * Last stage applied by setColorStage (1 to 3); 0 means the starting colours are still in
     * place.
     */
    private var colorStage = 0
    private var toggle = 0
    /**
     * Lowest RAM usage percent shown so far; 0 means nothing shown yet, so updatePercent only ever
     * moves the display downward.
     */
    private var lastPercent = 0f
    /**
     * killedCount counts listed apps found stopped after a settings visit; totalCount starts as
     * the scan size and drops when a listed package can no longer be found, so totalCount -
     * killedCount is the number still running.
     */
    private var killedCount = 0
    private var totalCount = 0
    /**
     * Once true, back presses are swallowed, because onBackPressed then neither shows a dialog nor
     * calls super.
     */
    private var cleanFinished = false
    private var exitAllowed = false
    /**
     * Holds only the scanning-phase dialog, so the scan collector can dismiss it when results
     * arrive.
     */
    private var exitDialog: TrashExitDialog? = null

    private val appList = ArrayList<AppInfoAccelerate>()
    private var appAdapter: AppAdapter? = null
    override fun initView() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_new_accelerate
    }

    override fun initData() {
        AccelerateManager.recordAccelerateNow()
        NotificationShowManager.markShown()
        // The scan and its result handling run in lifecycleScope, so they stop when the activity
        // is destroyed.
        lifecycleScope.launch {
            val flow = flow {
                    val pm = packageManager
                    val apps = pm.getInstalledPackages(0)
                    // Per-package pacing makes the whole scan take about 4 seconds: with 200
                    // packages each step lasts at least 20 ms, and with more than 4000 packages
                    // the integer division gives 0 and no delay is added.
                    val sleep = 4000 / apps.size
                    var index = 0
                    val scannedApps = ArrayList<AppInfoAccelerate>()
                    for (info in apps) {
                        if (scanCancelled) return@flow
                        val start = System.currentTimeMillis()
                        // Any failure while reading one package, such as loading its label or
                        // icon, is swallowed; that package is left out and the scan goes on. An
                        // app is kept only when both the system and stopped bits are clear.
                        try {
                            // 跳过本应用、系统应用和已停止的应用
                            if (info.packageName != packageName && (info.applicationInfo.flags and (ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_STOPPED)) == 0) {
                                val appInfo = AppInfoAccelerate()
                                appInfo.appName = info.applicationInfo.loadLabel(pm).toString()
                                appInfo.icon = AppInstallReceiver.getAppIcon(info.packageName)
                                appInfo.packageName = info.packageName
                                scannedApps.add(appInfo)
                            }
                        } catch (ex: Throwable) {
                        }
                        // Progress uses index before it is incremented, so the loop's last update
                        // stays below 100 (199 of 200 gives 99.5, shown as "99"). With 4 packages
                        // the steps are 0, 25, 50 and 75 percent, giving stages none, 1, 1 and 3,
                        // because 50 is not above 50, so stage 2 is skipped.
                        withContext(Dispatchers.Main) {
                            val percentF = index * 100f / apps.size
                            if (percentF > 70f) {
                                setColorStage(3)
                            } else if (percentF > 50) {
                                setColorStage(2)
                            } else if (percentF > 20) {
                                setColorStage(1)
                            }
                            tv_num?.text = percentF.toInt().toString()
                        }
                        // Only the time left after the work is waited out: if reading an app took
                        // 5 ms of a 20 ms step, the delay is 15 ms.
                        val spent = System.currentTimeMillis() - start
                        if (spent < sleep) {
                            delay(sleep - (System.currentTimeMillis() - start))
                        }
                        index++
                    }
                    withContext(Dispatchers.Main) {
                        // Closes the gap left because the loop never reports the final package as
                        // 100 percent.
                        tv_num?.text = "100"
                    }
                    // The list is emitted once, after the loop; a cancelled scan has already
                    // returned and emits nothing.
                    emit(scannedApps)
            }
                .flowOn(Dispatchers.IO)
                .catch {
                    // Any exception escaping the scan yields an empty list, so the collector still
                    // ends the scanning state and shows a count of 0.
                    emit(ArrayList())
                }
            flow.collect {
                // appList is filled before the destroyed check, but no view is touched once the
                // activity is gone.
                appList.addAll(it)
                if (isActivityDestroyed()) {
                    return@collect
                }
                // Closes a scanning-phase exit dialog that is still open, because its question no
                // longer applies once results are shown.
                exitDialog?.dismissAllowingStateLoss()
                scanning = false
                totalCount = it.size
                tv_count.text = totalCount.toString()
                tv_total.text = "/$totalCount"
                scan_view.cancelAnimation()
                cl_anim?.visibility = View.GONE
                // ll_header is detached from rl_result before it becomes the adapter header, since
                // a view can have only one parent.
                rl_result?.removeView(ll_header)
                appAdapter?.addHeaderView(ll_header)
                appAdapter?.setNewData(appList)
                rl_result?.visibility = View.VISIBLE
                updatePercent()
                runOnResume {
                     AdHelper.showInsertAd(this@AccelerateActivity, "Process_Scan_Insert")
                }
            }
        }
    }

    /**
     * Reached when onResume finds killedCount equal to totalCount, or when OK is tapped, in which
     * case killedCount may be below the listed total. It hides the scan and list panels, shows the
     * finish panel with the killed count, and leaves the screen only through the end of the hook
     * animation.
     */
    private fun showCleanFinished() {
        cleanFinished = true
        titleBar?.setPageLeftGone()
        titleBar?.setPageTitle("")
        statusBarView?.setBackgroundColor(ContextCompat.getColor(this, R.color.anim_blue))
        titleBar?.setBackgroundColorResource(ContextCompat.getColor(this, R.color.anim_blue))
        cl_anim?.visibility = View.GONE
        rl_result?.visibility = View.GONE
        tv_clean_title?.visibility = View.GONE
        rl_num?.visibility = View.GONE
        cl_finish?.visibility = View.VISIBLE
        tv_finish_desc?.text = getString(R.string.New_process_txt1, killedCount.toString())
        // No repeats, so the run can end and the end listener below can open the detail screen. It
        // goes on first: with the system's animations off, the run ends inside playAnimation.
        hookview?.repeatCount = 0
        // Only onAnimationEnd acts: the destroyed check stops navigation from a dead activity, and
        // runOnResume defers opening the detail screen.
        hookview?.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                if (isActivityDestroyed()) return
                runOnResume { openDetailActivity() }
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
        hookview?.playAnimation()
    }

    /**
     * Passes mode 1 and the killed count to the detail screen and finishes this one, so going back
     * from the detail screen does not return here.
     */
    private fun openDetailActivity() {
        val i = Intent(this, AccelerateDetailActivity::class.java)
        i.putExtra("intent_param_mode", 1)
        i.putExtra("intent_param_amount_app", killedCount)
        startActivity(i)
        finish()
    }

    override fun initListeners() {
        cl_anim?.setOnClickListener {
        }
        // OK ends the session at once, with whatever killedCount has reached.
        tv_ok?.setOnClickListener {
            showCleanFinished()
        }
    }

    /**
     * Reads total and available RAM and derives the used share; the views only change on the first
     * call or when usage has fallen. For example, 3 GB used of 4 GB gives 75, shown as "75.0" by
     * the "###.0" pattern, and English symbols keep the decimal mark a dot.
     */
    fun updatePercent() {
        val total = DeviceUtils.getTotalRamBytes()
        val used = total - DeviceUtils.getAvailableMemory(this@AccelerateActivity)
        val usedFactor = 100f * used / total
        L.logInfo("Accelerate pecent now:$usedFactor")
        if (lastPercent == 0f || lastPercent > usedFactor) {
            lastPercent = usedFactor
            val sourceFormat = DecimalFormat("###.0", DecimalFormatSymbols(Locale.ENGLISH))
            percentView?.text = sourceFormat.format(100 * used / total)
            val ssb = SpannableString(
                "${
                    StorageUtil.formatStorageSize(used.toLong())
                } / ${StorageUtil.formatStorageSize(total.toLong())}")
            // The span starts at the first "/", so a text such as "3.0 GB / 4.0 GB" draws "/ 4.0
            // GB" in the faded colour while the used amount keeps the default colour.
            val i = ssb.indexOf("/")
            ssb.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.white50)), i, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            costView?.text = ssb
        }
    }

    /**
     * Sets up the scanning state: scanning becomes true, the adapter is created, and the scan
     * animation loops until the collector cancels it. The collector reaches appAdapter only
     * through safe calls, so results arriving before this runs would fill appList but not the
     * list.
     */
    override fun initOthers(savedInstanceState: Bundle?) {
        onPageCreate()
        initTitleBar()
        UpEventUtil.uploadEventDefault("KF_Sum_Processmanager")
        CoreEvents.reportCoreFunction("Processmanager")
        statusBarView?.setBackgroundColor(ContextCompat.getColor(this, R.color.anim_blue))
        titleBar?.setBackgroundColorResource(ContextCompat.getColor(this, R.color.anim_blue))
        titleBar?.setSubPageTitle(R.string.Home_fuction_process)
        scanning = true
        percentView = findViewById(R.id.tv_percent)
        costView = findViewById(R.id.tv_cost)
        cl_anim.visibility = View.VISIBLE
        cl_finish.visibility = View.GONE
        tv_clean_title.setText(R.string.PhoneBoost_ScanContent)
        recycler?.layoutManager = LinearLayoutManager(this)
        appAdapter = AppAdapter()
        recycler?.adapter = appAdapter
        scan_view.repeatCount = ValueAnimator.INFINITE
        scan_view.playAnimation()
    }

    /**
     * Each stage first snaps the status bar, title bar and scan panel to the previous stage's
     * colour, then animates them over 1 second to the next one: blue to green, green to yellow,
     * yellow to red. The list header jumps straight to the target colour. A repeat of the current
     * stage returns at once, so calling this on every scan step starts one animation per stage;
     * other values change no colour but are still stored.
     */
    fun setColorStage(stage: Int) {
        if (colorStage == stage) return
        val red = ContextCompat.getColor(this, R.color.gradient_red_start)
        val yellow = ContextCompat.getColor(this, R.color.gradient_yellow_start)
        val blue = ContextCompat.getColor(this, R.color.anim_blue)
        val green = ContextCompat.getColor(this, R.color.anim_green)
        if (stage == 1) {
            statusBarView?.setBackgroundColor(blue)
            titleBar?.setBackgroundColorResource(blue)
            cl_anim?.setBackgroundColor(blue)
            val animatorTop = ValueAnimator.ofArgb(blue, green)
            animatorTop.addUpdateListener {
                val color = it.animatedValue as Int
                statusBarView?.setBackgroundColor(color)
                titleBar?.setBackgroundColorResource(color)
                cl_anim?.setBackgroundColor(color)
            }
            animatorTop.duration = 1000
            animatorTop.start()
            ll_header?.setBackgroundColor(green)
        } else if (stage == 2) {
            statusBarView?.setBackgroundColor(green)
            titleBar?.setBackgroundColorResource(green)
            cl_anim?.setBackgroundColor(green)
            val animatorTop = ValueAnimator.ofArgb(green, yellow)
            animatorTop.addUpdateListener {
                val color = it.animatedValue as Int
                statusBarView?.setBackgroundColor(color)
                titleBar?.setBackgroundColorResource(color)
                cl_anim?.setBackgroundColor(color)
            }
            animatorTop.duration = 1000
            animatorTop.start()
            ll_header?.setBackgroundColor(yellow)
        } else if (stage == 3) {
            statusBarView?.setBackgroundColor(yellow)
            titleBar?.setBackgroundColorResource(yellow)
            cl_anim?.setBackgroundColor(yellow)
            val animatorTop = ValueAnimator.ofArgb(yellow, red)
            animatorTop.addUpdateListener {
                val color = it.animatedValue as Int
                statusBarView?.setBackgroundColor(color)
                titleBar?.setBackgroundColorResource(color)
                cl_anim?.setBackgroundColor(color)
            }
            animatorTop.duration = 1000
            animatorTop.start()
            ll_header?.setBackgroundColor(red)
        }
        colorStage = stage
    }


    /**
     * Back leaves directly only when exitAllowed is set. Otherwise, during scanning a dialog asks
     * whether to stop, and after scanning, until cleaning finishes, a dialog shows how many apps
     * are still running. In both dialogs only the cancel button finishes the activity; after
     * cleanFinished nothing happens, so the finish animation can run to its end.
     */
    override fun onBackPressed() {
        if (exitAllowed) {
            super.onBackPressed()
            return
        }
        if (scanning) {
            val exitDialog = TrashExitDialog().apply {
                setConfirmListener {
                }
                setBackListener {
                }
            }
            // Stored so the scan collector can dismiss it if results arrive while it is open.
            this.exitDialog = exitDialog
            exitDialog.setContent(getString(R.string.Cpu_analyze_txt1))
            exitDialog.setConfirmText(getString(R.string.Cpu_analyze_txt2))
            exitDialog.setCancelText(getString(R.string.Battery_analyze_txt6))
            exitDialog.setCancelListener {
                finish()
            }
            exitDialog.showIn(supportFragmentManager)
        } else {
            if (!cleanFinished) {
                val exitDialog = TrashExitDialog().apply {
                    setConfirmListener {
                    }
                }
                // For example, 12 listed apps with 5 stopped shows 7.
                exitDialog.setContent(getString(R.string.New_process_txt4, (totalCount - killedCount).toString()))
                exitDialog.setConfirmText(getString(R.string.Battery_analyze_txt8))
                exitDialog.setCancelText(getString(R.string.Battery_analyze_txt9))
                exitDialog.setCancelListener {
                    finish()
                }
                exitDialog.setBackListener {
                }
                exitDialog.showIn(supportFragmentManager)

            }
        }
    }

    override fun onPause() {
        super.onPause()

    }

    /**
     * Runs on return from the app-details screen and looks the package up again to see what the
     * user did there.
     */
    override fun onResume() {
        super.onResume()
        val accelerateModel = pendingApp
        if (null != accelerateModel) {
            val pkgName = accelerateModel.packageName
            if (null != pkgName) {
                // toggle alternates between 0 and 1 on each checked visit.
                toggle++
                if (toggle == 2) {
                    toggle = 0
                }
                try {
                    // 检查应用是否已被强行停止
                    val appInfo = packageManager.getApplicationInfo(pkgName, 0)
                    // When the package is now stopped, its entry is marked, which switches its
                    // status colour and disables its click, and the remaining count drops; for
                    // example, a total of 8 with 3 stopped shows "5/8".
                    if ((appInfo.flags and ApplicationInfo.FLAG_STOPPED) > 0) {
                        pendingApp?.isBlackList = true
                        killedCount++
                        tv_count.text = (totalCount - killedCount).toString()
                        tv_total.text = "/$totalCount"
                        appAdapter?.notifyDataSetChanged()
                        updatePercent()
                        if (killedCount == totalCount) showCleanFinished()
                    }
                } catch (e: Exception) {
                    // A lookup failure, such as NameNotFoundException for an uninstalled package,
                    // removes the entry and lowers totalCount so the remaining count stays
                    // correct. If every app left is then stopped, the finish screen opens.
                    appAdapter?.data?.remove(accelerateModel)
                    appAdapter?.notifyDataSetChanged()
                    totalCount--
                    tv_count.text = (totalCount - killedCount).toString()
                    tv_total.text = "/$totalCount"
                    if (killedCount == totalCount) showCleanFinished()
                }
            }
        }
        // Cleared on every resume, so a later resume that did not come from the settings page does
        // not recheck the same app.
        pendingApp = null
    }

    /**
     * Binds each scanned app to a row; as an inner class, its click handler writes pendingApp on
     * the activity.
     */
    inner class AppAdapter : BaseQuickAdapter<AppInfoAccelerate, BaseViewHolder>(R.layout.item_running_app, ArrayList()) {

        override fun convert(helper: BaseViewHolder, item: AppInfoAccelerate) {
            if (item != null) {
                // The icon is looked up again on every bind, with a stock drawable used when none
                // is returned.
                AppInstallReceiver.getAppIcon(item.packageName)?.let {
                    helper.getView<ImageView>(R.id.iv_app_icon).setImageDrawable(it)
                } ?: let {
                    helper.setImageResource(R.id.iv_app_icon, R.drawable.ic_clean_apk)
                }
                helper.setGone(R.id.tv_stopped, false)
                helper.setText(R.id.tv_app_title, item.appName)
                // The status label is always visible; its colour tells stopped entries from
                // running ones.
                if (item.isBlackList) {
                    helper.setTextColor(
                        R.id.tv_stopped, ContextCompat.getColor(
                        helper.itemView.context, R.color.t4))
                } else {
                    helper.setTextColor(
                        R.id.tv_stopped, ContextCompat.getColor(
                        helper.itemView.context, R.color.c5))
                }
                helper.itemView.setOnClickListener {
                    // Stopped entries ignore taps. Running ones open the system app-details page
                    // for their package, and pendingApp lets onResume check the result.
                    if (!item.isBlackList){
                        val uri = Uri.fromParts("package", item.packageName, null)
                        val settingsIntent = Intent()
                        settingsIntent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        settingsIntent.data = uri
                        pendingApp = item
                        ToastUtils.showLongToastRes(R.string.New_process_txt5)
                        startActivity(settingsIntent)
                    }
                }
            }
        }

    }
}
