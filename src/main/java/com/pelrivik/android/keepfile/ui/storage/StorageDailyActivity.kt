/*
 * Shows a storage report: the used space, and install and uninstall counts for the current day,
 * week, month and year, switched by a pager of four chart fragments. On start, loadData fills an
 * eight-slot count array once, and updateCounts copies the pair for the selected page into the two
 * count views. Each page change runs updateCounts again with the new index. The day chart fragment
 * posts a StorageChartSizeEvent that this activity keeps, and the scroll view's intercept listener
 * uses it to leave touches in the chart band to the pager instead of scrolling.
 */
package com.pelrivik.android.keepfile.ui.storage

import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.cylerix.android.keepclean.util.IntentUtil
import com.cylerix.android.keepfile.R
import com.pelrivik.android.base.RxBus
import com.pelrivik.android.keepfile.et.RxJavaEt
import com.pelrivik.android.keepfile.event.StorageChartSizeEvent
import com.pelrivik.android.keepfile.module.AppModule
import com.pelrivik.android.keepfile.module.SpaceModule
import com.pelrivik.android.keepfile.ui.base.BaseActivity
import com.pelrivik.android.keepfile.uitls.DateUtils
import com.pelrivik.android.keepfile.widget.InterceptNestedScrollView
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_storage_daily.*

class StorageDailyActivity : BaseActivity(), View.OnClickListener {
    private val appModule = AppModule()
    // Two slots per period, in pager order: index 2*i feeds the install view and 2*i+1 the
    // uninstall view, where i is 0 for day, 1 for week, 2 for month and 3 for year.
    private var installUninstallCounts = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
    // Pager position of the shown page; it picks the slot pair that updateCounts reads.
    private var selectedTypeIndex = 0
    // Latest chart size from RxBus; until the first event arrives it is null, and the whole pager
    // height counts as the touch band.
    private var chartSizeEvent: StorageChartSizeEvent? = null

    override fun initData() {
        toolbar.setTitle(R.string.settings_tititle_dailyreport)
        toolbar.setBackgroundResource(R.color.c1)
        tv_used_space.text = SpaceModule.formatSize(SpaceModule.usedSpace ?: 0)
        // The count views stay blank until loadData succeeds.
        tv_install_count.text = ""
        tv_uninstall_count.text = ""
        loadData()
    }

