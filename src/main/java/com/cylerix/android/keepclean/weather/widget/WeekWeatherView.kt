/*
 * Lays out one column per day of weather data and draws it into a cached bitmap: the day label,
 * the weather icon, a temperature bar with min and max values, an optional AQI colour strip and a
 * wind-speed footer. A detail card is drawn over the bitmap for the column the user touches.
 * setWeatherData turns WeatherInfo items into WeekWeatherPoint positions and sets cacheDirty.
 * onDraw rebuilds the bitmap only while cacheDirty is set, then draws the card on every frame.
 * onTouchEvent and clearTouch only change touchIndex, so a selection change never redraws the
 * chart. setWeatherData reads the view's width, so it must run after layout.
 */
package com.cylerix.android.keepclean.weather.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.cylerix.android.keepclean.data.model.weather.WeatherInfo
import com.cylerix.android.keepclean.data.model.weather.toPx
import com.cylerix.android.keepclean.util.formatTemperatureNumberInverse
import com.cylerix.android.keepfile.R
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * 星期天气视图，使用缓存机制
 */
class WeekWeatherView : View {

    /**
     * One entry per day, in list order, holding screen positions that setWeatherData computes;
     * onDraw and the touch code only read them.
     */
    private val points = ArrayList<WeekWeatherPoint>()
    /**
     * When true, column 0 is labelled as yesterday and its weekday and temperature text use colour
     * t4.
     */
    private var firstIsYesterday = false
    /**
     * Set when any day has a non-empty AQI string; it decides whether the AQI strip is drawn and
     * where the striped backgrounds stop.
     */
    private var hasAqi = false
    /**
     * The chart area starts this far from the top, below the weekday text and the icons, which
     * span 24 to 56.
     */
    private val topOffset = 64.toPx
    private val chartHeight = 194.toPx
    private var weekdayPaint = TextPaint()
    private var tempPaint = TextPaint()
    private var footerPaint = TextPaint()
    private var dayBackPaint = Paint()
    private var bottomRectPaint = Paint()
    private val tipRectPaint = Paint()
    private var titleTextPaint = TextPaint()
    private var tipDateTextPaint = TextPaint()
    private var tipAqiPaint = TextPaint()
    private var tipValuePaint = TextPaint()

    /**
     * Holds the chart without the touch card; it is created on the first dirty draw and replaced
     * on each rebuild.
     */
    private lateinit var cacheBitmap: Bitmap
    /**
     * Set by setWeatherData and cleared only after a full rebuild, so a draw with no points leaves
     * it set and the next draw tries again.
     */
    private var cacheDirty = true
    /**
     * The view width divided by the day count, taken when setWeatherData runs; the touch hit test
     * uses it too.
     */
    private var columnWidth = 0f
    /**
     * Index into points of the selected column, or -1 when no card is shown.
     */
    private var touchIndex = -1

