/*
 * Draws a line chart of the entries from SpaceModule.getRecentEntries, with the x range fixed at 0
 * to 86399 and a left axis in the units SpaceModule.toGb returns. initView must set the typefaces
 * before setupChart, because setupChart reads them. initData then shows the date, posts the
 * chart's measured size over RxBus after layout, and starts loadData. loadData rescales the left
 * axis around the loaded values and hands the list to setChartData. setChartData builds and styles
 * a data set the first time, and after that only swaps its values.
 */
package com.pelrivik.android.keepfile.ui.storage

import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import com.cylerix.android.keepfile.R
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IFillFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.utils.Utils
import com.pelrivik.android.base.RxBus
import com.pelrivik.android.keepfile.et.RxJavaEt
import com.pelrivik.android.keepfile.event.StorageChartSizeEvent
import com.pelrivik.android.keepfile.module.SpaceModule
import com.pelrivik.android.keepfile.ui.base.BaseFragment
import com.pelrivik.android.keepfile.uitls.DateUtils
import com.pelrivik.android.keepfile.widget.mpchart.DayXAxisFormatter
import com.pelrivik.android.keepfile.widget.mpchart.StorageLineMarkerView
import kotlinx.android.synthetic.main.fragment_storage_day_chart.*

class StorageDayFragment : BaseFragment(), OnChartValueSelectedListener {

    private val spaceModule = SpaceModule()
    // Set in setupTypefaces; setupChart reads them, so calling it first throws because they are
    // lateinit.
    private lateinit var tfDinotCond: Typeface
    private lateinit var tfDinotBold: Typeface

    companion object {
        private val LOG_TAG = StorageDayFragment::class.java.simpleName
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_storage_day_chart
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        setupTypefaces()
        setupChart()
    }

    override fun initData() {
        tv_date?.text = DateUtils.formatDayDate(System.currentTimeMillis())
        // Posting delays the size read until queued layout work has run, so the measured width and
        // height reflect the laid-out chart; the activity uses the event to bound its touch band.
        chart.post {
            chart?.let {
                RxBus.getInstance().post(StorageChartSizeEvent(it.measuredWidth, it.measuredHeight))
            }
        }
        loadData()
    }

    fun onFragmentHidden() {

    }

    fun onFragmentDestroyed() {

    }

    // region Chart
    override fun onValueSelected(e: Entry?, h: Highlight?) {
    }

    private fun setupChart() {
        chart.description.isEnabled = false
        chart.setTouchEnabled(true)
        chart.setDrawGridBackground(false)
        chart.isDragEnabled = true
        chart.setScaleEnabled(true)
        val mv = StorageLineMarkerView(requireContext())
        mv.chartView = chart
        chart.marker = mv
        chart.setPinchZoom(true)
        chart.legend.isEnabled = false
        chart.axisRight.isEnabled = false
        chart.setOnChartValueSelectedListener(this)
        val xAxis = chart.xAxis
        // The x range is fixed here, and loadData does not change it.
        xAxis.axisMaximum = 86399f
        xAxis.axisMinimum = 0f
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(false)
        xAxis.gridColor = resources.getColor(R.color.storage_chart_line)
        xAxis.setDrawAxisLine(false)
        xAxis.textColor = resources.getColor(R.color.t4)
        xAxis.labelCount = 5
        xAxis.typeface = tfDinotCond
        xAxis.valueFormatter = DayXAxisFormatter()
        val leftAxis = chart.axisLeft
        // The left axis starts at total space, and loadData replaces both bounds once data
        // arrives; if getTotalSpace gives null, the axis keeps its automatic maximum.
        SpaceModule.getTotalSpace()?.let {
            leftAxis.axisMaximum = SpaceModule.toGb(it)
        }
        leftAxis.axisMinimum = 0f
        leftAxis.enableGridDashedLine(10f, 10f, 0f)
        leftAxis.axisLineColor = resources.getColor(R.color.storage_chart_line)
        leftAxis.gridColor = resources.getColor(R.color.storage_chart_line)
        leftAxis.textColor = resources.getColor(R.color.t4)
        leftAxis.labelCount = 5
        leftAxis.typeface = tfDinotCond
    }