    override fun initListeners() {
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        tv_clean.setOnClickListener(this)
        RxBus.getInstance().observe(StorageChartSizeEvent::class.java)
                .compose(bindToLifecycle())
                .subscribe {
                    chartSizeEvent = it
                }
        // Touches inside the chart band go to the child views, so the scroll view does not take
        // chart drags.
        nsv_body.onActionInterceptListener = (object : InterceptNestedScrollView.OnActionInterceptListener {
            override fun shouldLeaveToChild(x: Float, y: Float): Boolean {
                val pos = IntArray(2)
                val left: Int
                val top: Int
                val right: Int
                val bottom: Int
                vp_chart.getLocationInWindow(pos)
                left = pos[0]
                top = pos[1]
                right = left + vp_chart.measuredWidth
                bottom = top + vp_chart.measuredHeight
                // x and y are compared as window coordinates against a band as wide as the pager,
                // running from bottom minus the event size down to bottom. Example: a pager at
                // window top 300 with height 600 has bottom 900, so an event size of 400 sends
                // only y from 500 to 900 to the child.
                return left <= x.toInt() && x.toInt() <= right && (chartSizeEvent?.let { bottom - it.size } ?: top) <= y.toInt() && y.toInt() <= bottom
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_clean -> {
                IntentUtil.openTrashList(this@StorageDailyActivity, 0)
            }
        }
    }

    override fun initOthers(savedInstanceState: Bundle?) {
        reportEvent("KF_Sum_Storagereport")
        setStatusBarColorRes(R.color.c1)
        setupTypefaces()
        // This order must match the slot layout of installUninstallCounts, because the pager
        // position times two is the array index.
        val chartTypes = arrayListOf(StorageDateType.DAY, StorageDateType.WEEK, StorageDateType.MONTH, StorageDateType.YEAR)
        // A limit equal to the page count keeps all four fragments alive while paging.
        vp_chart.offscreenPageLimit = chartTypes.size
        vp_chart.adapter = object : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int {
                return chartTypes.size
            }

            override fun getItem(position: Int): Fragment {
                return when (chartTypes[position]) {
                    StorageDateType.DAY -> StorageDayFragment()
                    StorageDateType.WEEK -> StorageWeekFragment()
                    StorageDateType.MONTH -> StorageMonthFragment()
                    StorageDateType.YEAR -> StorageYearFragment()
                }
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return getString(chartTypes[position].res)
            }
        }
        vp_chart.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Example: picking the month page, position 2, makes updateCounts show slots 4 and 5.
            override fun onPageSelected(position: Int) {
                selectedTypeIndex = position
                updateCounts()
            }

        })
        stl_type.setViewPager(vp_chart)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_storage_daily
    }

    private fun loadData() {
        // The emitted value is ignored: the map fills all eight counts as a side effect on
        // whatever thread the RxJavaEt transformer picks, and the subscriber then refreshes the
        // views.
        Observable.just(1)
                .map {
                    val now = System.currentTimeMillis()
                    // Each range bound from DateUtils is divided by 1000 before it reaches
                    // AppModule.
                    val dayStart = DateUtils.startOfDay(now) / 1000
                    val dayEnd = DateUtils.endOfDay(now) / 1000
                    installUninstallCounts[0] = appModule.countInstalledInRange(dayStart, dayEnd)
                    installUninstallCounts[1] = appModule.countStoredInstalls(dayStart, dayEnd)
                    val weekStart = DateUtils.startOfWeek(now) / 1000
                    val weekEnd = DateUtils.endOfWeek(now) / 1000
                    installUninstallCounts[2] = appModule.countInstalledInRange(weekStart, weekEnd)
                    installUninstallCounts[3] = appModule.countStoredInstalls(weekStart, weekEnd)
                    val monthStart = DateUtils.startOfMonth(now) / 1000
                    val monthEnd = DateUtils.endOfMonth(now) / 1000
                    installUninstallCounts[4] = appModule.countInstalledInRange(monthStart, monthEnd)
                    installUninstallCounts[5] = appModule.countStoredInstalls(monthStart, monthEnd)
                    val yearStart = DateUtils.getYearStart(now) / 1000
                    val yearEnd = DateUtils.getYearEnd(now) / 1000
                    installUninstallCounts[6] = appModule.countInstalledInRange(yearStart, yearEnd)
                    installUninstallCounts[7] = appModule.countStoredInstalls(yearStart, yearEnd)
                }
                .compose(RxJavaEt.getIo2MainObsT())
                .compose(bindToLifecycle())
                .subscribe({
                    updateCounts()
                }, {
                    // On failure, the array keeps any slots written before the error, and the
                    // views are not updated.
                    Log.e(getPageTag(), "getInstallData Err" + it.message)
                })
    }

    private fun setupTypefaces() {
        val tfCond = Typeface.createFromAsset(assets, "dinot-cond.ttf")
        val tfBold = Typeface.createFromAsset(assets, "DINOT-Bold.ttf")
        tv_used_space.typeface = tfBold
        tv_install_count.typeface = tfBold
        tv_uninstall_count.typeface = tfBold
    }

    private fun updateCounts() {
        // Safe calls skip the update if the synthetic view lookup gives null.
        tv_install_count?.text = installUninstallCounts[selectedTypeIndex * 2].toString()
        tv_uninstall_count?.text = installUninstallCounts[selectedTypeIndex * 2 + 1].toString()
    }
}
