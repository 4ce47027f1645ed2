/*
 * Builds a daily storage-usage report and shows it either as a posted notification or as this
 * on-screen activity. show() waits for the screen-on hook and then gives
 * NotificationPostTool.postNotify two alternatives: a posting lambda that checks permission,
 * tracks, records today's day and calls doPostNotification, and a lambda that starts this
 * activity. Both routes fill their views the same way: drawChartBitmap fills five percentage
 * entries from UseReportHelper's storage data and renders a donut chart offscreen into a bitmap,
 * and the fixed entry order lets callers read indexes 1 to 4 as the four categories. The activity
 * writes to real views and keeps its bitmaps for recycling in onDestroy, while fillNotifyViews
 * writes to RemoteViews and adds its bitmaps to UseReportHelper.bitmaps.
 */
package com.cylerix.android.keepclean.notification.newui

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RemoteViews
import android.widget.TextView

import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.cylerix.android.keepclean.notification.NotificationCompatColor
import com.cylerix.android.keepclean.notification.NotifySplashActivity
import com.cylerix.android.keepclean.notification.receiver.NotificationCleanReceiver
import com.cylerix.android.keepclean.notification.utils.NotificationPostTool
import com.cylerix.android.keepclean.notification.utils.TrackEvent
import com.cylerix.android.keepclean.notification.utils.UseReportHelper
import com.cylerix.android.keepclean.util.CleanUnitUtil
import com.cylerix.android.keepclean.util.isNightMode
import com.cylerix.android.keepfile.R
import com.ralrobex.tools.MRKT
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.renderer.PieChartRenderer
import com.github.mikephil.charting.utils.ColorTemplate
import com.syvitia.common.DisplayUtil
import com.pelrivik.android.base.utils.CommonUtil
import com.pelrivik.android.base.utils.ConvertUtils
import com.pelrivik.android.base.utils.DeviceUtils
import com.pelrivik.android.base.utils.PermissionsHelper
import com.pelrivik.android.base.utils.SPHelper
import com.pelrivik.android.base.utils.TimeUtil
import com.pelrivik.android.keepfile.receiver.ScreenOnReceiver

import java.util.Calendar

/**
 * On-screen form of the daily report; it shares its layout with the expanded notification, and it
 * closes itself on pause.
 */
class NotifyUsageActivity: BasePushActivity() {

