/*
 * Shows a year of storage usage as a candle chart. initView loads the fonts before styling the
 * chart, and initListener sets the date label and starts loadData. loadData gets entries from
 * SpaceModule off the main thread, handles them on the main thread and ties the subscription to
 * the fragment lifecycle. onDataLoaded sizes the left axis from the entries, draws them as a
 * styled CandleDataSet, highlights the last entry and animates the x axis.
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
import com.pelrivik.android.keepfile.widget.mpchart.YearXAxisFormatter
import kotlinx.android.synthetic.main.fragment_storage_bar_chart.*

class StorageYearFragment : BaseFragment() {
    companion object {
        private val TAG = StorageYearFragment::class.java.simpleName
    }

    // Both typefaces are assigned in initTypefaces and read by initChart, so initTypefaces must
    // run first or reading them throws.
    private lateinit var tfDinotCond: Typeface
    private lateinit var tfDinotBold: Typeface
    private val spaceModule = SpaceModule()

    private fun loadData() {
        val observable = spaceModule.getYearData()
        observable.compose(RxJavaEt.getIo2MainObsT<ArrayList<CandleEntry>>())
            .compose(bindToLifecycle())
            .subscribe({
                // The fragment passes itself, and onDataLoaded reaches the chart through that
                // reference.
                onDataLoaded(this, it)
            }, {
                // On failure the error is only logged, and the chart keeps whatever data it had
                // before.
                onDataError(it)
            })
    }

    private fun initChart() {
        chart.description.setEnabled(false)

        chart.setMaxVisibleValueCount(60)

        // scaling can now only be done on x- and y-axis separately
        chart.setPinchZoom(false)

        chart.setDrawGridBackground(false)

        chart.legend.setEnabled(false)

        chart.axisRight.setEnabled(false)

        chart.context?.let {
            val mv = StorageBarMarkerView(it)

            // Set the marker to the chart
            mv.setChartView(chart)
            chart.setMarker(mv)
        }

        val xAxis = chart.xAxis
        // The axis runs from -1 to 12, which leaves a spare slot beyond the first and last bars.
        // Granularity 1 with 12 labels puts labels on whole steps, and YearXAxisFormatter turns
        // them into text.
        xAxis.setAxisMaximum(12f)
        xAxis.setAxisMinimum(-1f)
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        xAxis.setDrawGridLines(false)
        xAxis.setGranularity(1f)
        xAxis.setGridColor(resources.getColor(R.color.storage_chart_line))
        xAxis.setDrawAxisLine(false)
        xAxis.setTextColor(resources.getColor(R.color.t4))
        xAxis.setLabelCount(12)
        xAxis.setTypeface(tfDinotCond)
        xAxis.setValueFormatter(YearXAxisFormatter())

        val left = chart.axisLeft
        // Grid lines are dashed with 10px dashes and 10px gaps, starting at phase 0.
        left.enableGridDashedLine(10f, 10f, 0f)
        left.setAxisLineColor(resources.getColor(R.color.storage_chart_line))
        left.setGridColor(resources.getColor(R.color.storage_chart_line))
        left.setTextColor(resources.getColor(R.color.t4))
        left.setLabelCount(5)
        left.setTypeface(tfDinotCond)
    }

    private fun initTypefaces() {
        context?.let {
            tfDinotCond = Typeface.createFromAsset(it.assets, "dinot-cond.ttf")
            tfDinotBold = Typeface.createFromAsset(it.assets, "DINOT-Bold.ttf")

            tv_date.typeface = tfDinotBold
        }
    }

    override fun initView(view: View?, bundle: Bundle?) {
        super.initView(view, bundle)
        initTypefaces()
        initChart()
        tv_title.maxWidth = DisplayUtil.dpToPx(220f)
    }

    override fun initData() {
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_storage_bar_chart
    }

    override fun initListener() {
        // The label is the current year followed by ".01-12".
        tv_date.text = "${DateUtils.getYear(System.currentTimeMillis())}.01-12"
        loadData()
    }

    private fun styleDataSet(set: CandleDataSet) {
        set.setDrawValues(false)
        set.setHighlightEnabled(false)
        set.setAxisDependency(YAxis.AxisDependency.LEFT)
        // Falling candles are transparent, while rising and neutral ones are filled with the data
        // colour. A zero shadow width hides the wicks.
        set.setDecreasingColor(resources.getColor(android.R.color.transparent))
        set.setShadowWidth(0f)
        set.setShadowColor(resources.getColor(R.color.storage_chart_data_start))
        set.setDecreasingPaintStyle(Paint.Style.FILL)
        set.setIncreasingColor(resources.getColor(R.color.storage_chart_data_start))
        set.setIncreasingPaintStyle(Paint.Style.FILL)
        set.setNeutralColor(resources.getColor(R.color.storage_chart_data_start))
        set.setHighLightColor(resources.getColor(R.color.storage_chart_line))
        // This fraction of each slot is left empty between neighbouring candles.
        set.setBarSpace(0.38f)
        set.setDrawIcons(false)
    }

    private fun showChartData(list: ArrayList<CandleEntry>) {
        val set = CandleDataSet(list, "Data Set")
        styleDataSet(set)
        val data = CandleData(set)
        chart.data = data
    }

    private fun onDataLoaded(fragment: StorageYearFragment, list: ArrayList<CandleEntry>) {
        Log.e(TAG, "getData suc : ${list.size}")
        // An empty list returns at once and leaves the chart without data.
        if (list.size <= 0) {
            return
        }
        var minValue = Float.MAX_VALUE
        var maxValue = 0f
        // The maximum comes only from open values and the minimum only from close values. For
        // entries (open 50, close 20) and (open 80, close 40), max is 80 and min is 20.
        for (entry in list) {
            if (entry.open > maxValue) maxValue = entry.open
            if (entry.close < minValue) minValue = entry.close
        }
        val left = fragment.chart.axisLeft
        // widen a flat range so the axis still has a span
        if (maxValue == minValue) {
            // A flat value of 100 becomes a range from 90 to 110.
            maxValue *= 1.1f
            minValue *= 0.9f
        }
        val offset = maxValue - minValue
        // This leaves 40% headroom above and 30% below. With max 80 and min 20 the offset is 60,
        // so the axis runs from 2 to 104.
        left.setAxisMaximum(maxValue + offset * 0.4f)
        left.setAxisMinimum(minValue - offset * 0.3f)
        fragment.showChartData(list)
        val lastDate = list.last().x
        // The entry at the last list position is highlighted in dataset 0, so the marker opens on
        // that entry.
        fragment.chart.highlightValue(lastDate, 0)
        fragment.chart.animateX(500)
    }

    private fun onDataError(e: Throwable) {
        Log.e(TAG, "getData fail : ${e.message}")
    }
}
