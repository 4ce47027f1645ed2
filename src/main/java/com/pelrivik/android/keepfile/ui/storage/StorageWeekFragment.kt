/*
 * Shows the current week's storage data as a candle chart on a fixed x range. initView loads the
 * asset typefaces and then configures the chart, its marker and its axes. initListener writes the
 * week's date span and then calls loadData. SpaceModule.getWeekData emits a list of CandleEntry.
 * The companion handlers get the fragment as an argument: they fit the left axis to the entries,
 * attach them as one data set, highlight the last entry and animate.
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
import com.pelrivik.android.keepfile.widget.mpchart.StorageBarMarkerView
import com.pelrivik.android.keepfile.widget.mpchart.WeekXAxisFormatter
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_storage_bar_chart.*
import java.util.ArrayList

class StorageWeekFragment : BaseFragment() {

    /**
     * Provides the week entries; loadData is its only user.
     */
    private val spaceModule = SpaceModule()

    /**
     * Set by loadTypefaces only when context is available; setupChart later reads tfDinotCond for
     * the axis labels.
     */
    private lateinit var tfDinotCond: Typeface
    private lateinit var tfDinotBold: Typeface
    override fun getLayoutId() = R.layout.fragment_storage_bar_chart

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        // Has to come before setupChart, because an unassigned lateinit typeface throws when the
        // axes read it.
        loadTypefaces()
        setupChart()
        // The title is capped at 120 dp in pixels, narrower than the month chart's 220 dp.
        tv_title.maxWidth = DisplayUtil.dpToPx(120f)
    }

    override fun initData() {

    }

    override fun initListener() {
        val now = System.currentTimeMillis()
        val startDate = DateUtils.startOfWeek(now)
        val endDate = DateUtils.endOfWeek(now)
        // The date label reads "start-end" for the current week, with both ends passed through
        // DateUtils.formatDayDate.
        val date = "${DateUtils.formatDayDate(startDate)}-${DateUtils.formatDayDate(endDate)}"
        tv_date.text = date
        // The request starts only after the label is set, whenever BaseFragment invokes
        // initListener.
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
     * Subscribes through the RxJavaEt transformer and bindToLifecycle. `this` in the lambdas is
     * the fragment, passed on to the static handlers.
     */
    private fun loadData() {
        spaceModule.getWeekData()
            .compose(RxJavaEt.getIo2MainObsT())
            .compose(bindToLifecycle())
            .subscribe(Consumer {
                handleDataSuccess(this, it)
            }, Consumer {
                handleDataError(it)
            })
    }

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
            // A fixed range from 0 to 8 with seven labels, leaving one unit beyond positions 1 to
            // 7.
            axisMinimum = 0f
            axisMaximum = 8f
            position = XAxis.XAxisPosition.BOTTOM
            isGranularityEnabled = false
            granularity = 1f
            gridColor = resources.getColor(R.color.storage_chart_line)
            setDrawAxisLine(false)
            textColor = resources.getColor(R.color.t4)
            setLabelCount(7)
            // Unlike the month chart, the formatter takes no date arguments.
            valueFormatter = WeekXAxisFormatter()
            typeface = tfDinotCond
        }

        // Limits are left unset here; handleDataSuccess sets them from each response.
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
     * Decreasing candles use a transparent colour; increasing and neutral ones share the data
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
            // Each candle is 1 − 2 × 0.42 = 0.16 x units wide, much thinner than the month chart's
            // 0.6.
            barSpace = 0.42f
            setDrawIcons(false)
        }
    }

    /**
     * A single data set at index 0 replaces whatever the chart held before.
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
        private val logTag = StorageWeekFragment::class.java.simpleName

        /**
         * Works only through the fragment argument, since the companion has no instance of its
         * own.
         */
        private fun handleDataSuccess(
            fragment: StorageWeekFragment,
            data: ArrayList<CandleEntry>
        ) {
            Log.e(logTag, "getData suc : ${data.size}")
            // Returns early on an empty list, so neither the axis limits nor the data change.
            if (data.size <= 0) {
                return
            }

            // This tracks the largest open and the smallest close. Because maxOpen starts at 0, it
            // stays 0 when every open is negative.
            var maxOpen = 0f
            // Float.MAX_VALUE makes sure the first close becomes the minimum.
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
                // When both extremes match, the range would be zero, so they are widened: 50 and
                // 50 become 45 and 55.
                if (customAxisMax == customAxisMin) {
                    customAxisMaxUI = customAxisMax * 1.1f
                    customAxisMinUI = customAxisMin * 0.9f
                }else{
                    customAxisMinUI = customAxisMin
                    customAxisMaxUI = customAxisMax
                }


                // more headroom above the data than below it
                val customAxisRange = customAxisMaxUI - customAxisMinUI


                // With min 45 and max 55 the range is 10, so the axis runs from 42 to 59.
                axisMaximum = customAxisMaxUI + 0.4f * customAxisRange
                axisMinimum = customAxisMinUI - customAxisRange * 0.3f
            }

            // Set before highlighting, because highlightValue refers to data set 0.
            fragment.setChartData(data)
            // This highlights at the last entry's x value in data set 0, the only set added by
            // setChartData.
            val lastHigh = data.last().x
            fragment.chart.highlightValue(lastHigh, 0)
            // Animates along x for 500 ms.
            fragment.chart.animateX(500)
        }

        /**
         * Logs the message only; nothing on the chart changes.
         */
        private fun handleDataError(e: Throwable) {
            Log.e(logTag, "getData fail : ${e.message}")
        }
    }
}
