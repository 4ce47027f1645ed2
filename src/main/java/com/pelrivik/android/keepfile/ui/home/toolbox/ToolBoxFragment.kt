/*
 * Hosts the home toolbox screen: a storage-usage line chart and a set of tool entries whose taps
 * lead, often through a permission step, to other activities. Every tap passes through onClick,
 * which stores lastClickId and then calls handleClick. Permission callbacks (onGranted, onFailed)
 * and onResume replay handleClick or resumePendingAction with that stored id, so an action
 * interrupted by a permission request can continue afterwards. Chart data comes from SpaceModule
 * on an IO thread and is drawn on the main thread. Presenter callbacks post integer level codes
 * and ToHomeEvent objects on RxBus.
 */
package com.pelrivik.android.keepfile.ui.home.toolbox

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.cylerix.android.keepclean.command.ToCleanEvent
import com.cylerix.android.keepclean.command.ToHomeEvent
import com.cylerix.android.keepclean.command.ToTrashCleanEvent
import com.cylerix.android.keepclean.data.CleanedRam
import com.cylerix.android.keepclean.data.VipSuscribeEvent
import com.cylerix.android.keepclean.security.SecurityActivity
import com.cylerix.android.keepclean.special.clean.AppSpecialCleanNewActivity
import com.cylerix.android.keepclean.statistics.event.PropertyEvent
import com.cylerix.android.keepclean.ui.accelerate.AccelerateActivity
import com.cylerix.android.keepclean.ui.base.BaseFragment
import com.cylerix.android.keepclean.ui.cpu.CpuActivity
import com.cylerix.android.keepclean.ui.dialog.PermissonSingleDialog
import com.cylerix.android.keepclean.ui.home.MainContract
import com.cylerix.android.keepclean.ui.home.MainPresenter
import com.cylerix.android.keepclean.util.CleanUnitUtil
import com.cylerix.android.keepclean.util.CleanUtils
import com.cylerix.android.keepclean.util.IntentUtil
import com.cylerix.android.keepclean.util.LogUtil
import com.cylerix.android.keepclean.util.getAppUsePermissionText
import com.cylerix.android.keepclean.util.getMissingUsagePermissions
import com.cylerix.android.keepclean.util.getMissingUsagePermissionsAlt
import com.cylerix.android.keepclean.util.isBackgroundPopPermissionGranted
import com.cylerix.android.keepclean.weather.WeatherDetailActivity
import com.cylerix.android.keepclean.widget.FloatWindow
import com.cylerix.android.keepfile.R
import com.blankj.utilcode.util.PermissionUtils
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.utils.Utils
import com.syvitia.libs.statistics.IGGAgent
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.RxBus
import com.pelrivik.android.base.utils.CommonUtil
import com.pelrivik.android.base.utils.PermissionsHelper
import com.pelrivik.android.base.utils.SPHelper
import com.pelrivik.android.base.utils.model.StorageSize
import com.pelrivik.android.keepfile.et.RxJavaEt
import com.pelrivik.android.keepfile.module.SpaceModule
import com.pelrivik.android.keepfile.ui.home.home.HomeFragment
import com.pelrivik.android.keepfile.ui.storage.StorageDailyActivity
import com.pelrivik.android.keepfile.uitls.DateUtils
import com.pelrivik.android.keepfile.uitls.EventBusUtils
import com.pelrivik.android.keepfile.widget.InterceptNestedScrollView
import com.pelrivik.android.keepfile.widget.StoragePromptPop
import com.pelrivik.android.keepfile.widget.mpchart.DayHourXAxisFormatter
import com.pelrivik.android.keepfile.widget.mpchart.MonthXAxisFormatter
import com.pelrivik.android.keepfile.widget.mpchart.StorageLineMarkerView

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Serves as the MainContract view for MainPresenter, as the click listener for the tool entries,
 * and as the PermissionUtils callback, so storage requests the presenter makes with this fragment
 * report back through onGranted and onFailed here.
 */