    private fun setupTypefaces() {
        context?.apply {
            tfDinotCond = Typeface.createFromAsset(assets, "dinot-cond.ttf")
            tfDinotBold = Typeface.createFromAsset(assets, "DINOT-Bold.ttf")
            tv_date.typeface = tfDinotBold
        }
    }

    private fun loadData() {
        spaceModule.getRecentEntries()
                .compose(RxJavaEt.getIo2MainObsT())
                .compose(bindToLifecycle())
                .subscribe({ dataList ->
                    Log.e(LOG_TAG, "getData suc : ${dataList.size}")
                    // An empty list leaves the axes as setupChart set them and adds no data set.
                    if (dataList.size <= 0) return@subscribe
                    var maxY = 0f
                    var minY = Float.MAX_VALUE
                    dataList.forEach {
                        if (it.y > maxY) maxY = it.y
                        if (it.y < minY) minY = it.y
                    }
                    chart.axisLeft.let {
                        // Equal extremes would give a zero range, so they are spread by ten
                        // percent first. Example: values all 50 become 55 and 45, a range of 10,
                        // and an axis from 40.5 to 59.
                        if (maxY == minY) {
                            maxY *= 1.1f
                            minY *= 0.9f
                        }
                        val range = maxY - minY
                        // The padding is 40 percent of the range above and 30 percent below.
                        // Example: min 20 and max 30 give a range of 10, an axis max of 34 and an
                        // axis min of 17.
                        it.axisMaximum = maxY + range * 0.4f
                        it.axisMinimum = minY - range * 0.3f
                    }
                    setChartData(dataList)
                    // Requests a highlight at the last entry's x on data set 0, then animates
                    // along x for 500 ms.
                    chart.highlightValue(dataList.last().x, 0)
                    chart.animateX(500)
                }, {
                    Log.e(LOG_TAG, "getData fail : ${it.message}")
                })
    }

    private fun styleDataSet(dataSet: LineDataSet) {
        dataSet.setDrawValues(false)
        dataSet.setDrawCircles(false)
        dataSet.mode = LineDataSet.Mode.HORIZONTAL_BEZIER
        dataSet.setDrawFilled(true)
        // The fill runs down to the left axis minimum, which loadData puts below the lowest value,
        // so the area under the line reaches the chart floor.
        dataSet.fillFormatter = IFillFormatter { _, _ ->
            return@IFillFormatter chart.axisLeft.axisMinimum
        }
        // Older platforms fall back to a plain white fill colour.
        if (Utils.getSDKInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            context?.let {
                // drawables only supported on api level 18 and above
                val drawable = ContextCompat.getDrawable(it, R.drawable.shape_storage_chart_fill)
                dataSet.fillDrawable = drawable
            }
        } else {
            dataSet.fillColor = Color.WHITE
        }
        dataSet.setColors(resources.getColor(R.color.storage_chart_data_start), resources.getColor(R.color.storage_chart_data_end))
        dataSet.lineWidth = 2f
        dataSet.setDrawCircleHole(false)
        dataSet.setCircleColor(resources.getColor(R.color.storage_chart_data_start))
        dataSet.circleRadius = 3f
        dataSet.setDrawHorizontalHighlightIndicator(false)
        dataSet.color = resources.getColor(R.color.storage_chart_line)
        dataSet.isHighlightEnabled = false
    }

    /**
     * 加载折线图数据
     */
    private fun setChartData(dataList: ArrayList<Entry>) {
        chart.apply {
            // Reusing the existing set keeps the styling from styleDataSet; the data set, then the
            // chart data, then the chart are notified, so each level recalculates from the new
            // values.
            if (data != null && this.data.dataSetCount > 0) {
                (data.getDataSetByIndex(0) as LineDataSet).apply {
                    values = dataList
                    notifyDataSetChanged()
                }
                data.notifyDataChanged()
                notifyDataSetChanged()
            } else {
                // First load only: styleDataSet runs here and nowhere else, so a styling change
                // only shows on a newly built data set.
                val dataSet = LineDataSet(dataList, "DataSet 1")
                styleDataSet(dataSet)
                val dataSets = arrayListOf<ILineDataSet>()
                dataSets.add(dataSet)
                data = LineData(dataSets)
            }
        }
    }
    // endregion


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