    /**
     * The two constructors set up the paints identically; any change to one must also be made in
     * the other.
     */
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        weekdayPaint.color = ContextCompat.getColor(context, R.color.t1)
        weekdayPaint.isAntiAlias = true
        weekdayPaint.textSize = 11.toPx
        weekdayPaint.textAlign = Paint.Align.CENTER
        weekdayPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)

        tempPaint.color = ContextCompat.getColor(context, R.color.t2)
        tempPaint.isAntiAlias = true
        tempPaint.textSize = 14.toPx
        tempPaint.textAlign = Paint.Align.CENTER

        footerPaint.color = ContextCompat.getColor(context, R.color.t6)
        footerPaint.isAntiAlias = true
        footerPaint.textSize = 10.toPx
        footerPaint.textAlign = Paint.Align.CENTER

        dayBackPaint.color = ContextCompat.getColor(context, R.color.day_back_rect)
        bottomRectPaint.color = ContextCompat.getColor(context, R.color.c1)

        titleTextPaint.color = ContextCompat.getColor(context, R.color.t1)
        titleTextPaint.isAntiAlias = true
        titleTextPaint.textSize = 16.toPx
        titleTextPaint.textAlign = Paint.Align.LEFT
        titleTextPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)

        tipDateTextPaint.color = ContextCompat.getColor(context, R.color.t1)
        tipDateTextPaint.isAntiAlias = true
        tipDateTextPaint.textSize = 20.toPx
        tipDateTextPaint.textAlign = Paint.Align.LEFT

        tipAqiPaint.color = ContextCompat.getColor(context, R.color.white)
        tipAqiPaint.isAntiAlias = true
        tipAqiPaint.textSize = 10.toPx
        tipAqiPaint.textAlign = Paint.Align.CENTER

        tipValuePaint.color = ContextCompat.getColor(context, R.color.t1)
        tipValuePaint.isAntiAlias = true
        tipValuePaint.textSize = 14.toPx
        tipValuePaint.textAlign = Paint.Align.LEFT
    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        weekdayPaint.color = ContextCompat.getColor(context, R.color.t1)
        weekdayPaint.isAntiAlias = true
        weekdayPaint.textSize = 11.toPx
        weekdayPaint.textAlign = Paint.Align.CENTER
        weekdayPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)

        tempPaint.color = ContextCompat.getColor(context, R.color.t2)
        tempPaint.isAntiAlias = true
        tempPaint.textSize = 14.toPx
        tempPaint.textAlign = Paint.Align.CENTER

        footerPaint.color = ContextCompat.getColor(context, R.color.t6)
        footerPaint.isAntiAlias = true
        footerPaint.textSize = 10.toPx
        footerPaint.textAlign = Paint.Align.CENTER

        dayBackPaint.color = ContextCompat.getColor(context, R.color.day_back_rect)
        bottomRectPaint.color = ContextCompat.getColor(context, R.color.c1)

        titleTextPaint.color = ContextCompat.getColor(context, R.color.t1)
        titleTextPaint.isAntiAlias = true
        titleTextPaint.textSize = 16.toPx
        titleTextPaint.textAlign = Paint.Align.LEFT
        titleTextPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)

        tipDateTextPaint.color = ContextCompat.getColor(context, R.color.t1)
        tipDateTextPaint.isAntiAlias = true
        tipDateTextPaint.textSize = 20.toPx
        tipDateTextPaint.textAlign = Paint.Align.LEFT

        tipAqiPaint.color = ContextCompat.getColor(context, R.color.white)
        tipAqiPaint.isAntiAlias = true
        tipAqiPaint.textSize = 10.toPx
        tipAqiPaint.textAlign = Paint.Align.CENTER

        tipValuePaint.color = ContextCompat.getColor(context, R.color.t1)
        tipValuePaint.isAntiAlias = true
        tipValuePaint.textSize = 14.toPx
        tipValuePaint.textAlign = Paint.Align.LEFT
    }

    /**
     * Wrap-content heights fall back to a fixed 75 raw pixels, capped by the parent's limit under
     * AT_MOST; an exact size is used as given.
     */
    private fun measureHeight(i: Int): Int {
        val mode = MeasureSpec.getMode(i)
        val size = MeasureSpec.getSize(i)
        if (mode != MeasureSpec.EXACTLY) {
            return when (mode) {
                MeasureSpec.AT_MOST -> min(75, size)
                else -> 75
            }
        }
        return size
    }

    /**
     * Uses the same rule as measureHeight: 75 raw pixels unless the parent gives an exact width.
     */
    private fun measureWidth(i: Int): Int {
        val mode = MeasureSpec.getMode(i)
        val size = MeasureSpec.getSize(i)
        if (mode != MeasureSpec.EXACTLY) {
            return when (mode) {
                MeasureSpec.AT_MOST -> min(75, size)
                else -> 75
            }
        }
        return size
    }

    /**
     * Draws the cached chart, then the touch card on top, so selecting a column never forces a
     * rebuild.
     */
    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (cacheDirty) {
            // The bitmap takes the view's current size, so a rebuild after a resize matches the
            // new bounds.
            cacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            cacheBitmap.eraseColor(Color.TRANSPARENT)
            val bitmapCanvas = Canvas(cacheBitmap)

            // With no points this returns before anything reaches the screen, and the touch card
            // is skipped too.
            if (this.points.isEmpty()) {
                return
            }
            val bottomRectRadius = 6.toPx
            for ((index, point) in points.withIndex()) {
                // The yesterday column uses colour t4; each later column resets the colour,
                // because the paint is shared across loop passes.
                weekdayPaint.color = if (firstIsYesterday && index == 0) {
                    ContextCompat.getColor(context, R.color.t4)
                } else {
                    ContextCompat.getColor(context, R.color.t1)
                }
                // The baseline sits at half of 19 plus 2 toPx units, centred on the column through
                // CENTER alignment.
                bitmapCanvas.drawText(
                    point.time,
                    point.chartX,
                    19.toPx / 2 + 2.toPx,
                    weekdayPaint
                )

                @Suppress("DEPRECATION")
                val drawable = resources.getDrawable(point.weatherRes, null)
                // The icon is a 32-unit square centred on chartX, spanning 24 to 56 units from the
                // top.
                drawable.setBounds(
                    point.chartX.toInt() - 16.toPx.toInt(),
                    24.toPx.toInt(),
                    point.chartX.toInt() + 16.toPx.toInt(),
                    56.toPx.toInt()
                )
                drawable.draw(bitmapCanvas)

                // 绘制背景矩形
                if (index % 2 == 0) {
                    // With AQI the stripe ends where the AQI strip starts; without it, the stripe
                    // runs 6 units further down.
                    if (hasAqi) {
                        bitmapCanvas.drawRect(point.left + 1.toPx, topOffset,
                            point.left + columnWidth - 1.toPx,
                            chartHeight + topOffset, dayBackPaint
                        )
                    } else {
                        bitmapCanvas.drawRect(
                            1.toPx + point.left,
                            topOffset,
                            point.left + columnWidth - 1.toPx,
                            topOffset + chartHeight + bottomRectRadius,
                            dayBackPaint
                        )
                    }
                }

                // 绘制温度条
                val gradient = point.rect
                val paint = Paint()
                paint.isAntiAlias = true
                // setWeatherData sets top and bottom from the min and max temperature y values, so
                // equal temperatures give a zero-height rect, which is drawn as a 3-unit dot
                // instead of a bar.
                if (point.rect.top == point.rect.bottom) {
                    paint.color = point.barColor
                    bitmapCanvas.drawCircle(gradient.centerX(), gradient.centerY(), 3.toPx, paint)
                } else {
                    val radii = floatArrayOf(
                        3.toPx, 3.toPx, 3.toPx, 3.toPx,
                        3.toPx, 3.toPx, 3.toPx, 3.toPx
                    )
                    // The gradient runs from barColor at rect.top to lineColor at rect.bottom,
                    // slanted 10 pixels each side of the centre line.
                    paint.shader = LinearGradient(
                        gradient.centerX() - 10f, gradient.top,
                        gradient.centerX() + 10f, gradient.bottom,
                        point.barColor,
                        point.lineColor,
                        Shader.TileMode.CLAMP
                    )
                    val path = Path()
                    path.addRoundRect(gradient, radii, Path.Direction.CW)
                    bitmapCanvas.drawPath(path, paint)
                }

                // 绘制温度文本
                tempPaint.color = if (firstIsYesterday && index == 0) {
                    ContextCompat.getColor(context, R.color.t4)
                } else {
                    ContextCompat.getColor(context, R.color.t2)
                }
                // The min temperature is drawn at barBottom, which setWeatherData lifts 12 units
                // from the min end of the bar.
                bitmapCanvas.drawText(
                    formatTemperatureNumberInverse(point.minTemperature.toDouble(), context) + "°",
                    point.chartX,
                    point.barBottom,
                    tempPaint
                )
                // The max temperature is drawn at barTop, which setWeatherData moves 16 units down
                // from the max end of the bar.
                bitmapCanvas.drawText(
                    formatTemperatureNumberInverse(point.maxTemperature.toDouble(), context) + "°",
                    point.chartX,
                    point.barTop,
                    tempPaint
                )

                // 绘制底部色条（AQI颜色）
                if (hasAqi) {
                    // Only the top two corners are rounded, so the 6-unit strip sits flush against
                    // the bottom band.
                    val radii = floatArrayOf(
                        2.toPx, 2.toPx, 2.toPx, 2.toPx,
                        0f, 0f, 0f, 0f
                    )
                    tipRectPaint.color = point.aqi
                    val rect = RectF(
                        point.left + 1.toPx,
                        topOffset + chartHeight,
                        point.left + columnWidth - 1.toPx,
                        topOffset + chartHeight + 6.toPx
                    )
                    val path = Path()
                    path.addRoundRect(rect, radii, Path.Direction.CW)
                    bitmapCanvas.drawPath(path, tipRectPaint)
                }

                // 绘制底部矩形
                val bottomHeight = 16.toPx
                // A 16-unit band at the very bottom of the view behind the wind speed value, inset
                // 1 unit on each side like the stripes.
                bitmapCanvas.drawRect(
                    point.left + 1.toPx,
                    height - bottomHeight,
                    point.left + columnWidth - 1.toPx,
                    height.toFloat(),
                    bottomRectPaint
                )

                bitmapCanvas.drawText(
                    point.wind.toString(),
                    point.chartX,
                    height - 6.toPx,
                    footerPaint
                )
            }

            // The fresh bitmap is drawn to the screen before the flag is cleared, so the first
            // frame after a rebuild needs no second pass.
            canvas?.drawBitmap(cacheBitmap, 0f, 0f, null)
            cacheDirty = false
        } else {
            if (canvas != null) {
                canvas.drawBitmap(cacheBitmap, 0f, 0f, null)
            }
        }

        // Drawn outside the cache on every frame, so it follows touchIndex without a rebuild.
        drawTouchTip(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = this.measureWidth(widthMeasureSpec)
        val height = this.measureHeight(heightMeasureSpec)
        setMeasuredDimension(width, height)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val result = super.onTouchEvent(event)
        // Pressing or dragging selects the column under the finger. Returning true keeps the rest
        // of the gesture coming to this view.
        if (event.action == MotionEvent.ACTION_MOVE || event.action == MotionEvent.ACTION_DOWN) {
            // With no columns there is nothing to select, so default handling decides the result.
            if (points.size == 0) {
                return super.onTouchEvent(event)
            }
            // The first column whose range holds x wins, so a point exactly on a shared edge
            // selects the left column; an x outside every column keeps the previous selection.
            for (i in 0 until points.size) {
                if (event.x >= points[i].left && event.x <= points[i].left + columnWidth) {
                    touchIndex = i
                    break
                }
            }
            postInvalidate()
            return true
        }
        return result
    }

    /**
     * Builds all column geometry from the list; the card selection is cleared and the cache is
     * marked dirty.
     */
    fun setWeatherData(list: List<WeatherInfo>, firstIsYesterday: Boolean) {
        this.firstIsYesterday = firstIsYesterday
        // An empty list only updates the flag; the earlier points and cache stay as they were.
        if (list.isEmpty()) {
            return
        }
        val size = list.size
        this.points.clear()
        touchIndex = -1
        // Example: a width of 350 and 7 days give 50 per column, so chartX for day 2 is 125.
        columnWidth = width / (size * 1f)
        hasAqi = false

        // maxTemp starts at 0 and is only raised, so it never goes below 0; minTemp is taken from
        // day 0 first and then only lowered.
        var maxTemp = 0
        var minTemp = 0
        var left = 0f

        list.forEachIndexed { index, value ->
            val day = when (index) {
                // With yesterday first, the labels shift by one: yesterday, today, tomorrow, then
                // weekday names from index 3; otherwise they are today, tomorrow, then weekday
                // names from index 2.
                0 -> {
                    if (firstIsYesterday) context.getString(R.string.App_Day_Yest) else context.getString(R.string.App_Date_Today)
                }
                1 -> {
                    if (firstIsYesterday) context.getString(R.string.App_Date_Today) else context.getString(R.string.App_Date_Tomorrow)
                }
                2 -> {
                    if (firstIsYesterday) context.getString(R.string.App_Date_Tomorrow) else context.getString(value.showWeekDayResId)
                }
                else -> context.getString(value.showWeekDayResId)
            }

            val weatherName = value.weather?.main ?: ""
            val tempMin = value.main?.tempMin ?: 0f
            val tempMax = value.main?.tempMax ?: 0f
            // The comparison uses the raw value but stores the rounded one, so 24.6 raises maxTemp
            // to 25.
            if (tempMax > maxTemp) {
                maxTemp = tempMax.roundToInt()
            }
            if (index == 0 || tempMin < minTemp) {
                minTemp = tempMin.roundToInt()
            }
            val aqiColor = value.main?.getAqiColor(context) ?: ContextCompat.getColor(context, R.color.c1)
            val aqi = value.main?.getAqi(context) ?: ""
            var windSpeed = 0
            // A single day with an AQI string turns on the AQI strip for every column.
            if (!TextUtils.isEmpty(aqi)) {
                hasAqi = true
            }

            windSpeed = value.wind?.speed?.toInt() ?: 0
            val windDes = value.wind?.getWindDes(context) ?: ""

            val weekWeatherPoint = WeekWeatherPoint(day, value.getResId(), weatherName, tempMin, tempMax, aqiColor, windSpeed, windDes)
            weekWeatherPoint.left = left
            weekWeatherPoint.chartX = (columnWidth / 2.0f) + left

            // The three checks cover every case: min at or above 0 gives warm colours, max at or
            // below 0 gives cold, and a range crossing 0 gives mixed. When min and max are both 0,
            // the later cold check wins.
            if (tempMin >= 0f) {
                weekWeatherPoint.barColor = ContextCompat.getColor(context, R.color.temp_top_warm)
                weekWeatherPoint.lineColor = ContextCompat.getColor(context, R.color.temp_bottom_warm)
            }
            if (tempMax <= 0f) {
                weekWeatherPoint.barColor = ContextCompat.getColor(context, R.color.temp_top_cold)
                weekWeatherPoint.lineColor = ContextCompat.getColor(context, R.color.temp_bottom_cold)
            }
            if (tempMax > 0f && tempMin < 0f) {
                weekWeatherPoint.barColor = ContextCompat.getColor(context, R.color.temp_top_warn_cold)
                weekWeatherPoint.lineColor = ContextCompat.getColor(context, R.color.temp_bottom_warn_cold)
            }
            weekWeatherPoint.label = aqi
            left += columnWidth
            points.add(weekWeatherPoint)
        }

        // A range of 0 means every day shares one value; each bar is then centred at half the
        // usable height.
        val range = maxTemp - minTemp
        // The offsets add up to 35 units, kept free at both the top and the bottom of the chart.
        // With a chartHeight of 194, usable is 194 − 70 = 124 units.
        val offset = TEXT_OFFSET.toPx + TEMP_OFFSET.toPx + CENTER_OFFSET.toPx
        val usable = chartHeight - offset * 2f

        points.forEach { point ->
            val maxY = (if (range == 0) usable / 2f else usable - (point.maxTemperature - minTemp) / range * usable) + offset
            point.barTop = topOffset + maxY
            point.barTop += 16.toPx

            val minY = (if (range == 0) usable / 2f else usable - (point.minTemperature - minTemp) / range * usable) + offset
            point.barBottom = topOffset + minY
            point.barBottom -= 12.toPx

            val left = point.chartX - 3.toPx
            val right = point.chartX + 3.toPx
            // The bar is 6 units wide around chartX; top holds the min-temperature y and bottom
            // holds the max-temperature y.
            val rect = point.rect
            rect.left = left
            rect.top = topOffset + minY
            rect.right = right
            rect.bottom = topOffset + maxY
        }

        // Marking the cache dirty makes the next onDraw rebuild the bitmap from the new points.
        cacheDirty = true
        postInvalidate()
    }

    /**
     * Draws the card for touchIndex: a blurred shadow, a fill and a border in colour c1, then the
     * day text, an AQI pill and the wind description.
     */
    private fun drawTouchTip(it: Canvas?) {
        val paint = Paint()
        if (touchIndex != -1) {
            paint.color = ContextCompat.getColor(context, R.color.day_tip_shadow_color)
            paint.maskFilter = BlurMaskFilter(20.toPx, BlurMaskFilter.Blur.NORMAL)

            val currentPoint = points[touchIndex]
            val centerX = currentPoint.chartX
            var left = 0f
            var right = 0f
            var topY = 0f
            var bottomY = 0f
            // This call also leaves fitted text sizes on the three tip paints, so it must run
            // before the text below is drawn.
            val width = measureTipWidth(currentPoint, centerX)
            val minHeight = 100.toPx
            val tipCornerRadius = 18.toPx
            val tipRadii: FloatArray
            // The card opens to the right of chartX when it fits there and to the left otherwise.
            // Vertically it hangs below the bar centre when more than minHeight remains below it,
            // and sits above it otherwise.
            if (this.width - centerX > width) {
                left = currentPoint.chartX
                right = left + width

                if (this.height - currentPoint.rect.centerY() > minHeight) {
                    // Corner pairs run top-left, top-right, bottom-right, bottom-left; the corner
                    // touching the anchor point (chartX, bar centre) is left square.
                    tipRadii = floatArrayOf(0f, 0f, tipCornerRadius, tipCornerRadius, tipCornerRadius, tipCornerRadius, tipCornerRadius, tipCornerRadius)
                    topY = currentPoint.rect.centerY()
                    bottomY = minHeight + topY
                } else {
                    tipRadii = floatArrayOf(tipCornerRadius, tipCornerRadius, tipCornerRadius, tipCornerRadius, tipCornerRadius, tipCornerRadius, 0f, 0f)
                    bottomY = currentPoint.rect.centerY()
                    topY = bottomY - minHeight
                }
            } else {
                left = currentPoint.chartX - width
                right = currentPoint.chartX

                if (this.height - currentPoint.rect.centerY() > minHeight) {
                    tipRadii = floatArrayOf(tipCornerRadius, tipCornerRadius, 0f, 0f, tipCornerRadius, tipCornerRadius, tipCornerRadius, tipCornerRadius)
                    topY = currentPoint.rect.centerY()
                    bottomY = minHeight + topY
                } else {
                    tipRadii = floatArrayOf(tipCornerRadius, tipCornerRadius, tipCornerRadius, tipCornerRadius, 0f, 0f, tipCornerRadius, tipCornerRadius)
                    bottomY = currentPoint.rect.centerY()
                    topY = bottomY - minHeight
                }
            }

            // The shadow has the same shape, moved down by SHADOW_OFFSET raw pixels and blurred;
            // it is drawn first so the fill covers all but its lower edge.
            val tipShadowRect = RectF(left, topY + SHADOW_OFFSET, right, SHADOW_OFFSET + bottomY)
            val path = Path()
            path.addRoundRect(tipShadowRect, tipRadii, Path.Direction.CW)
            it?.drawPath(path, paint)

            paint.style = Paint.Style.FILL
            paint.color = ContextCompat.getColor(context, R.color.c1)
            paint.maskFilter = null
            val tipRect = RectF(left, topY, right, bottomY)
            val fillPath = Path()
            fillPath.addRoundRect(tipRect, tipRadii, Path.Direction.CW)
            it?.drawPath(fillPath, paint)

            val borderRect = RectF(left, topY, right, bottomY)
            val borderPath = Path()
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = 1.toPx
            paint.color = ContextCompat.getColor(context, R.color.c1)
            borderPath.addRoundRect(borderRect, tipRadii, Path.Direction.CW)
            it?.drawPath(borderPath, paint)

            val leftPadding = 10.toPx
            // The title baseline is 10 units plus the corner radius below topY, which keeps the
            // text clear of the rounded corner.
            val topPadding = 10.toPx + tipCornerRadius

            it?.drawText(currentPoint.time, left + leftPadding, topPadding + topY, titleTextPaint)

            // The AQI pill is drawn only when the day has an AQI label.
            if (!TextUtils.isEmpty(currentPoint.label)) {
                titleTextPaint.measureText(currentPoint.time)
                val _aqiWidth = tipAqiPaint.measureText(currentPoint.label)
                val aqiMinHeight = 18.toPx
                val aqiRadii = floatArrayOf(tipCornerRadius, tipCornerRadius, tipCornerRadius, tipCornerRadius, tipCornerRadius, tipCornerRadius, tipCornerRadius, tipCornerRadius)

                val realWidth = left + leftPadding

                val topStart = topY + 40.toPx
                // The pill starts 40 units below the card top, is 18 units high, and is the label
                // width plus 16 units wide, giving 8 units of padding each side of the centred
                // text.
                val aqiRect = RectF(realWidth, 40.toPx + topY, _aqiWidth + realWidth + 16.toPx, topStart + aqiMinHeight)

                val path = Path()
                path.addRoundRect(aqiRect, aqiRadii, Path.Direction.CW)
                val aqiPaint = Paint()
                aqiPaint.style = Paint.Style.FILL_AND_STROKE
                aqiPaint.isAntiAlias = true
                aqiPaint.color = currentPoint.aqi
                it?.drawPath(path, aqiPaint)
                it?.drawText(currentPoint.label, aqiRect.centerX(), aqiRect.centerY() + 3.toPx, tipAqiPaint)
            }
            // The wind description baseline is 58 units below the title baseline, in the larger
            // 20-unit paint.
            it?.drawText(currentPoint.windDesc, left + leftPadding, topPadding + topY + 58.toPx, tipDateTextPaint)
        }
    }

    // 文本过宽时二分缩小字号，直到宽度不超过且接近可用宽度，返回最终文本宽度
    private fun fitTextSize(text: String, textPaint: Paint, availableWidth: Float): Float {
        // Bisects the text size between 0 and the current size. It stops at the first size whose
        // width fits and leaves less than 10 units of slack; that size stays on the paint.
        var max = textPaint.textSize
        val textWidth = textPaint.measureText(text)
        if (textWidth > availableWidth) {
            var min = 0f
            while (true) {
                // Example, taking width as proportional to size: at size 20 the text is 400 wide
                // and 300 is available. Trying 10 gives 200, which fits but leaves 100 of slack,
                // so min becomes 10. Trying 15 gives 300, which fits with no slack, so 300 is
                // returned.
                val next = (max - min) / 2 + min
                textPaint.textSize = next
                val width = textPaint.measureText(text)
                if (width > availableWidth) {
                    max = textPaint.textSize
                } else {
                    min = textPaint.textSize
                    if (availableWidth - width < 10.toPx) {
                        return width
                    }
                }
            }
        }
        // Text that already fits keeps its size and its measured width.
        return textWidth
    }

    /**
     * Returns the card width: the widest of the wind text, the title text and the AQI label plus
     * 16 units, then 20 units of padding, with a floor of 110 units.
     */
    private fun measureTipWidth(point: WeekWeatherPoint, x: Float): Float {
        // The text may use the wider side of chartX less 20 units. Example: a width of 360 and x =
        // 45 allow 295.
        val maxInfoWidth = max(width - x, x) - 20.toPx
        // Each paint is reset to its base size before fitting, so a size shrunk for one day does
        // not carry over to the next.
        tipAqiPaint.textSize = 10.toPx
        var labelWidth = fitTextSize(point.label, tipAqiPaint, maxInfoWidth) + 16.toPx
        titleTextPaint.textSize = 16.toPx
        var timeWidth = fitTextSize(point.time, titleTextPaint, maxInfoWidth)
        tipDateTextPaint.textSize = 20.toPx
        var windWidth = fitTextSize(point.windDesc, tipDateTextPaint, maxInfoWidth)
        var targetWidth = windWidth
        targetWidth = max(targetWidth, timeWidth)
        targetWidth = max(targetWidth, labelWidth)
        targetWidth += 20.toPx
        targetWidth = max(targetWidth, 110.toPx)
        return targetWidth
    }

    /**
     * Hides the card; the cached chart is kept as it is.
     */
    fun clearTouch() {
        touchIndex = -1
        postInvalidate()
    }

    companion object {

        /**
         * SHADOW_OFFSET is used in raw pixels, while the other three values go through toPx before
         * use.
         */
        private const val SHADOW_OFFSET = 14f
        private const val TEMP_OFFSET = 25
        private const val TEXT_OFFSET = 6
        private const val CENTER_OFFSET = 4
    }

}
