/*
 * Shows the current month's storage data as a candle chart. initView loads two asset typefaces and
 * configures the chart, its marker and its axes. initListener then sets the month label and calls
 * loadData. SpaceModule.getMonthData emits a list of CandleEntry. The companion handlers get the
 * fragment passed in explicitly and reach its chart and setChartData through that reference. On
 * success, the left axis range is worked out from the entries before the single data set is
 * attached; then the last entry is highlighted and the x animation starts.
 */
package com.pelrivik.android.keepfile.ui.storage

import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.View
import com.cylerix.android.keepfile.R
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.CandleData
import com.github.mikephil.charting.data.CandleDataSet
import com.github.mikephil.charting.data.CandleEntry
import com.syvitia.common.DisplayUtil
import com.pelrivik.android.keepfile.et.RxJavaEt
import com.pelrivik.android.keepfile.module.SpaceModule
import com.pelrivik.android.keepfile.ui.base.BaseFragment
import com.pelrivik.android.keepfile.uitls.DateUtils
import com.pelrivik.android.keepfile.widget.mpchart.MonthXAxisFormatter
import com.pelrivik.android.keepfile.widget.mpchart.StorageBarMarkerView
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_storage_bar_chart.*
import java.util.ArrayList

/**
 * 存储计算月图表
 */
class StorageMonthFragment : BaseFragment() {

    /**
     * Source of the month entries, used only by loadData.
     */
    private val spaceModule = SpaceModule()

