/*
 * Draws an hourly weather strip as a custom View: one equal-width column per entry, with the hour,
 * an icon, the temperature on a filled line chart, an optional coloured air-quality bar and the
 * wind speed along the bottom. setPoints turns a WeatherInfo list into DayWeatherPoint entries,
 * assigns each its column and chart coordinates, marks the view dirty and requests a redraw.
 * onDraw renders every column into an off-screen bitmap once per dirty state and afterwards only
 * copies that bitmap. Touching sets touchIndex, and drawTip then paints a highlighted point and a
 * floating detail card over the cached image on every frame. clearTouch removes the card without
 * rebuilding the bitmap.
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
import com.pelrivik.android.base.BaseApp
import kotlin.math.max
import kotlin.math.roundToInt

class DayWeatherView : View {
    private var timePaint: TextPaint = TextPaint()
    private var tempPaint: TextPaint = TextPaint()
    private var windPaint: TextPaint = TextPaint()
    private var backRectPaint: Paint = Paint()
    private var bottomPaint: Paint = Paint()
    private val linePaint: Paint = Paint()
    private val aqiBackPaint: Paint = Paint()
    private var columnWidth = 0f
    /**
     * Set by setPoints when any entry has a non-empty AQI label; decides whether the 6dp band
     * under the chart holds AQI bars or is covered by the column stripes.
     */
    private var hasAqi = false //是否展示空气质量

    private var titlePaint: TextPaint = TextPaint()
    private var descPaint: TextPaint = TextPaint()
    private var aqiTextPaint: TextPaint = TextPaint()
    private var subtitlePaint: TextPaint = TextPaint()

    /**
     * Only assigned in onDraw while dirty is true, and dirty starts true, so the first draw after
     * setPoints creates it before the else branch ever reads it.
     */
    private lateinit var cacheBitmap: Bitmap
    private var points = ArrayList<DayWeatherPoint>()//点坐标集合

    /**
     * setPoints sets this to true; onDraw clears it after rebuilding cacheBitmap, so later frames
     * such as touch highlights only copy the bitmap.
     */
    private var dirty = true//是否需要重新绘制
    /**
     * The chart area runs from topOffset to topOffset + chartHeight; the time row and the icons
     * sit above it.
     */
    private val topOffset = 68.toPx //距离顶部的距离
    private val chartHeight = 160.toPx //折现图高度
    private val fillPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        timePaint.color = ContextCompat.getColor(context, R.color.t1)
        timePaint.isAntiAlias = true
        timePaint.textSize = 11.toPx
        timePaint.textAlign = Paint.Align.CENTER
        timePaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)

        tempPaint.color = ContextCompat.getColor(context, R.color.t2)
        tempPaint.isAntiAlias = true
        tempPaint.textSize = 14.toPx
        tempPaint.textAlign = Paint.Align.CENTER

        titlePaint.color = ContextCompat.getColor(context, R.color.t1)
        titlePaint.isAntiAlias = true
        titlePaint.textSize = 16.toPx
        titlePaint.textAlign = Paint.Align.LEFT
        titlePaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)

        descPaint.color = ContextCompat.getColor(context, R.color.t1)
        descPaint.isAntiAlias = true
        descPaint.textSize = 20.toPx
        descPaint.textAlign = Paint.Align.LEFT

        aqiTextPaint.color = ContextCompat.getColor(context, R.color.white)
        aqiTextPaint.isAntiAlias = true
        aqiTextPaint.textSize = 10.toPx
        aqiTextPaint.textAlign = Paint.Align.CENTER

        subtitlePaint.color = ContextCompat.getColor(context, R.color.t1)
        subtitlePaint.isAntiAlias = true
        subtitlePaint.textSize = 14.toPx
        subtitlePaint.textAlign = Paint.Align.LEFT

        windPaint.color = ContextCompat.getColor(context, R.color.t6)
        windPaint.isAntiAlias = true
        windPaint.textSize = 10.toPx
        windPaint.textAlign = Paint.Align.CENTER

        backRectPaint.color = ContextCompat.getColor(context, R.color.day_back_rect)

        bottomPaint.color = ContextCompat.getColor(context, R.color.c1)

        linePaint.strokeWidth = 3F
        linePaint.style = Paint.Style.STROKE
        linePaint.isAntiAlias = true
        linePaint.color = ContextCompat.getColor(context, R.color.day_weather_line)

        fillPaint.strokeWidth = 2F
        fillPaint.style = Paint.Style.FILL_AND_STROKE //实心 & 空心
        fillPaint.isAntiAlias = true
    }

    /**
     * EXACTLY keeps the given size, AT_MOST caps it at 75 and UNSPECIFIED uses 75. These values
     * are raw pixels because they are not passed through toPx.
     */
    private fun measureHeight(heightMeasureSpec: Int): Int {
        var height = 0
        val specModel = MeasureSpec.getMode(heightMeasureSpec)
        height = MeasureSpec.getSize(heightMeasureSpec)
        when (specModel) {
            MeasureSpec.EXACTLY -> {
            }
            MeasureSpec.AT_MOST -> {
                height = minOf(75, height)
            }
            else -> {
                height = 75
            }
        }
        return height
    }

    /**
     * Follows the same rule as measureHeight: 75 raw pixels unless the parent fixes the size
     * exactly.
     */
    private fun measureWidth(widthMeasureSpec: Int): Int {
        val specModel = MeasureSpec.getMode(widthMeasureSpec)
        var width = MeasureSpec.getSize(widthMeasureSpec)
        when (specModel) {
            MeasureSpec.EXACTLY -> {
            }
            MeasureSpec.AT_MOST -> {
                width = minOf(75, width)
            }
            else -> {
                width = 75
            }
        }
        return width
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec))
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // The bitmap matches the current width and height and stays cached until setPoints marks
        // the view dirty again.
        if (dirty) {
            cacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            cacheBitmap.eraseColor(Color.TRANSPARENT)
            val cacheCanvas = Canvas(cacheBitmap)
            val fillPath = Path()
            val linePath = Path()//连接各个点的线
            // This returns before anything is drawn to the canvas, and before drawTip runs, while
            // dirty is still true.
            if (points.isEmpty()) {
                return
            }
            // Draws the time label. Its baseline is 2dp plus half of 19dp, so it sits near the top
            // above the icons.
            points.forEachIndexed { index, point ->
                cacheCanvas.drawText(point.time, point.chartX, 2.toPx + 19.toPx / 2, timePaint)
                val resIcon = resources.getDrawable(point.weatherRes, null)
                // The icon is a 32dp square centred on the column, spanning y = 24dp to 56dp,
                // between the time row and topOffset.
                resIcon.setBounds(
                    point.chartX.toInt() - 16.toPx.toInt(),
                    24.toPx.toInt(),
                    point.chartX.toInt() + 16.toPx.toInt(),
                    56.toPx.toInt()
                )
                resIcon.draw(cacheCanvas)
                var offSet = 6.toPx
                // Every odd column gets a background stripe. Without AQI the stripe reaches offSet
                // (6dp) further down to cover the band that would otherwise hold the AQI bar.
                if (index % 2 != 0) {
                    if (hasAqi) {
                        cacheCanvas.drawRect(
                            point.startX + 1.toPx,
                            topOffset,
                            point.startX + columnWidth - 1.toPx,
                            topOffset + chartHeight,
                            backRectPaint
                        )
                    } else {
                        cacheCanvas.drawRect(
                            point.startX + 1.toPx,
                            topOffset,
                            point.startX + columnWidth - 1.toPx,
                            topOffset + chartHeight + offSet,
                            backRectPaint
                        )
                    }
                }
                // The fill path starts on the chart baseline under the first point, rises to it
                // and then follows the line. With a single entry only this branch runs, so the
                // fill path is never closed.
                if (index == 0) {
                    linePath.moveTo(point.chartX, point.chartY)
                    fillPath.moveTo(point.chartX, topOffset + chartHeight)
                    fillPath.lineTo(point.chartX, point.chartY)
                } else {
                    when (index) {
                        // At the last point the fill path drops straight down, and close() returns
                        // along the chart baseline to the start, which gives the area under the
                        // curve.
                        points.size - 1 -> // last point
                        {
                            linePath.lineTo(point.chartX, point.chartY)
                            fillPath.lineTo(point.chartX, point.chartY)
                            fillPath.lineTo(point.chartX, height.toFloat())
                            fillPath.lineTo(point.chartX, topOffset + chartHeight)
                            fillPath.close()
                        }
                        else -> {
                            linePath.lineTo(point.chartX, point.chartY)
                            fillPath.lineTo(point.chartX, point.chartY)
                        }
                    }
                }
                // The temperature label sits 12dp above its point, centred on the column.
                cacheCanvas.drawText(
                    "${formatTemperatureNumberInverse(
                        point.temperature.toDouble(),
                        BaseApp.getInstance().application
                    )}°",
                    point.chartX,
                    point.chartY - 12.toPx,
                    tempPaint
                )
                if (hasAqi) {
                    // The eight radii are x/y pairs for the top-left, top-right, bottom-right and
                    // bottom-left corners, so only the top of the AQI bar is rounded (2dp).
                    val radius = floatArrayOf(
                        2.toPx,
                        2.toPx,
                        2.toPx,
                        2.toPx,
                        0f,
                        0f,
                        0f,
                        0f
                    )
                    aqiBackPaint.color = point.aqi
                    // The AQI bar fills the 6dp band directly below the chart, inset by 1dp on
                    // each side like the stripes.
                    val aqiRectF = RectF(
                        point.startX + 1.toPx,
                        topOffset + chartHeight,
                        point.startX + columnWidth - 1.toPx,
                        topOffset + chartHeight + offSet
                    )
                    val aqiPath = Path()
                    aqiPath.addRoundRect(aqiRectF, radius, Path.Direction.CW)
                    cacheCanvas.drawPath(aqiPath, aqiBackPaint)
                }
                // A 16dp strip at the bottom of every column holds the wind speed, whose baseline
                // is 6dp above the bottom edge.
                cacheCanvas.drawRect(
                    point.startX + 1.toPx,
                    height - 16.toPx,
                    point.startX + columnWidth - 1.toPx,
                    height.toFloat(),
                    bottomPaint
                )
                cacheCanvas.drawText(point.wind.toString(), point.chartX, height - 6.toPx, windPaint)
            }
            // The fill and line are drawn after the loop, so they lie on top of the stripes and
            // icons but under nothing else in the bitmap.
            cacheCanvas.drawPath(fillPath, fillPaint)
            cacheCanvas.drawPath(linePath, linePaint)
            canvas?.drawBitmap(cacheBitmap, 0F, 0F, null)
            dirty = false
        } else {
            canvas?.drawBitmap(cacheBitmap, 0F, 0F, null)
        }
        // The tip is drawn straight onto the view canvas on every frame, so changing the selection
        // only needs a redraw, not a new bitmap.
        drawTip(canvas)
    }

    /**
     * -1 means nothing is selected; otherwise it indexes points and selects the entry that drawTip
     * highlights.
     */
    private var touchIndex = -1
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val eventOnTouchEvent = super.onTouchEvent(event)
        // On down or move, the selection becomes the first column whose span [startX, startX +
        // columnWidth] contains x. If x lies past every column, the previous index stays.
        // Returning true keeps the move events coming.
        if (event.action == MotionEvent.ACTION_MOVE || event.action == MotionEvent.ACTION_DOWN) {
            if (points.size == 0) {
                return super.onTouchEvent(event)
            }
            for (i in 0 until points.size) {
                if (event.x >= points[i].startX && event.x <= points[i].startX + columnWidth) {
                    touchIndex = i
                    break
                }
            }
            postInvalidate()
            return true
        }
        // Other actions, including ACTION_UP, keep the current selection; only clearTouch or
        // setPoints reset it.
        return eventOnTouchEvent
    }

    /**
     * Layout comes from the view's current width, so it needs to run after the view is measured. A
     * later size change does not recompute columnWidth or the coordinates.
     */
    fun setPoints(infos: List<WeatherInfo>) {
        if (infos.isNullOrEmpty()) {
            return
        }
        val size = infos.size
        var highIndex = 0 //最高温度点的下标
        var lowIndex = 0 //温度下限
        // Both values start at 0 and are seeded from the first entry.
        var maxTemp = 0 //最高温度
        var minTemp = 0 //最低温度
        var currentWidth = 0f
        points.clear()
        // The old selection is dropped so drawTip never indexes the new list with a stale
        // position.
        touchIndex = -1
        // Example: width 1000 px and 8 entries give columnWidth 125; entry 3 gets startX 375 and
        // chartX 437.5.
        columnWidth = width / (size * 1F)
        hasAqi = false
        var hour: String
        var main: String
        var temperate: Int //气温
        var wind: Int
        var windDes: String
        var point: DayWeatherPoint
        infos.forEachIndexed { index, weatherInfo ->
            run {
                // The first entry is labelled with the App_Date_Now string; the others show their
                // hour as "H:00".
                hour = if (index == 0) {
                    context.getString(R.string.App_Date_Now)
                } else {
                    "${weatherInfo.showHour}:00"
                }
                main = weatherInfo.weather?.main ?: ""
                temperate = weatherInfo.main?.temp?.roundToInt() ?: 0
                // Because the comparison is strict, highIndex keeps the first of several equal
                // maximum temperatures.
                if (index == 0 || temperate > maxTemp) {
                    maxTemp = temperate
                    highIndex = index
                }
                if (index == 0 || temperate < minTemp) {
                    minTemp = temperate
                }
                // When an entry has no main data, its AQI colour falls back to c1, which is also
                // the colour of the bottom strip.
                val aqiColor = weatherInfo.main?.getAqiColor(context)
                        ?: ContextCompat.getColor(context, R.color.c1)
                val aqi: String = weatherInfo.main?.getAqi(context) ?: ""
                if (aqi.isNotEmpty()) {
                    hasAqi = true
                }
                wind = weatherInfo.wind?.speed?.toInt() ?: 0
                windDes = weatherInfo.wind?.getWindDes(context) ?: ""
                point = DayWeatherPoint(
                    hour,
                    weatherInfo.getResId(),
                    main,
                    temperate,
                    aqiColor,
                    wind,
                    windDes
                )
                point.startX = currentWidth
                point.chartX = currentWidth + columnWidth / 2
                point.label = aqi
                currentWidth += columnWidth
                points.add(point)
            }
        }

        // The scale floor is 0 when minTemp is 0..9, otherwise minTemp - 10, and the range top is
        // maxTemp + 10. Example: temperatures 15..25 give floor 5 and range 30, so 25 maps to one
        // third of chartHeight below topOffset and 15 to two thirds.
        lowIndex = if (minTemp in 0..9) 0 else minTemp - 10
        val verticalHeight = maxTemp + 10 - lowIndex
        points.forEachIndexed { index, point ->
            val pointTemperate = point.temperature
            point.chartY =
                    topOffset + if (verticalHeight == 0) {
                chartHeight / 2
            } else {
                chartHeight - (pointTemperate - lowIndex) * 1f / verticalHeight * chartHeight
            }
            // The fill gradient runs from the highest point down to the chart baseline (68dp +
            // chartHeight, which equals topOffset + chartHeight). The area under the curve
            // therefore fades from the top shadow colour to the bottom one.
            if (index == highIndex) {
                val linearGradient = LinearGradient(
                        0f,
                        point.chartY,
                        0f,
                        68.toPx + chartHeight,
                        ContextCompat.getColor(context, R.color.day_weather_top_shadow),
                        ContextCompat.getColor(context, R.color.day_weather_bottom_shadow),
                        Shader.TileMode.CLAMP
                )
                fillPaint.shader = linearGradient
            }
        }
        // Forces onDraw to rebuild cacheBitmap with the new points instead of reusing the old
        // image.
        dirty = true
        postInvalidate()
    }

    private fun drawTip(canvas: Canvas?) {
        val shadowPaint = Paint()
        if (touchIndex != -1) {
            val piontPaint = Paint()
            piontPaint.isAntiAlias = true
            // 绘制选中点
            piontPaint.color = ContextCompat.getColor(context, R.color.white)
            canvas?.drawCircle(points[touchIndex].chartX, points[touchIndex].chartY, 8.toPx, piontPaint)
            piontPaint.color = ContextCompat.getColor(context, R.color.weather_select_point)
            canvas?.drawCircle(points[touchIndex].chartX, points[touchIndex].chartY, 6.toPx, piontPaint)

            // 绘制阴影
            shadowPaint.color = ContextCompat.getColor(context, R.color.day_tip_shadow_color)
            shadowPaint.maskFilter = BlurMaskFilter(20.toPx, BlurMaskFilter.Blur.NORMAL)
            var leftTipX = 0f
            var rightTipX = 0f
            var topTipY = 0f
            var bottomTipY = 0f
            // measureTipWidth also sets the title, description and AQI paints to the fitted text
            // sizes that the drawText calls below use.
            val measureTipWidth = measureTipWidth(points[touchIndex], points[touchIndex].chartX)
            val tipHeight = 100.toPx
            val radius = 18.toPx
            var radiusArray: FloatArray
            // The card goes right of the point if the remaining width fits it, otherwise left. It
            // goes below if 100dp fits under the point, otherwise above. The corner that touches
            // the point is left square.
            if (width - points[touchIndex].chartX >= measureTipWidth) {
                leftTipX = points[touchIndex].chartX
                rightTipX = leftTipX + measureTipWidth
                if (height - points[touchIndex].chartY >= tipHeight) {
                    topTipY = points[touchIndex].chartY
                    bottomTipY = points[touchIndex].chartY + tipHeight
                    // The card is right of the point and below it, so the top-left corner, the
                    // first radius pair, is square.
                    radiusArray =
                        floatArrayOf(0f, 0f, radius, radius, radius, radius, radius, radius)
                } else {
                    topTipY = points[touchIndex].chartY - tipHeight
                    bottomTipY = points[touchIndex].chartY
                    // The card is right of the point and above it, so the bottom-left corner, the
                    // last pair, is square.
                    radiusArray =
                        floatArrayOf(radius, radius, radius, radius, radius, radius, 0f, 0f)
                }
            } else {
                leftTipX = points[touchIndex].chartX - measureTipWidth
                rightTipX = points[touchIndex].chartX
                if (height - points[touchIndex].chartY >= tipHeight) {
                    topTipY = points[touchIndex].chartY
                    bottomTipY = points[touchIndex].chartY + tipHeight
                    // The card is left of the point and below it, so the top-right corner is
                    // square.
                    radiusArray =
                        floatArrayOf(radius, radius, 0f, 0f, radius, radius, radius, radius)
                } else {
                    topTipY = points[touchIndex].chartY - tipHeight
                    bottomTipY = points[touchIndex].chartY
                    // The card is left of the point and above it, so the bottom-right corner is
                    // square.
                    radiusArray =
                        floatArrayOf(radius, radius, radius, radius, 0f, 0f, radius, radius)
                }
            }
            // The shadow shape is shifted 14 px down and blurred by 20dp, so it shows mainly
            // beneath the card.
            val tipRectF = RectF(leftTipX, topTipY + 14, rightTipX, bottomTipY + 14)
            val path = Path()
            path.addRoundRect(tipRectF, radiusArray, Path.Direction.CW) // Path.Direction.CCW 为逆时针

            // 绘制阴影
            canvas?.drawPath(path, shadowPaint)
            // The same paint is reused for the card fill and then for its 1dp border, so its
            // style, colour and mask filter are reset between draws.
            shadowPaint.style = Paint.Style.FILL
            shadowPaint.color = ContextCompat.getColor(context, R.color.c1)
            shadowPaint.maskFilter = null

            // 绘制提示框
            val tipFillRect = RectF(leftTipX, topTipY, rightTipX, bottomTipY)
            val tipFillPath = Path()
            tipFillPath.addRoundRect(tipFillRect, radiusArray, Path.Direction.CW) // Path.Direction.CCW 为逆时针

            canvas?.drawPath(tipFillPath, shadowPaint)
            // 绘制边框
            val tipBorderRect = RectF(leftTipX, topTipY, rightTipX, bottomTipY)
            val tipBorderPath = Path()
            shadowPaint.style = Paint.Style.STROKE //空心
            shadowPaint.strokeWidth = 1.toPx
            shadowPaint.color = ContextCompat.getColor(context, R.color.c3)
            tipBorderPath.addRoundRect(tipBorderRect, radiusArray, Path.Direction.CW)
            canvas?.drawPath(tipBorderPath, shadowPaint)
            val selectPoint = points[touchIndex]
            // The title baseline is 10dp plus the corner radius (18dp) below the card top, so it
            // clears the rounded corner.
            canvas?.drawText(
                    selectPoint.time,
                    leftTipX + 10.toPx,
                    topTipY + 10.toPx + radius,
                    titlePaint
            )
            // The AQI pill is only drawn for entries with a label. It is 18dp tall, starts 40dp
            // below the card top and is the text width plus 16dp wide; the text baseline is moved
            // 3dp down to look centred.
            if (!TextUtils.isEmpty(selectPoint.label)) {
                val measureText = aqiTextPaint.measureText(selectPoint.label)
                radiusArray =
                    floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)
                val aqiRectF = RectF(
                        leftTipX + 10.toPx,
                        topTipY + 40.toPx,
                        leftTipX + 10.toPx + measureText + 16.toPx,
                        topTipY + 40.toPx + 18.toPx
                )
                val aqiPath = Path()
                aqiPath.addRoundRect(aqiRectF, radiusArray, Path.Direction.CW) // Path.Direction.CCW 为逆时针
                val aqiPaint = Paint()
                aqiPaint.style = Paint.Style.FILL_AND_STROKE
                aqiPaint.isAntiAlias = true
                aqiPaint.color = selectPoint.aqi
                canvas?.drawPath(aqiPath, aqiPaint)
                canvas?.drawText(
                        selectPoint.label,
                        aqiRectF.centerX(),
                        aqiRectF.centerY() + 3.toPx,
                        aqiTextPaint
                )
            }
            // The weather text baseline is 86dp below the card top (10 + 18 + 58dp), under the AQI
            // pill.
            canvas?.drawText(
                    selectPoint.weather,
                    leftTipX + 10.toPx,
                    topTipY + 10.toPx + radius + 58.toPx,
                    descPaint
            )
        }
    }

    /**
     * The usable width is the larger side of the point minus 20dp. Each paint is reset to its init
     * size before fitting, so shrinking from an earlier tap does not build up. The result is the
     * widest line plus 20dp, never less than 110dp.
     */
    private fun measureTipWidth(point: DayWeatherPoint, touchIndexX: Float): Float {
        val offSetWidth = 20.toPx
        val maxWidth = max(width - touchIndexX, touchIndexX) - offSetWidth
        aqiTextPaint.textSize = 10.toPx
        val aqiWidth = fitTextSize(point.label, aqiTextPaint, maxWidth) + 16.toPx
        titlePaint.textSize = 16.toPx
        val titleWidth = fitTextSize(point.time, titlePaint, maxWidth)
        descPaint.textSize = 20.toPx
        val descWidth = fitTextSize(point.weather, descPaint, maxWidth)
        val maxTipWidth =
            max(max(max(aqiWidth, titleWidth), descWidth) + offSetWidth, 110.toPx)
        return maxTipWidth
    }

    /**
     * Returns the text width at the final size and leaves the paint at that size. If the text
     * already fits, nothing changes. Otherwise it halves the range between 0 and the old size
     * until the text fits with less than 10dp spare. Example: 260 px at size 20 with 200 px
     * available tries 10 (130 px fits but is too loose), then 15 (195 px), and stops there if 10dp
     * exceeds 5 px.
     */
    private fun fitTextSize(text: String, paint: Paint, width: Float): Float {
        val oldSizeFloat = paint.textSize
        val length = paint.measureText(text)
        var realSize = length
        if (realSize > width) {
            // 二分缩小字号，直到文字宽度接近可用宽度
            var maxTemp = oldSizeFloat
            var minTemp = 0f
            while (true) {
                paint.textSize = ((maxTemp - minTemp) / 2 + minTemp)
                realSize = paint.measureText(text)
                if (realSize > width) {
                    maxTemp = paint.textSize
                } else {
                    minTemp = paint.textSize
                    if ((width - realSize) < 10.toPx) break
                }
            }
        }
        return realSize
    }

    /**
     * Hides the tip; the cached bitmap is reused because dirty is not touched.
     */
    fun clearTouch() {
        touchIndex = -1
        postInvalidate()
    }
}
