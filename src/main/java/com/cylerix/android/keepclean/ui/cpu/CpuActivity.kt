/*
 * Scans the installed apps for about five seconds while a looping Lottie animation and a percent
 * counter run, then lists the apps it found, shows the device temperature, and leads on to
 * CPUDetailActivity. initOthers sets up colours, the title, the animation and the adapter.
 * initData builds the app list in a flow on the IO dispatcher and switches to the main thread for
 * each counter update. The collector then hides the animation panel and fills the result list. The
 * scanning flag decides what Back does: while it is true an exit dialog appears; afterwards showOk
 * plays a check animation whose end opens the detail screen.
 */
package com.cylerix.android.keepclean.ui.cpu

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.cylerix.android.keepclean.data.AccelerateManager
import com.cylerix.android.keepclean.data.PhoneStatusManager
import com.cylerix.android.keepclean.receiver.AppInstallReceiver
import com.cylerix.android.keepclean.ui.accelerate.AppInfoAccelerate
import com.cylerix.android.keepclean.ui.base.BaseActivity
import com.cylerix.android.keepclean.ui.dialog.TrashExitDialog
import com.cylerix.android.keepclean.util.formatTemperature
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.syvitia.libs.statistics.CoreEvents
import com.pelrivik.android.base.utils.CommonUtil
import com.cylerix.android.keepfile.R
import com.cylerix.android.keepfile.R as AppR
import com.pelrivik.android.keepfile.ad.AdHelper
import com.pelrivik.android.statistics.UpEventUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class CpuActivity : BaseActivity() {

    /**
     * Set true in initOthers and cleared only by the scan collector. onBackPressed reads it to
     * choose between the exit dialog and the finish path.
     */
    private var scanning = false
    override fun getLayoutId() = AppR.layout.activity_cpu

    override fun initView() {

    }

    override fun initData() {

        AccelerateManager.recordCpuNow()
        lifecycleScope.launch {
            flow{
                val listapp = ArrayList<AppInfoAccelerate>()
                val pm = packageManager
                // With flags 0 this returns every installed package, and only the fields needed
                // for the filter below are read.
                val packages = pm.getInstalledPackages(0)

                val totalcount = packages.size
                // Integer share of the 5000 ms budget per package. For example, 200 packages give
                // 25 ms each; more than 5000 packages give 0, so no item is padded.
                val sleepTime = 5000 / totalcount
                var i = 0

                for (packageInfo in packages) {
                    if (cancelled) return@flow
                    val startTime = System.currentTimeMillis()
                    // Only this package is skipped when its label or icon lookup throws, because
                    // the catch below is empty and the loop goes on.
                    try {
                        val applicationInfo = packageInfo.applicationInfo
                        //过滤掉本应用、系统应用和已停止的应用
                        if (packageInfo.packageName != packageName && (applicationInfo.flags and (ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_STOPPED)) == 0) {
                            val appInfo =
                                AppInfoAccelerate()
                            appInfo.appName = applicationInfo.loadLabel(pm).toString()
                            appInfo.icon = AppInstallReceiver.getAppIcon(packageInfo.packageName)
                            appInfo.packageName = packageInfo.packageName
                            listapp.add(appInfo)
                        }
                    } catch (e: Throwable) {  //catch得到的是Throwable，这是java中可被抛出的类
                    }

                    withContext(Dispatchers.Main) {
                        // i is read before it is incremented, so with 200 packages the counter
                        // runs from 0 to 99 inside the loop. The view is touched only on the main
                        // dispatcher because the flow itself runs on IO.
                        findViewById<TextView>(R.id.tv_num).text = "${i * 100 / totalcount}"
                    }
                    //每项补足延时，使整个扫描约持续5秒
                    val usedTime = System.currentTimeMillis() - startTime
                    if (usedTime < sleepTime)
                        // The elapsed time is measured again here so the delay tops up the item to
                        // sleepTime. For example, an item that took 10 ms of a 25 ms share waits
                        // about 15 ms more.
                        delay(sleepTime - (System.currentTimeMillis() - startTime))
                    i++
                }

                withContext(Dispatchers.Main) {
                    // After the loop i equals totalcount, so this final update shows 100.
                    findViewById<TextView>(R.id.tv_num).text = "${i * 100 / totalcount}"
                }
                // The whole list is emitted once, so the collector runs a single time with the
                // complete scan.
                emit(listapp)
            }.flowOn(Dispatchers.IO)
                .catch {
                    // Replaces any upstream failure with an empty list, so the result screen still
                    // appears and shows 0 apps.
                    emit(ArrayList<AppInfoAccelerate>())
                }
                .collect {
                    // Appends to the list that setNewData hands to the adapter below.
                    appList.addAll(it)
                    PhoneStatusManager.cacheTemperatureIfNormal()
                    val cpuTem = PhoneStatusManager.cachedTemperature
                    findViewById<TextView>(R.id.tv_cpu_temp)?.setText(
                        formatTemperature(cpuTem.toDouble(), this@CpuActivity))

                    // The temperature view above is set before this check, and every other result
                    // update is skipped once the activity is destroyed.
                    if (!isActivityDestroyed()) {

                        // From here on, Back follows the finish path instead of showing the exit
                        // dialog.
                        scanning=false
                        totalCount = appList.size
                        findViewById<ConstraintLayout>(R.id.cl_anim)?.isVisible = false
                        // Closes an exit dialog that is still open when the scan ends, so the
                        // result is not hidden behind it.
                        exitDialog?.dismissAllowingStateLoss()
                        findViewById<TextView>(R.id.tv_count)?.text = totalCount.toString()
                        findViewById<TextView>(R.id.tv_total)?.text = "/$totalCount"
                        titleBar?.setPageLeftVisible()
                        val header = findViewById<LinearLayout>(R.id.ll_header)
                        // The header must be detached from its current parent first, because
                        // Android throws when a view that already has a parent is added elsewhere.
                        findViewById<RelativeLayout>(R.id.rl_result)?.removeView(header)
                        adapter?.addHeaderView(header)
                        adapter?.setNewData(appList)
                        findViewById<RelativeLayout>(R.id.rl_result)?.isVisible = true

                        runOnResume{showInsertAd()}
                    }
                }
        }
    }

    override fun initOthers(savedInstanceState: Bundle?) {

        UpEventUtil.uploadEventDefault("KF_Sum_Tempdetect")
        CoreEvents.reportCoreFunction("Tempdetect")
        setDefaultStatusBarColor()
        statusBarView?.setBackgroundColor(
            ContextCompat.getColor(
                this,
                AppR.color.anim_blue
            )
        )
        titleBar?.setBackgroundColorResource(
            ContextCompat.getColor(
                this,
                AppR.color.anim_blue
            )
        )
        titleBar?.setSubPageTitle(AppR.string.TempMon_Home_Title1)
        scanning = true

        // The scan animation loops without end until showInsertAd pauses it or showOk hides it.
        findViewById<LottieAnimationView>(R.id.lat_anim).setAnimation("cpu_scan.json")
        findViewById<LottieAnimationView>(R.id.lat_anim).repeatCount =
            ValueAnimator.INFINITE
        findViewById<LottieAnimationView>(R.id.lat_anim).playAnimation()
        findViewById<TextView>(R.id.tv_clean_desc)?.isVisible = false
        findViewById<RecyclerView>(R.id.recycler)?.layoutManager = LinearLayoutManager(this)
        // Created here because the scan collector reaches it only through the nullable field and
        // skips those calls while it is null.
        adapter = AppAdapter()
        findViewById<RecyclerView>(R.id.recycler)?.adapter = adapter

    }

    private var totalCount = 0
    /**
     * super is never called, so Back never closes this screen directly. During a scan it pauses
     * the animation and opens the dialog, whose cancel action finishes the activity and whose
     * confirm or back action resumes the animation. After the scan, Back starts showOk only while
     * cl_anim is GONE, meaning the result list is showing. Once the finish panel is visible, Back
     * does nothing.
     */
    override fun onBackPressed() {
        if (scanning) {
            // A new dialog is built on each press, and the field keeps the latest one so the
            // collector can dismiss it.
            exitDialog = TrashExitDialog().apply {
                setConfirmListener {
                    findViewById<LottieAnimationView>(R.id.lat_anim)?.resumeAnimation()
                }
                setBackListener {
                    findViewById<LottieAnimationView>(R.id.lat_anim)?.resumeAnimation()

                }
                setContent(this@CpuActivity.getString(AppR.string.Cpu_analyze_txt1))
                setConfirmText(
                    this@CpuActivity.getString(AppR.string.Cpu_analyze_txt2)

                )
                setCancelText(this@CpuActivity.getString(AppR.string.Battery_analyze_txt6))
                setCancelListener {
                    finish()
                }
                showIn(supportFragmentManager)
            }
            findViewById<LottieAnimationView>(R.id.lat_anim)?.pauseAnimation()

        } else if (findViewById<ConstraintLayout>(R.id.cl_anim).visibility == View.GONE) {
            showOk()
        }
    }


    private var exitDialog: TrashExitDialog? = null

    override fun initListeners() {
        // An empty listener makes the overlay clickable, so touches on it do not reach the result
        // views underneath.
        findViewById<ConstraintLayout>(R.id.cl_anim)?.setOnClickListener {
        }
        findViewById<TextView>(R.id.tv_ok)?.setOnClickListener {
            // Each showOk call adds another end listener to hookview, so repeated taps would queue
            // more than one openDetail.
            if (CommonUtil.isFastDoubleClick()) return@setOnClickListener
            showOk()
        }
    }

    private fun showInsertAd() {
        // Stops the scan animation before the interstitial is requested under the
        // "Cool_Scan_Insert" key.
        findViewById<LottieAnimationView>(R.id.lat_anim).pauseAnimation()
        AdHelper.showInsertAd(this,"Cool_Scan_Insert")
    }

    /**
     * Reuses the cl_anim panel as the finish screen. It hides the result list and counter, shows
     * tv_finish and plays hookview once. lat_anim becomes INVISIBLE rather than GONE, so it keeps
     * its space in the layout.
     */
    private fun showOk() {
        titleBar?.setPageLeftGone()
        titleBar?.setPageTitle("")
        findViewById<ConstraintLayout>(R.id.cl_anim)?.visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rl_result)?.visibility = View.GONE
        findViewById<TextView>(R.id.tv_clean_title)?.visibility = View.GONE
        findViewById<TextView>(R.id.tv_clean_desc)?.visibility = View.GONE
        findViewById<TextView>(R.id.tv_finish)?.visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rl_num)?.visibility = View.GONE
        findViewById<LottieAnimationView>(R.id.hookview)?.visibility = View.VISIBLE
        findViewById<LottieAnimationView>(R.id.lat_anim)?.visibility = View.INVISIBLE
        findViewById<LottieAnimationView>(R.id.hookview)?.repeatCount = 0
        findViewById<LottieAnimationView>(R.id.hookview)?.addAnimatorListener(object :
            Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                // Opening the detail screen waits for the one-time check animation to end and is
                // skipped if the activity has been destroyed.
                if (!isActivityDestroyed()) runOnResume {
                    openDetail()
                }
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {

            }

        })
        // After the listener: with the system's animations off, the run ends inside playAnimation.
        findViewById<LottieAnimationView>(R.id.hookview)?.playAnimation()
    }

    private var cancelled = false
    /**
     * Binds each row from the package name and title only. The stopped label is always hidden,
     * since stopped apps never reach the list.
     */
    class AppAdapter :
        BaseQuickAdapter<AppInfoAccelerate, BaseViewHolder>(AppR.layout.item_running_app, ArrayList()){
        override fun convert(
            holder: BaseViewHolder,
            item: AppInfoAccelerate
        ) {
            item?.let {
                // Looks up the icon by package name again instead of using the icon stored during
                // the scan, and falls back to a stock drawable when the lookup returns null.
                val appIcon = AppInstallReceiver.getAppIcon(it.packageName)
                if (appIcon != null) {
                    holder.getView<ImageView>(AppR.id.iv_app_icon)
                        .setImageDrawable(appIcon)
                } else {
                    holder.setImageResource(AppR.id.iv_app_icon, AppR.drawable.ic_clean_apk)
                }
                holder.setText(AppR.id.tv_app_title, item.appName)
                holder.setGone(AppR.id.tv_stopped, true)
            }
        }

    }
    private var adapter : AppAdapter? = null
    private var appList = ArrayList<AppInfoAccelerate>()

    /**
     * finish() removes this screen, so Back from the detail screen does not return to the scan.
     */
    private fun openDetail() {
        startActivity(Intent(this, CPUDetailActivity::class.java))
        finish()
    }
}