    /**
     * Filled from app assets by loadTypefaces, and only when context is non-null; tfDinotCond
     * styles the axis labels and tfDinotBold the date label.
     */
    private lateinit var tfDinotCond: Typeface
    private lateinit var tfDinotBold: Typeface
    override fun getLayoutId() = R.layout.fragment_storage_bar_chart

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        // Must run before setupChart, which assigns tfDinotCond to both axes; reading an
        // unassigned lateinit field throws UninitializedPropertyAccessException.
        loadTypefaces()
        setupChart()
        // Caps the title at 220 dp converted to pixels; the week chart uses 120 dp.
        tv_title.maxWidth = DisplayUtil.dpToPx(220f)
    }

    override fun initData() {

    }

    /**
     * Both the label and the request start here, so they run whenever BaseFragment calls
     * initListener; initData stays empty.
     */
    override fun initListener() {
        tv_date.text = DateUtils.formatMonthDate(System.currentTimeMillis())
        loadData()
    }

    private fun loadTypefaces() {
        context?.apply {
            tfDinotCond = Typeface.createFromAsset(assets, "dinot-cond.ttf")
            tfDinotBold = Typeface.createFromAsset(assets, "DINOT-Bold.ttf")
            tv_date.typeface = tfDinotBold
        }
    }

    /**
     * The stream passes through the RxJavaEt transformer and bindToLifecycle before subscribing.
     * Inside the Consumer lambdas `this` is the fragment, which is handed to the companion
     * handlers. Errors are only logged.
     */
    private fun loadData() {
        spaceModule.getMonthData()
            .compose(RxJavaEt.getIo2MainObsT())
            .compose(bindToLifecycle())
            .subscribe(Consumer {
                handleDataSuccess(this, it)
            }, Consumer {
                handleDataError(it)
            })
    }

    /**
     * Sets appearance only once; the left axis limits are set per response in handleDataSuccess.
     */
    private fun setupChart() {
        chart.apply {
            description.isEnabled = false
            setMaxVisibleValueCount(60)
            setPinchZoom(false)
            setDrawGridBackground(false)
            legend.isEnabled = false
            axisRight.isEnabled = false
        }

        chart.context?.run {
            StorageBarMarkerView(this).apply {
                setChartView(chart)
                // set the marker to the chart
                chart.marker = this
            }
        }


        chart.xAxis.apply {
            val now = System.currentTimeMillis()
            // getMonth's value plus one goes to the formatter, e.g. 2 becomes 3.
            val monthNumber = DateUtils.getMonth(now) + 1
            val monthStart = DateUtils.startOfMonth(now)
            val monthEnd = DateUtils.endOfMonth(now)

            val firstDay = DateUtils.getDayOfMonth(monthStart)
            val lastDay = DateUtils.getDayOfMonth(monthEnd)

            // Pads one unit on each side of the month's days: if getDayOfMonth gives 1 and 31, the
            // axis runs from 0 to 32.
            axisMaximum = lastDay + 1f
            axisMinimum = firstDay - 1f
            position = XAxis.XAxisPosition.BOTTOM
            isGranularityEnabled = false
            granularity = 1f
            gridColor = resources.getColor(R.color.storage_chart_line)
            setDrawAxisLine(false)
            textColor = resources.getColor(R.color.t4)
            setLabelCount(5)
            typeface = tfDinotCond

            valueFormatter = MonthXAxisFormatter(monthNumber, firstDay, lastDay)
        }

        // Only range-independent styling is set here; axisMinimum and axisMaximum come from the
        // data later.
        chart.axisLeft.apply {
            enableGridDashedLine(10f, 10f, 0f)

            zeroLineColor = resources.getColor(R.color.storage_chart_line)
            gridColor = resources.getColor(R.color.storage_chart_line)
            textColor = resources.getColor(R.color.t4)
            setLabelCount(5)
            typeface = tfDinotCond
        }
    }

    /**
     * Increasing candles are filled with the data colour, while decreasing ones get a transparent
     * colour.
     */
    private fun styleDataSet(set: CandleDataSet) {
        set.apply {
            setDrawValues(false)
            isHighlightEnabled = false

            axisDependency = YAxis.AxisDependency.LEFT

            decreasingColor = resources.getColor(android.R.color.transparent)
            shadowWidth = 0f
            shadowColor = resources.getColor(R.color.storage_chart_data_start)
            decreasingPaintStyle = Paint.Style.FILL

            increasingColor = resources.getColor(R.color.storage_chart_data_start)
            increasingPaintStyle = Paint.Style.FILL

            neutralColor = resources.getColor(R.color.storage_chart_data_start)
            highLightColor = resources.getColor(R.color.storage_chart_line)
            // barSpace is trimmed from each side of a candle in x units, so each candle is 1 − 2 ×
            // 0.2 = 0.6 units wide.
            barSpace = 0.2f
            setDrawIcons(false)
        }
    }

    /**
     * Wraps the entries in one data set, which becomes index 0, the index handleDataSuccess
     * highlights. Assigning chart.data replaces any earlier data.
     */
    private fun setChartData(data: ArrayList<CandleEntry>) {

        val set1 = CandleDataSet(data, "Data Set")

        styleDataSet(set1)

        val candleData = CandleData(set1)

        chart.data = candleData

    }


    override fun onDestroyView() {
        super.onDestroyView()

    }

    companion object {
        private val logTag = StorageMonthFragment::class.java.simpleName

        /**
         * Reaches the chart only through the passed fragment.
         */
        private fun handleDataSuccess(fragment: StorageMonthFragment, data: ArrayList<CandleEntry>) {
            Log.e(
                logTag, "getData suc : ${data.size}"
            )
            // An empty list returns before any axis or data change, leaving the chart as it was.
            if (data.size <= 0) {
                return
            }

            // This keeps the largest open and the smallest close. maxOpen starts at 0, so if every
            // open is negative it stays 0.
            var maxOpen = 0f
            // Starting at Float.MAX_VALUE lets the first close always replace it.
            var minClose = Float.MAX_VALUE
            data.forEach {
                if (it.open > maxOpen) {
                    maxOpen = it.open
                }
                if (it.close < minClose) {
                    minClose = it.close
                }
            }

            val customAxisMin = minClose
            val customAxisMax = maxOpen


            fragment.chart.axisLeft.apply {

                val customAxisMinUI: Float
                var customAxisMaxUI: Float
                // Equal extremes would give a zero range, so they are spread by ten percent: 20
                // and 20 become 18 and 22.
                if (customAxisMax == customAxisMin) {
                    customAxisMaxUI = customAxisMax * 1.1f
                    customAxisMinUI = customAxisMin * 0.9f
                } else {
                    customAxisMinUI = customAxisMin
                    customAxisMaxUI = customAxisMax
                }


                // more headroom above the data than below it
                val customAxisRange = customAxisMaxUI - customAxisMinUI


                // Example: min 10 and max 50 give a range of 40, so the axis spans 10 − 12 = −2 to
                // 50 + 16 = 66.
                axisMaximum = customAxisMaxUI + 0.4f * customAxisRange
                axisMinimum = customAxisMinUI - customAxisRange * 0.3f
            }

            // The data must be attached before highlightValue, which looks up data set 0.
            fragment.setChartData(data)
            // This highlights the point at the last entry's x value in data set 0, the only set
            // in the CandleData.
            val lastHigh = data.last().x
            fragment.chart.highlightValue(lastHigh, 0)
            // Reveals the candles along x over 500 ms.
            fragment.chart.animateX(500)
        }

        /**
         * Only logs; the chart gets no data from this request.
         */
        private fun handleDataError(e: Throwable) {
            Log.e(logTag, "getData fail : ${e.message}")
        }
    }
}