    /**
     * Holds the chart bitmap created in initView so that onDestroy can recycle it.
     */
    private val bitmaps = ArrayList<Bitmap>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated before initView, because every findViewById lookup there
        // depends on it.
        inflateContent(R.layout.notify_usage)
        setupWindow()
        initView(savedInstanceState)
    }

    fun initView(savedInstanceState: Bundle?) {
        // Calendar.DATE is the day of the month (1 to 31), so the stored value does not identify
        // the month.
        NotificationPostTool.onActivityShown("DailyReport") {
            SPHelper.getInstance().putInt("FUNCTION_USE_REPORT_TODAY_SHOWED_DATE", Calendar.getInstance().get(Calendar.DATE))
        }
        val manager = NotificationManagerCompat.from(this)
        // Notification id 1101 is the same id that doPostNotification posts under, so the
        // notification is removed when the activity form opens.
        manager.cancel(1101)
        MRKT.setNotifyId(1101)
        // Must start empty: drawChartBitmap appends to it, and the code below reads positions 0 to
        // 4 as its five entries.
        var dataList: ArrayList<PieEntry> = ArrayList()

        // May be null if drawing failed; setImageBitmap(null) then leaves the icon empty while the
        // percentages below still show.
        val bitmap = drawChartBitmap(this, dataList)
        findViewById<ImageView>(R.id.iv_icon).setImageBitmap(bitmap)

        findViewById<TextView>(R.id.tv_content).text = getString(
            R.string.Push_V3_DailyReport_Title_txt12,
                TimeUtil.formatDate(System.currentTimeMillis()))

        // Indexes 1 to 4 skip index 0, the free share. They depend on the entry order set in
        // drawChartBitmap.
        findViewById<TextView>(R.id.tv_num1).text = "${dataList[1].value.toInt()}%"
        findViewById<TextView>(R.id.tv_num2).text = "${dataList[2].value.toInt()}%"
        findViewById<TextView>(R.id.tv_num3).text = "${dataList[3].value.toInt()}%"
        findViewById<TextView>(R.id.tv_num4).text = "${dataList[4].value.toInt()}%"
        findViewById<TextView>(R.id.tv_app).text = "${getString(R.string.DeepScan_More_APP_Special_Clean)}:"

        findViewById<TextView>(R.id.tv_title1).text = getString(R.string.DailyReport_APPS)
        findViewById<TextView>(R.id.tv_title2).text = getString(R.string.DailyReport_Video)
        findViewById<TextView>(R.id.tv_title3).text = getString(R.string.DailyReport_Picture)
        findViewById<TextView>(R.id.tv_title4).text = getString(R.string.DailyReport_Other)

        val appCache = UseReportHelper.appCache
        // Sorted largest first and capped at eight to match the eight icon slots; a null cache or
        // list skips the icon block, so the slots keep their layout state.
        val appList = appCache?.appList?.sortedByDescending { it.size }?.take(8)
        val iconList = listOf(
            findViewById<ImageView>(R.id.icon1),
            findViewById<ImageView>(R.id.icon2),
            findViewById<ImageView>(R.id.icon3),
            findViewById<ImageView>(R.id.icon4),
            findViewById<ImageView>(R.id.icon5),
            findViewById<ImageView>(R.id.icon6),
            findViewById<ImageView>(R.id.icon7),
            findViewById<ImageView>(R.id.icon8)
        )
        // 占用最大的前8个应用图标，多余的位置隐藏
        var i = 0
        if (appList != null) {
            appList.forEach {
                // The labeled run lets return@setIcon skip the remaining fallbacks for one app
                // while i++ (outside the run) still advances the slot. The order is: cached
                // drawable, then the generic icon for the entry named as system cache, then the
                // package manager icon. An exception in the first block leaves that slot as the
                // layout has it.
                run setIcon@{
                    try {
                        var drawable = it.appInfo?.drawable
                        if (drawable != null) {
                            iconList[i].setImageDrawable(drawable)
                            return@setIcon
                        }
                        if (TextUtils.equals(it.appInfo.name, getString(R.string.JunkFiles_SystemCache))) {
                            iconList[i].setImageResource(R.drawable.icon_androidapp)
                            return@setIcon
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return@setIcon
                    }

                    try {
                        // A failed icon lookup is swallowed, so that slot also keeps its layout
                        // default.
                        val icon = it.appInfo.getIcon(packageManager)
                        iconList[i].setImageDrawable(icon)
                    } catch (e: Throwable) {
                    }
                }
                i++
            }
            // Unused slots are made INVISIBLE, not GONE, so they keep their space; for example,
            // five apps fill slots 0 to 4 and hide 5 to 7.
            if (i != 8) {
                for (j in i until 8) {
                    iconList[j].visibility = View.INVISIBLE
                }
            }
        }
        if (bitmap != null) {
            // Only a non-null chart bitmap is tracked; app icons are set as drawables and are not
            // owned here.
            bitmaps.add(bitmap)
        }
        // The "other" entry is the used share minus the three truncated category values, so this
        // sum works out to usedPercent truncated; with 75.6% used the total shown is 75.
        val num = dataList[1].value.toInt() + dataList[2].value.toInt() + dataList[3].value.toInt() + dataList[4].value.toInt()
        findViewById<TextView>(R.id.tv_num).text = num.toString()
        findViewById<TextView>(R.id.tv_content3).text = getString(R.string.DailyReport_Clean_Usepercent, "")
        findViewById<TextView>(R.id.tv_content).text = getString(R.string.Push_V3_DailyReport_Title_txt12,
                TimeUtil.formatDate(System.currentTimeMillis()))
        findViewById<Button>(R.id.tv_clean).setText(R.string.CleanUp)

        findViewById<FrameLayout>(R.id.layout_bottom).setBackgroundResource(R.drawable.bg_c1_16_radius)
        findViewById<LinearLayout>(R.id.layout_bg).setBackgroundResource(R.drawable.bg_noti_16_radius)
        findViewById<ImageView>(R.id.iv_close).setImageResource(R.drawable.ic_closed_push)

        // While postingActivity is set, the close button is hidden and back presses are ignored,
        // so leaving requires the clean button or pausing.
        if (NotificationPostTool.postingActivity) {
            findViewById<FrameLayout>(R.id.fl_close).visibility = View.GONE
        }

        // 防止快速重复点击
        findViewById<FrameLayout>(R.id.fl_close).setOnClickListener {
            if (CommonUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            close()
        }
        // Sends the same extras (type 12, notifyId 1101) as the notification's click intent, so
        // both forms lead to the same place.
        findViewById<Button>(R.id.tv_clean).setOnClickListener {
            if (CommonUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            val intent = Intent(this@NotifyUsageActivity, NotifySplashActivity::class.java)
            intent.putExtra("type", 12)
            intent.putExtra("notifyId", 1101)
            startActivity(intent)
            close()
        }
        hideView(findViewById(R.id.layout_bottom), 300)
    }

    /**
     * Does not call super, so back never finishes the activity directly; it goes through close()
     * or does nothing.
     */
    override fun onBackPressed() {
        if (!NotificationPostTool.postingActivity) {
            close()
        }
    }

    /**
     * Recycling happens after super.onDestroy(); the list is cleared so no recycled bitmap stays
     * referenced.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (bitmaps.isNotEmpty()) {
            bitmaps.forEach {
                it.recycle()
            }
            bitmaps.clear()
        }
    }

    /**
     * Finishing on pause means the report never resumes; showing it again goes back through show()
     * or startNotifyActivity.
     */
    override fun onPause() {
        super.onPause()
        finish()
    }

    companion object {

        /**
         * JvmStatic exposes show as a static method for Java callers.
         */
        @JvmStatic
        fun show(context: Context) {
            ScreenOnReceiver.runOnScreenOn("DailyReport") {

                NotificationPostTool.postNotify(1101, {
                    // Without notification permission a failure is tracked and nothing is posted,
                    // and the shown date is not stored either.
                    if (!PermissionsHelper.isNotificationEnabled(context)) {
                        TrackEvent.trackPushFailNoPermission()
                        return@postNotify
                    }
                    TrackEvent.trackPushShow("DailyReport")
                    // The date is saved before posting, so it is kept even if doPostNotification
                    // later returns false.
                    SPHelper.getInstance().putInt("FUNCTION_USE_REPORT_TODAY_SHOWED_DATE", Calendar.getInstance().get(Calendar.DATE))
                    doPostNotification(context)
                }, {
                    startNotifyActivity(context)
                }, "DailyReport")
            }
        }

        /**
         * Returns true once showNotification has been called, and false after any Throwable in
         * building or posting, which is printed and otherwise swallowed.
         */
        private fun doPostNotification(context: Context): Boolean {
            try {
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                setupChannelAndCancel(context, "global_channel2", "global_channel", 1101, notificationManager)
                // Wraps an empty Intent. It does not collide with clickIntent, which has the same
                // request code, because PendingIntent matching compares the Intent's component,
                // and here the two differ.
                val fullScreenIntent = PendingIntent.getActivity(context, 1101, Intent(),
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

                val receiverIntent = Intent(context, NotificationCleanReceiver::class.java)
                receiverIntent.putExtra("notifyId", 1101)
                // The action and notifyId extra let NotificationCleanReceiver tell which report
                // was dismissed. FLAG_IMMUTABLE is required for PendingIntents from Android 12
                // onward, and FLAG_UPDATE_CURRENT refreshes the extras of a matching existing
                // intent.
                receiverIntent.action = "DailyReport"

                val closeIntent = PendingIntent.getBroadcast(context, 1101, receiverIntent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
                val views = RemoteViews(context.packageName, R.layout.notify_usage)
                val smallViews: RemoteViews?

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    smallViews = RemoteViews(context.packageName, R.layout.notify_usage_small_12)
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !DeviceUtils.isXiaomi()) {
                    smallViews = null
                } else {
                    smallViews = RemoteViews(context.packageName, R.layout.notify_usage_small)
                }
                // The RemoteViews must be fully filled before showNotification receives them.
                fillNotifyViews(context, views, smallViews, 1101, closeIntent)
                showNotification(context, context.getString(R.string.Push_V3_DailyReport_Title_txt12, TimeUtil.formatDate(System.currentTimeMillis())),
                    1101, "DailyReport", closeIntent, fullScreenIntent,
                    views, smallViews, notificationManager)
                return true
            } catch (e: Throwable) {
                e.printStackTrace()
                return false
            }
        }

        /**
         * NEW_TASK is required because the context may not be an Activity; a failed start is
         * swallowed silently.
         */
        private fun startNotifyActivity(context: Context) {
            try {
                val intent = Intent(context, NotifyUsageActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } catch (e: Exception) {
            }
        }

        private fun setupPieChart(mPieChart: PieChart?) {
            // A null chart makes this a no-op. Touch is disabled and the legend and description
            // are hidden, so only the slices and a 65% hole remain; the white hole paint is later
            // made transparent in drawChartBitmap.
            mPieChart?.apply {
                setBackgroundColor(Color.WHITE)
                setTransparentCircleRadius(0f)
                //禁止点击图表
                setTouchEnabled(false)
                setUsePercentValues(true)
                description.isEnabled = false
                setDrawHoleEnabled(true)
                setHoleColor(Color.WHITE)
                legend.isEnabled = false

                holeRadius = 65f
            }
        }

        private fun fillPieChart(mPieChart: PieChart?, dataValues: MutableList<PieEntry>) {
            val dataSet = PieDataSet(dataValues, "")
            dataSet.setSliceSpace(0f)
            dataSet.setSelectionShift(5f)
            //设置饼图各种颜色
            dataSet.setColors(*intArrayOf(
                if (isNightMode()) ColorTemplate.rgb("#3f3f43") else ColorTemplate.rgb("#D6D6E3"),
                //安装包
                ColorTemplate.rgb("#12DCDC"),
                //视频
                ColorTemplate.rgb("#FF7144"),
                //图片
                ColorTemplate.rgb("#618DFF"),
                ColorTemplate.rgb("#D894F8")))
            //最终填充图表，比例显示使用PercentFormatter
            dataSet.valueFormatter = PercentFormatter(mPieChart)
            val data = PieData(dataSet)
            // Slice labels are turned off, so the percent formatter has no visible effect in the
            // rendered bitmap.
            data.setDrawValues(false)
            mPieChart?.data = data
            mPieChart?.invalidate()
        }
        //传入小分类大小和总大小，返回保留两位小数的占比，出错时返回0
        fun calcPercent(subDataSize: Float, sum: Float): Float {
            var result = 0f
            try {
                // The catch turns any exception from the division, for example one caused by a
                // zero total, into a result of 0.
                result = CleanUnitUtil.divide(subDataSize.toDouble(), sum.toDouble(), 2).toFloat()
            } catch (e: Exception) {
            }
            return result
        }

        /**
         * Mirrors initView's view filling, but writes to RemoteViews, which only accept bitmaps,
         * resources and text. Any bitmap it creates is added to UseReportHelper.bitmaps, because
         * no activity field exists here to hold it.
         */
        private fun fillNotifyViews(context: Context, views: RemoteViews, smallViews: RemoteViews?, notifyId: Int, closeIntent: PendingIntent) {
            val intent = Intent(context, NotifySplashActivity::class.java)
            intent.putExtra("type", 12)
            intent.putExtra("notifyId", notifyId)
            // When enabled, the large view's labels get content or title text colors; on the small
            // view only tv_app is recolored.
            if (NotificationCompatColor.isEnabled()) {
                NotificationCompatColor.from(context).setContentTextColor(views, R.id.tv_app)
                NotificationCompatColor.from(context).setContentTextColor(views, R.id.tv_title1)
                NotificationCompatColor.from(context).setContentTextColor(views, R.id.tv_title2)
                NotificationCompatColor.from(context).setContentTextColor(views, R.id.tv_title3)
                NotificationCompatColor.from(context).setContentTextColor(views, R.id.tv_title4)
                NotificationCompatColor.from(context).setContentTextColor(views, R.id.tv_num1)
                NotificationCompatColor.from(context).setContentTextColor(views, R.id.tv_num2)
                NotificationCompatColor.from(context).setContentTextColor(views, R.id.tv_num3)
                NotificationCompatColor.from(context).setContentTextColor(views, R.id.tv_num4)
                NotificationCompatColor.from(context).setContentTextColor(views, R.id.tv_content3)

                NotificationCompatColor.from(context).setTitleTextColor(views, R.id.tv_num)
                NotificationCompatColor.from(context).setTitleTextColor(views, R.id.tv_unit)

                smallViews?.let {
                    NotificationCompatColor.from(context).setTitleTextColor(it, R.id.tv_app)
                }
            }

            val clickIntent = PendingIntent.getActivity(context, notifyId, intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            var dataList: ArrayList<PieEntry> = ArrayList()
            // As in initView, dataList is filled even if the returned bitmap is null, so the index
            // reads below stay valid.
            val bitmap = drawChartBitmap(context, dataList)
            if (bitmap != null) {
                UseReportHelper.bitmaps.add(bitmap)
            }
            views.setImageViewBitmap(R.id.iv_icon, bitmap)

            views.setTextViewText(R.id.tv_num, "${dataList[1].value.toInt() + dataList[2].value.toInt() + dataList[3].value.toInt() + dataList[4].value.toInt()}")
            views.setTextViewText(R.id.tv_content3, context.getString(R.string.DailyReport_Clean_Usepercent, ""))
            views.setTextViewText(R.id.tv_content, context.getString(R.string.Push_V3_DailyReport_Title_txt12,
                    TimeUtil.formatDate(System.currentTimeMillis())))

            // The small view shows a fixed report icon and a title, not the chart.
            smallViews?.setImageViewResource(R.id.iv_icon, R.drawable.icon_report)
            smallViews?.setTextViewText(R.id.tv_content, context.getString(R.string.Push_V3_DailyReport_Title_txt12, TimeUtil.formatDate(System.currentTimeMillis())))
            smallViews?.setTextViewText(R.id.tv_app, context.getString(R.string.DailyReport_APPS_Clean))

            views.setTextViewText(R.id.tv_num1, "${dataList[1].value.toInt()}%")
            views.setTextViewText(R.id.tv_num2, "${dataList[2].value.toInt()}%")
            views.setTextViewText(R.id.tv_num3, "${dataList[3].value.toInt()}%")
            views.setTextViewText(R.id.tv_num4, "${dataList[4].value.toInt()}%")
            views.setTextViewText(R.id.tv_app, "${context.getString(R.string.DeepScan_More_APP_Special_Clean)}:")

            views.setTextViewText(R.id.tv_title1, context.getString(R.string.DailyReport_APPS))
            views.setTextViewText(R.id.tv_title2, context.getString(R.string.DailyReport_Video))
            views.setTextViewText(R.id.tv_title3, context.getString(R.string.DailyReport_Picture))
            views.setTextViewText(R.id.tv_title4, context.getString(R.string.DailyReport_Other))

            val appCache = UseReportHelper.appCache
            val appList = appCache?.appList?.sortedByDescending { it.size }?.take(8)
            val iconList = listOf(
                R.id.icon1,
                R.id.icon2,
                R.id.icon3,
                R.id.icon4,
                R.id.icon5,
                R.id.icon6,
                R.id.icon7,
                R.id.icon8)
            // 占用最大的前8个应用图标，多余的位置隐藏
            var i = 0
            if (appList != null) {
                appList.forEach {
                    run setIcon@{
                        try {
                            val drawable = it.appInfo?.drawable
                            if (drawable != null) {
                                // RemoteViews need a Bitmap, so each drawable is converted. Only
                                // bitmaps converted from non-BitmapDrawable sources are added to
                                // UseReportHelper.bitmaps.
                                val bitmap = ConvertUtils.drawableToBitmap(drawable)
                                if (drawable !is BitmapDrawable) {
                                    UseReportHelper.bitmaps.add(bitmap)
                                }
                                views.setImageViewBitmap(iconList[i], bitmap)
                                return@setIcon
                            }
                            if (TextUtils.equals(it.appInfo.name, context.getString(R.string.JunkFiles_SystemCache))) {
                                views.setImageViewResource(iconList[i], R.drawable.icon_androidapp)
                                return@setIcon
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            return@setIcon
                        }

                        try {
                            val icon = it.appInfo.getIcon(context.packageManager)
                            val bitmap = ConvertUtils.drawableToBitmap(icon)
                            if (icon !is BitmapDrawable) {
                                UseReportHelper.bitmaps.add(bitmap)
                            }
                            views.setImageViewBitmap(iconList[i], bitmap)
                        } catch (e: Throwable) {
                        }
                    }
                    i++
                }
                if (i != 8) {
                    for (j in i until 8) {
                        views.setViewVisibility(iconList[j], View.INVISIBLE)
                    }
                }
            }
            views.setTextViewText(R.id.tv_clean, context.getString(R.string.CleanUp))
            smallViews?.setTextViewText(R.id.tv_clean, context.getString(R.string.CleanUp))
            // Android 13+ hides the small view's icon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                smallViews?.setViewVisibility(R.id.iv_icon, View.GONE)
            }
            // setViewLayoutHeight exists only from Android 12 (API 31), which is why this block is
            // guarded. The block drops the title row and fixes the main area at 220dp with no
            // outer padding.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                views.setViewVisibility(R.id.ll_title, View.GONE)
                views.setViewLayoutHeight(
                        R.id.layout_main,
                        220f,
                        TypedValue.COMPLEX_UNIT_DIP
                )
                views.setViewPadding(R.id.layout_bg, 0, 0, 0, 0)
            }
            // The in-layout close button is hidden; in the notification, dismissal is handled
            // through closeIntent, which is given to showNotification.
            views.setViewVisibility(R.id.fl_close, View.GONE)
            views.setOnClickPendingIntent(R.id.tv_clean, clickIntent)
            views.setOnClickPendingIntent(R.id.layout_main, clickIntent)

            smallViews?.setOnClickPendingIntent(R.id.tv_clean, clickIntent)
            smallViews?.setOnClickPendingIntent(R.id.layout_main, clickIntent)
        }

        /**
         * Appends exactly five entries to dataList, in the order free share, installer packages,
         * video, pictures, other. This happens before the drawing step, so callers can read
         * indexes 0 to 4 even when null is returned. Any failure while drawing yields null.
         */
        private fun drawChartBitmap(context: Context, dataList: ArrayList<PieEntry>): Bitmap? {
            // The view is inflated without a parent and is never attached; it only supplies a
            // configured PieChart, and its data section is hidden.
            val view = LayoutInflater.from(context).inflate(R.layout.view_use_report_percent, null, false)
            val mPieChart = view.findViewById<PieChart>(R.id.pie)
            view.findViewById<View>(R.id.ll_data).visibility = View.GONE
            // 图表设置
            setupPieChart(mPieChart)

            val total = UseReportHelper.storageInfo.totalSize
            // Example: 48 GB used of 64 GB gives usedPercent 75, so the free entry is 25.
            val usedPercent = UseReportHelper.storageInfo.usedSize.toFloat() / total * 100f
            dataList.add(PieEntry(100f - usedPercent, ""))
            // calcPercent rounds the ratio to two decimals, so each category lands on whole
            // percent steps: 3.2 GB of 64 GB gives 0.05, times 100 is 5. When useSdcardInfo is
            // null, all three categories are 0 and "other" takes the whole used share.
            val package_percent = calcPercent(UseReportHelper.useSdcardInfo?.let { it.apkSize.toFloat() } ?: 0f, total.toFloat()) * 100f
            dataList.add(PieEntry(package_percent, ""))//应用安装包
            val video_percent = calcPercent(UseReportHelper.useSdcardInfo?.let { it.videoSize.toFloat() } ?: 0f, total.toFloat()) * 100f
            dataList.add(PieEntry(video_percent, ""))//视频
            val pic_percent = calcPercent(UseReportHelper.useSdcardInfo?.let { it.imageSize.toFloat() } ?: 0f, total.toFloat()) * 100f
            dataList.add(PieEntry(pic_percent, ""))//图片
            // Remainder of the used share for the "other" slice, taken from the truncated
            // whole-number parts. For example, used 75, packages 5, video 16 and pictures 3 leave
            // 51. Nothing clamps it.
            val leftPercent = usedPercent.toInt() - package_percent.toInt() - video_percent.toInt() - pic_percent.toInt()
            dataList.add(PieEntry(leftPercent.toFloat(), ""))//其它
            fillPieChart(mPieChart, dataList)
            // 将饼图离屏绘制到位图上
            return try {
                // The chart is never laid out, so setChartDimens and calculateOffsets give it a
                // 104dp square before the renderer draws straight onto the bitmap's canvas. The
                // transparent hole paint lets the center show the background. If the renderer is
                // not a PieChartRenderer, a blank bitmap is returned.
                val size = DisplayUtil.dpToPx(104f)
                val renderer = mPieChart.renderer as? PieChartRenderer
                renderer?.paintHole?.color = ContextCompat.getColor(context, R.color.transparent)
                val result: Bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
                val canvas: Canvas = Canvas(result)

                mPieChart.viewPortHandler.setChartDimens(size.toFloat(), size.toFloat())
                mPieChart.calculateOffsets()
                // drawData paints the slices, and drawExtras then paints the hole over their
                // center.
                renderer?.drawData(canvas)
                renderer?.drawExtras(canvas)
                result
            } catch (e: Throwable) {
                null
            }
        }

    }
}