class ToolBoxFragment : BaseFragment(), MainContract.View, View.OnClickListener,
    PermissionUtils.SimpleCallback {

    private val TAG = ToolBoxFragment::class.java.name

    /**
     * Optional gate set by setOperateCallBack. When present, the chart, clean-waste, large-file
     * and security entries ask it first and only proceed from its onGranted. When null,
     * handleClick opens the target directly.
     */
    private var operateCallBack : OperateCallBack? = null
    /**
     * Neutral level code 0, posted when neither the high nor the low level applies.
     */
    private var defaultEventType = 0
    /**
     * Id of the last tapped entry, replayed by handleClick after a permission grant or failure and
     * by resumePendingAction after a trip to settings. It is 0 when onClick gets a null view.
     */
    private var lastClickId = 0
    /**
     * Set to true by the first markLoaded call and never cleared here.
     */
    private var loadedOnce = false
    private var ready = false
    /**
     * Level codes posted as bare Int values on RxBus: 1 for high and 2 for low, next to
     * defaultEventType 0.
     */
    private val eventHigh = 1
    private val eventLow = 2
    private var permissionDialog: PermissonSingleDialog? = null
    /**
     * Runs the once-a-second check for the usage permission after the user is sent to
     * accessibility settings. Null means no check is running, and startPermissionTimer relies on
     * that to avoid starting a second timer.
     */
    private var permissionTimer: Timer? = null
    /**
     * Holds the RxBus subscriptions made in initListener and is cleared in onDestroyView, so they
     * do not outlive the view.
     */
    private val busDisposables = CompositeDisposable()
    private var presenter: MainContract.Presenter? = null
    /**
     * True while the user has been sent to accessibility settings. onResume reads it to decide
     * whether to continue the pending action, then resets it.
     */
    private var toSetting = false

    private val spaceModule = SpaceModule()
    /**
     * Set by loadStorageChart. True draws hourly points for the install day on a 0..23 x axis;
     * false draws daily points across the current month.
     */
    private var todayMode = true


    private lateinit var tfDinotCond: Typeface
    private lateinit var tfDinotBold: Typeface
    /**
     * Created in initView; the view_prompt branch of handleClick needs it to exist.
     */
    private lateinit var promptPop: StoragePromptPop

    /**
     * Makes startTrashScan receive true on the first onResume only.
     */
    private var firstResume = true

    /**
     * Asks SpaceModule whether the app was installed today, then loads today's hourly entries or
     * the daily entries. It switches threads with the IO-to-main transformer and binds to the
     * lifecycle, so a result that arrives after teardown is dropped.
     */
    private fun loadStorageChart() {
        spaceModule.isTodayInstall()
            .flatMap { isToday ->
                todayMode = isToday
                if (isToday) spaceModule.getTodayData() else spaceModule.dailyEntries
            }
            .compose(RxJavaEt.getIo2MainObsT())
            .compose(bindToLifecycle())
            .subscribe({ list ->
                Log.e(TAG, "getData suc : ${list.size}")
                // An empty list leaves the chart as initChart or the previous load left it.
                if (list.size <= 0){
                    return@subscribe
                }

                val chart = requireView().findViewById<LineChart>(R.id.chart)
                val xAxis = chart.getXAxis()
                if (todayMode) {
                    requireView().findViewById<TextView>(R.id.tv_date).setText(DateUtils.formatDayDate(System.currentTimeMillis()))
                    xAxis.setAxisMaximum(23f)
                    xAxis.setAxisMinimum(0f)
                    xAxis.setValueFormatter(DayHourXAxisFormatter())
                } else {
                    requireView().findViewById<TextView>(R.id.tv_date).setText(DateUtils.formatMonthDate(System.currentTimeMillis()))
                    val now = System.currentTimeMillis()
                    val monthNumber = DateUtils.getMonth(now) + 1
                    val start = DateUtils.startOfMonth(now)
                    val end = DateUtils.endOfMonth(now)
                    val s = DateUtils.getDayOfMonth(start)
                    val e = DateUtils.getDayOfMonth(end)
                    // The month axis is padded by one day on each side. If start falls on day 1
                    // and end on day 30, x runs from 0 to 31, so the first and last points are not
                    // drawn on the edges.
                    xAxis.setAxisMaximum(e + 1f)
                    xAxis.setAxisMinimum(s - 1f)
                    xAxis.setValueFormatter(MonthXAxisFormatter(monthNumber, s, e))
                }

                // 动态纵轴
                var max = 0f
                // The scan finds the smallest and largest y. max starts at 0 rather than at the
                // first value.
                var min = Float.MAX_VALUE
                for (e in list) { if (e.y > max) max = e.y; if (e.y < min) min = e.y }
                val left = chart.getAxisLeft()
                // When every point has the same value the range would be zero, so both ends are
                // spread by ten percent; every y = 50 gives max 55 and min 45. If every y is 0,
                // both stay 0.
                if (max == min) { max *= 1.1f; min *= 0.9f }
                val range = max - min
                // Headroom is 40% of the range above and 30% below. With min 45 and max 55 (range
                // 10), the axis spans 42 to 59, leaving room for the marker.
                left.setAxisMaximum(max + range * 0.4f)
                left.setAxisMinimum(min - range * 0.3f)

                // Fills or replaces the single data set after the axes are set, so the new bounds
                // apply to the new points.
                updateChartData(list)
                val last = list.last().x      // 用真实 x
                // highlightValue takes an x value and data set index 0, so the marker sits on the
                // newest point in either mode.
                chart.highlightValue(last, 0)
                chart.animateX(500)
            }, { e ->
                Log.e(TAG, "getData fail : ${e.message}")
            })
    }

    /**
     * Sets the fixed chart look once. There is no description, legend or right axis. Touch, drag
     * and pinch zoom are on, and a marker view shows highlighted points. The default hourly 0..23
     * x axis is replaced by loadStorageChart when it draws month data.
     */
    private fun initChart() {
        val chart = requireView().findViewById<LineChart>(R.id.chart)
        val des = chart.getDescription()
        des.setEnabled(false)
        chart.setTouchEnabled(true)
        chart.setDrawGridBackground(false)
        chart.setDragEnabled(true)
        chart.setScaleEnabled(true)
        val lineMarkerView = StorageLineMarkerView(requireActivity())
        lineMarkerView.setChartView(chart)
        chart.setMarker(lineMarkerView)
        chart.setPinchZoom(true)

        val legend = chart.getLegend()
        legend.setEnabled(false)

        val rightAxis = chart.getAxisRight()
        rightAxis.setEnabled(false)

        val xAxis = chart.getXAxis()
        xAxis.setAxisMaximum(23f)
        xAxis.setAxisMinimum(0f)
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        xAxis.setDrawGridLines(false)
        xAxis.setGranularity(1f)
        xAxis.setGridColor(resources.getColor(R.color.storage_chart_line))
        xAxis.setDrawAxisLine(false)
        xAxis.setTextColor(resources.getColor(R.color.t4))
        xAxis.setLabelCount(5)
        // tfDinotCond is lateinit, so initTypefaces must already have run; initView calls it
        // first.
        xAxis.setTypeface(tfDinotCond)
        xAxis.setValueFormatter(DayHourXAxisFormatter())

        val leftAxis = chart.getAxisLeft()
        // The left axis tops out at the total in GB only when the total is known.
        val storageSize = SpaceModule.getTotalSpace()

        if (storageSize != null) {
            leftAxis.setAxisMaximum(SpaceModule.toGb(storageSize))
        }

        // loadStorageChart overwrites both left-axis limits on every non-empty load, so the GB top
        // and zero floor hold only until data arrives.
        leftAxis.setAxisMinimum(0f)
        // Dashes are 10 pixels drawn and 10 skipped, with no phase offset.
        leftAxis.enableGridDashedLine(10f, 10f, 0f)
        leftAxis.setAxisLineColor(resources.getColor(R.color.storage_chart_line))
        leftAxis.setGridColor(resources.getColor(R.color.storage_chart_line))
        leftAxis.setTextColor(resources.getColor(R.color.t4))
        leftAxis.setLabelCount(5)
        leftAxis.setTypeface(tfDinotCond)

    }


    /**
     * Loads the two asset fonts. It must run before initChart, which reads tfDinotCond for both
     * axes.
     */
    private fun initTypefaces() {
        tfDinotCond = Typeface.createFromAsset(requireActivity().assets, "dinot-cond.ttf")
        tfDinotBold = Typeface.createFromAsset(requireActivity().assets, "DINOT-Bold.ttf")
        val tvDate = requireView().findViewById<TextView>(R.id.tv_date)
        tvDate.setTypeface(tfDinotBold)
    }

    /**
     * Called from onResume after settings, once the usage permission is granted. Only the
     * app-manage and RAM-accelerate entries are replayed; any other lastClickId is ignored.
     */
    private fun resumePendingAction() {
        when (lastClickId) {
            R.id.layout_app_manage -> onAppManageClick()
            R.id.layout_ram_accelerate -> onAccelerateClick()
            else -> {}
        }
    }

    /**
     * Opens the large-file screen when the presenter reports storage permission. Otherwise it asks
     * the presenter to request it with this fragment as callback, and onGranted then replays the
     * tap through lastClickId. With no presenter, nothing happens.
     */
    private fun onLargeFileClick() {
        lastClickId = R.id.layout_large_file
        val p = presenter
        if (p != null && p.hasStoragePermission()) {
            IntentUtil.openLargeFileClean(context)
        } else {
            p?.requestStoragePermission(this)
        }
    }

    /**
     * Same permission pattern as onLargeFileClick, leading to the security page.
     */
    private fun onSecurityClick() {
        lastClickId = R.id.layout_security
        val p = presenter
        if (p != null && p.hasStoragePermission()) {
            SecurityActivity.startPage(context, true)
        } else {
            p?.requestStoragePermission(this)
        }
    }

    /**
     * Opens app management only when no usage permission is missing; otherwise the permission
     * dialog starts the settings flow.
     */
    private fun onAppManageClick() {
        lastClickId = R.id.layout_app_manage
        if (getMissingUsagePermissions(context).isEmpty()) {
            IntentUtil.openAppManage(context)
        } else {
            showPermissionDialog()
        }
    }

    private fun onCpuClick() {
        lastClickId = R.id.layout_cpu
        startActivity(Intent(context, CpuActivity::class.java))
    }

    private fun onAccelerateClick() {
        lastClickId = R.id.layout_ram_accelerate
        openActivity(AccelerateActivity::class.java)
    }

    /**
     * Each call builds a new dialog and replaces the stored reference. Confirm dismisses the
     * dialog if it is visible and sends the user to accessibility settings. When background
     * pop-ups are allowed, it also starts the check that later closes the dialog and floating
     * guide.
     */
    private fun showPermissionDialog() {
        permissionDialog = PermissonSingleDialog()
        permissionDialog?.setPermission(getAppUsePermissionText(context))
        permissionDialog?.setMessageResId(R.string.PhoneBoost_AccessibilityPermission_Dialoge1)
        permissionDialog?.showDialog(requireActivity().supportFragmentManager)
        permissionDialog?.confirmClick = {
            val dialog = permissionDialog
            if (dialog != null && dialog.isVisible) {
                dialog.dismissAllowingStateLoss()
            }
            requestAccessibilityPermission()
            if (isBackgroundPopPermissionGranted(context)) {
                startPermissionTimer()
            }
        }
    }

    /**
     * An existing timer makes this a no-op, so repeated confirms never stack checks.
     */
    private fun startPermissionTimer() {
        if (permissionTimer != null) {
            return
        }
        permissionTimer = Timer()
        // Starts at once and repeats every 1000 ms on the Timer's own thread. Only permission
        // checks run there; dialog and window changes are posted through BaseApp.post.
        permissionTimer!!.schedule(object : TimerTask() {
            override fun run() {
                val thisActivity = activity
                // A detached fragment or finishing activity ends this tick without touching the
                // UI.
                if (context == null || thisActivity == null || thisActivity.isFinishing) {
                    return
                }
                val missingUsagePermissions = getMissingUsagePermissionsAlt(context)
                // While the permission is still missing, the tick ends and the next one checks
                // again.
                if (!missingUsagePermissions.isEmpty()) {
                    return
                }
                BaseApp.post {
                    // Checked again inside the posted block because the fragment may detach
                    // between the tick and the main-thread run.
                    if (context == null || activity == null || thisActivity.isFinishing) {
                        return@post
                    }
                    val fragment = permissionDialog
                    if (fragment != null && fragment.isVisible) {
                        fragment.dismissAllowingStateLoss()
                    }
                    FloatWindow.dismiss()
                    // Cancels and clears the timer from inside its own task, so no further ticks
                    // fire and a later startPermissionTimer can start fresh.
                    if (permissionTimer != null) {
                        permissionTimer!!.cancel()
                        permissionTimer = null
                    }
                    if (toSetting) {
                        toSetting = false
                    }
                }
            }
        }, 0, 1000)
    }

    /**
     * Sets toSetting so onResume knows the user went to settings. The floating guide is shown 500
     * ms later over the settings screen.
     */
    private fun requestAccessibilityPermission() {
        PermissionsHelper.openAccessibilitySettings(activity, 0)
        toSetting = true
        BaseApp.postDelayed({ FloatWindow.show(context) }, 500L)
    }

    private fun onStorageDailyClick(){
        startActivity(Intent(activity, StorageDailyActivity::class.java))
    }

    /**
     * Posts the bare Int level code on RxBus.
     */
    private fun postEvent(type: Int) {
        RxBus.getInstance().post(type)
    }

    /**
     * Only the first call has an effect; the flag argument is not read.
     */
    private fun markLoaded(flag: Boolean) {
        if (loadedOnce) {
            return
        }
        loadedOnce = true
    }

    /**
     * Forwards type to presenter.openAppSettings once storage permission is held, or requests it
     * otherwise. Every caller here passes 0.
     */
    private fun onOneKeyCleanClick(type: Int) {
        lastClickId = R.id.onekey_clean_btn
        val p = presenter
        if (p != null && p.hasStoragePermission()) {
            p.openAppSettings(type)
        } else {
            p?.requestStoragePermission(this)
        }
    }

    private fun onCleanWasteClick() {
        AppSpecialCleanNewActivity.start(requireActivity(), "")
    }

    /**
     * Acceleration and clean events both post the neutral level 0.
     */
    override fun onAccelerateEvent() {
        postEvent(defaultEventType)
    }

    override fun onCleanEvent() {
        postEvent(defaultEventType)
    }

    /**
     * ready becomes true on the first call with show true; a later false does not reset it.
     */
    override fun markReady(show: Boolean) {
        if (!ready && show) {
            ready = true
        }
    }


    override fun onUpdateUi() {
        // Empty implementation
    }

    override fun onLoadingStart() {
        // Empty implementation
    }

    override fun onLoadingStateChanged(loading: Boolean) {
        // Empty implementation
    }

    /**
     * Runs each time the tab is shown. The isRegistered guard keeps EventBus registration to once,
     * since EventBus throws on a second register. It then tells the presenter, reports the
     * autostart flag and reloads the chart.
     */
    override fun onShowChanged() {
        // 注册EventBus
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        presenter?.onViewShown()
        // 上报自启动权限状态
        val isAutoStartAllowed = SPHelper.getInstance().getBoolean("background_auto_start_is_allowed", false)
        // The stored flag defaults to false when it was never written, so a fresh install reports
        // N.
        IGGAgent.getInstance().onEventDefault(PropertyEvent("permission_autostart", 
            if (isAutoStartAllowed) "Y" else "N"))
        loadStorageChart()
    }

    override fun initListener() {
        val view = requireView()
        view.findViewById<View>(R.id.view_prompt).setOnClickListener(this)
        view.findViewById<View>(R.id.layout_clean_waste).setOnClickListener(this)
        view.findViewById<View>(R.id.layout_ram_accelerate).setOnClickListener(this)
        view.findViewById<View>(R.id.layout_cpu).setOnClickListener(this)
        view.findViewById<View>(R.id.layout_security).setOnClickListener(this)
        view.findViewById<View>(R.id.layout_weather).setOnClickListener(this)
        view.findViewById<View>(R.id.cl_chart).setOnClickListener(this)
        view.findViewById<View>(R.id.v_chart).setOnClickListener(this)
        view.findViewById<View>(R.id.tv_view_details).setOnClickListener(this)

        // ToTrashCleanEvent and ToCleanEvent.TO_CLEAN both lead to onOneKeyCleanClick(0), and
        // TO_ACCELERATE opens acceleration. Other values are ignored.
        busDisposables.add(RxBus.getInstance().observe(ToTrashCleanEvent::class.java)
            .subscribe(Consumer { onOneKeyCleanClick(0) }))
        busDisposables.add(RxBus.getInstance().observe(ToCleanEvent::class.java)
            .subscribe(Consumer {
                when (it) {
                    ToCleanEvent.TO_CLEAN -> onOneKeyCleanClick(0)
                    ToCleanEvent.TO_ACCELERATE -> onAccelerateClick()
                    else -> {}
                }
            }))

        val nestedScrollView = view.findViewById<InterceptNestedScrollView>(R.id.nsv_body)
        // Lets the chart keep touches that fall inside its window rectangle, so drags and pinches
        // reach it instead of scrolling the page. A chart at (40, 600) measuring 1000 by 500
        // claims x 40..1040 and y 600..1100, with both ends included.
        nestedScrollView?.onActionInterceptListener = (object : InterceptNestedScrollView.OnActionInterceptListener {
            override fun shouldLeaveToChild(x: Float, y: Float): Boolean {
                // 获取图表在窗口中的位置
                val location = IntArray(2)
                val chart = requireView().findViewById<LineChart>(R.id.chart)
                chart.getLocationInWindow(location)
                
                val chartLeft = location[0]
                val chartTop = location[1]
                val chartRight = chartLeft + chart.getMeasuredWidth()
                val chartBottom = chartTop + chart.getMeasuredHeight()
                
                // 判断触摸点是否在图表区域内
                return x.toInt() in chartLeft..chartRight && y.toInt() in chartTop..chartBottom
            }
        })
    }

    /**
     * 设置线条样式
     * 
     * @param dataSet 线型数据集
     */
    private fun styleDataSet(dataSet: LineDataSet) {
        dataSet.setDrawValues(false)
        dataSet.setHighlightEnabled(false)
        dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER)
        dataSet.setDrawFilled(true)
        
        // Fills down to the current left-axis minimum instead of zero, so the fill reaches the
        // bottom of the dynamic axis from loadStorageChart. The minimum is read from the chart
        // each time the fill is drawn.
        dataSet.setFillFormatter { _, _ ->
            val chart = requireView().findViewById<LineChart>(R.id.chart)
            val yAxis = chart.getAxisLeft()
            return@setFillFormatter yAxis.getAxisMinimum()
        }
        
        // Drawable fills are used from API 18 on; older devices get a plain white fill.
        if (Utils.getSDKInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // 填充渐变效果
            dataSet.setFillDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.shape_storage_chart_fill))
        } else {
            dataSet.setFillColor(Color.WHITE)
        }

        dataSet.setColors(*intArrayOf(
            resources.getColor(R.color.storage_chart_data_start),
            resources.getColor(R.color.storage_chart_data_end)))

        dataSet.setLineWidth(2.0f)
        dataSet.setDrawCircleHole(false)
        dataSet.setCircleColor(resources.getColor(R.color.storage_chart_data_start))
        dataSet.setCircleRadius(3.0f)
        dataSet.setDrawHorizontalHighlightIndicator(false)
        dataSet.setHighLightColor(resources.getColor(R.color.storage_chart_line))
        dataSet.setDrawIcons(false)
    }



    /**
     * When the chart already has a data set, it swaps in the new values on set 0. It then notifies
     * the set, the LineData and the chart in that order, so bounds and drawing are recomputed.
     * Otherwise it builds one styled set and attaches a new LineData.
     */
    private fun updateChartData(data: ArrayList<Entry>) {
        val chart = requireView().findViewById<LineChart>(R.id.chart)
        if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
            val set1 = chart.getData().getDataSetByIndex(0) as LineDataSet
            set1.setValues(data)
            set1.notifyDataSetChanged()
            chart.getData().notifyDataChanged()
            chart.notifyDataSetChanged()
        } else {
            val set1 = LineDataSet(data, "DataSet 1")
            styleDataSet(set1)
            val dataSet = ArrayList<ILineDataSet>()
            dataSet.add(set1)
            val lineData = LineData(dataSet)
            chart.setData(lineData)
        }
    }

    /**
     * Quick repeats are dropped by isFastDoubleClick. For clean waste, large file and security,
     * the ?: fallback runs only when operateCallBack is null, because onOperate returns a non-null
     * Boolean. The chart branch makes the same choice with an explicit if.
     */
    private fun handleClick(id : Int) {
        if (CommonUtil.isFastDoubleClick()) {
            return
        }
        when (id){
            R.id.cl_chart, R.id.tv_view_details, R.id.v_chart -> {
                if (operateCallBack != null){
                    operateCallBack!!.onOperate(object : HomeFragment.MainOpenPermissionCallback {
                        override fun onGranted() {
                            onStorageDailyClick()
                        }

                        override fun onDenied() {

                        }
                    })
                } else {
                    onStorageDailyClick()
                }
            }
            // This branch sends pending statistics events instead of opening a screen.
            R.id.fanView -> IGGAgent.getInstance().flushEvents()
            R.id.onekey_clean_btn -> onOneKeyCleanClick(0)
            R.id.layout_app_manage -> {
                onAppManageClick()
            }
            R.id.layout_clean_waste -> {
                operateCallBack?.onOperate(object : HomeFragment.MainOpenPermissionCallback {
                    override fun onGranted() {
                        onCleanWasteClick()
                    }
                    override fun onDenied() {}
                }) ?: onCleanWasteClick()
            }
            R.id.layout_cpu -> {
                onCpuClick()
            }
            R.id.layout_large_file -> {
                operateCallBack?.onOperate(object : HomeFragment.MainOpenPermissionCallback {
                    override fun onGranted() {
                        onLargeFileClick()
                    }
                    override fun onDenied() {}
                }) ?: onLargeFileClick()
            }
            R.id.layout_ram_accelerate -> {
                onAccelerateClick()
            }
            R.id.layout_security -> {
                operateCallBack?.onOperate(object : HomeFragment.MainOpenPermissionCallback {
                    override fun onGranted() {
                        onSecurityClick()
                    }
                    override fun onDenied() {}
                }) ?: onSecurityClick()
            }
            R.id.layout_weather -> {
                WeatherDetailActivity.start(requireActivity())
            }
            // Aligns the popup arrow with the prompt icon's window x before toggling. An icon at x
            // 312 gives an arrow margin of 312.
            R.id.view_prompt -> {
                val locations = IntArray(2)
                requireView().findViewById<AppCompatImageView>(R.id.iv_prompt).getLocationInWindow(locations)
                promptPop.setArrowMargin(locations[0])

                promptPop.toggle(requireView().findViewById(R.id.view_prompt))
            }
        }
    }

    override fun onClick(v: View?) {
        // A null view gives id 0, which matches no branch in handleClick.
        val id = v?.id ?: 0
        lastClickId = id
        handleClick(id)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The presenter is built here, before onResume and the permission callbacks use it.
        presenter = MainPresenter(context, this)
        presenter?.checkPermissions()
        presenter?.resetWhatsappFlags()
    }


    /**
     * Releases the presenter, stops any running permission check and unregisters from EventBus,
     * which stays registered past onDestroyView.
     */
    override fun onDestroy() {
        presenter?.release()
        permissionTimer?.cancel()
        permissionTimer = null
        EventBusUtils.unregister(this)
        super.onDestroy()
    }

    override fun onGranted() {
        // Clearing the request code before replaying keeps the check in onResume from replaying
        // the same tap a second time.
        presenter?.setRequestCode(0)
        presenter?.reportStoragePermission()
        handleClick(lastClickId)
    }

    override fun onDenied() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReleaseRam(cleaned: CleanedRam?) {
        // Any CleanedRam event sets the cleaning threshold to 20, whatever the payload.
        CleanUtils.getInstance().setThreshold(20f)
    }

    /**
     * Hides the floating guide and stops the permission check on every resume. After a settings
     * trip, it continues the pending action only when the usage permission is granted.
     */
    override fun onResume() {
        super.onResume()
        FloatWindow.dismiss()
        FloatWindow.clearGuideView()

        LogUtil.logDebug(TAG, "onResume,toSetting的值为:$toSetting")
        permissionTimer?.cancel()
        permissionTimer = null
        if (toSetting) {
            if (getMissingUsagePermissionsAlt(context).isEmpty()) {
                resumePendingAction()
            }
            toSetting = false
        }

        onUpdateUi()
        presenter?.let { p ->
            if (!p.isRemindEnabled() && p.hasStoragePermission()) {
                p.enableRemind()
            }
            markReady(p.shouldShowAutoStartRemind())

            // When startTrashScan returns false, the view is marked loaded.
            if (!p.startTrashScan(firstResume)) {
                markLoaded(true)
            }
        }
        // From here on, startTrashScan receives false.
        firstResume = false
        // A nonzero request code means a permission request was left open. The last tap is
        // replayed only if storage permission is now held, and the code is reset either way.
        if (presenter?.getRequestCode() != 0) {
            if (presenter?.hasStoragePermission() == true) {
                handleClick(lastClickId)
            }
            presenter?.setRequestCode(0)
        }

        // The refresh flag is consumed by clearing it; nothing else happens here.
        if (SPHelper.getInstance().getBoolean("refresh_home_rom", false)) {
            SPHelper.getInstance().putBoolean("refresh_home_rom", false)

        }

        presenter?.checkAutoStartAfterClean()
    }

    override fun onExit() {
        // Events are flushed before the app exits, so they are sent first.
        IGGAgent.getInstance().flushEvents()
        BaseApp.getInstance().exit()
    }

    override fun onDataReset() {
        markLoaded(false)
    }

    /**
     * Returns this so the call can be chained when the fragment is created.
     */
    fun setOperateCallBack(back: OperateCallBack?): ToolBoxFragment {
        operateCallBack = back
        return this
    }

    override fun onFailed(requestCode: Int, grantPermissions: MutableList<String>) {
        super.onFailed(requestCode, grantPermissions)
        if (presenter != null) {
            if (activity == null || requireActivity().isFinishing) {
                return
            }
            // Only the first permission in the list is checked for location. The last tap is
            // replayed whether or not it was a location permission.
            val permission = grantPermissions[0]
            if (permission == android.Manifest.permission.ACCESS_COARSE_LOCATION || permission == android.Manifest.permission.ACCESS_FINE_LOCATION) {
                presenter?.reportLocationPermission()
            }
            handleClick(lastClickId)
        }
    }

    /**
     * initTypefaces must come before initChart, since the axes read the lateinit typeface.
     */
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        hideTitleBar()
        removeStatusBar()
        setStatusBarBackground(R.color.gradient_blue_start)
        initTypefaces()
        initChart()
        promptPop = StoragePromptPop(requireActivity())
    }

    override fun getLastClickId(): Int {
        return lastClickId
    }

    override fun currentActivity(): Activity? {
        return activity
    }

    override fun onStorageSizeLoaded(size: StorageSize, freeCache: Long, cacheCount: Int) {
        // Picks a level from freeCache. Above 2147483648 posts high, above 1073741824 posts low,
        // and anything else posts 0; for example, 1500000000 posts low.
        if (freeCache > 2147483648L) {
            postEvent(eventHigh)
        } else if (freeCache > 1073741824L) {
            postEvent(eventLow)
        } else {
            postEvent(defaultEventType)
        }

        val totalCapacityStr = CleanUnitUtil.formatStorageSize(size)
        // The unit string is appended to the formatted size before it is sent on RxBus.
        RxBus.getInstance().post(ToHomeEvent(totalCapacityStr + size.unit))
    }

    @SuppressLint("StringFormatInvalid")
    override fun onStorageCountChanged(count: Int) {
        // Counts above 3 post the high level, otherwise the low one: 3 gives low and 4 gives high.
        if (count > 3) {
            postEvent(eventHigh)
        } else {
            postEvent(eventLow)
        }
    }


    /**
     * Implemented by the host. onOperate receives the callback built in handleClick and calls
     * onGranted to let the action continue. Its Boolean result is not read here.
     */
    interface OperateCallBack {
        fun onOperate(callBack: HomeFragment.MainOpenPermissionCallback?) : Boolean
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_tool_box
    }

    override fun onDestroyView() {
        // Only the RxBus subscriptions end with the view; EventBus and the presenter are cleaned
        // up in onDestroy.
        busDisposables.clear()
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVipChange(event: VipSuscribeEvent) {
        // Empty implementation
    }

    override fun onScrollStop() {
        // Empty implementation
    }
}
