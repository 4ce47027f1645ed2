/*
 * Draws a white stroked progress arc over an ImageView's content. The start angle comes from a
 * resource integer plus 270. onSizeChanged builds the arc's bounding square from the width alone.
 * setProgress turns a 0–100 value into a sweep that, at 100, ends at the start angle mirrored
 * about the top of the circle.
 */
package com.cylerix.android.keepclean.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import com.cylerix.android.keepclean.util.LogUtil
import com.cylerix.android.keepfile.R
import com.pelrivik.android.base.utils.DeviceUtils

class ProgressAccelerateScan : AppCompatImageView {
    private var paintColor = 0

    private var radius = 0
    private var viewWidth = 0

    private var centerX = 0
    private var centerY = 0

    private var arcRect: RectF? = null

    private var startAngle = 0f

    private var sweepAngle = 0f

    /**
     * 画笔
     */
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * This is 5 dp in pixels. Property initializers run before the constructor bodies, so
     * updatePaint sees this value and the paint.
     */
    private val strokeWidth: Int = DeviceUtils.dpToPx(5f)

    /**
     * Always 0 here; it shifts the circle center down.
     */
    private var extraOffset = 0

    constructor(context: Context) : super(context) {
        initAttributes(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initAttributes(attrs)
    }

    private fun initAttributes(attrs: AttributeSet?) {
        paintColor = resources.getColor(R.color.white)
        startAngle = (resources.getInteger(R.integer.rotation_iv_pointer) + 270).toFloat()
        updatePaint()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Relies on onSizeChanged having set arcRect, since layout normally comes before the first
        // draw.
        canvas.drawArc(arcRect!!, startAngle, sweepAngle, false, paint)
        LogUtil.logDebug("ProgressCircleNotification", "startAngle为:" + startAngle + ";sweepAngle为:" + sweepAngle)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w
        // Example: w = 200 px with a 15 px stroke gives radius 93 (15/2 truncates to 7), center
        // (100, 115) and rect 7,22 to 193,208, so the stroke stays within the width.
        radius = w / 2 - strokeWidth / 2
        centerX = w / 2
        // The height is never read. The center sits below w/2 by the stroke width plus
        // extraOffset.
        centerY = w / 2 + strokeWidth + extraOffset
        arcRect = RectF((centerX - radius).toFloat(), (centerY - radius).toFloat(), (centerX + radius).toFloat(), (centerY + radius).toFloat())
    }

    fun setProgress(progress: Float) {
        // The full sweep is 540 minus twice startAngle. A startAngle of 135 gives 270 degrees at
        // progress 100 and 135 degrees at 50.
        sweepAngle = (360 - (startAngle - 90) * 2) * progress / 100
        // postInvalidate lets callers update progress from a non-UI thread.
        postInvalidate()
    }

    fun updatePaint() {
        paint.color = paintColor
        paint.strokeWidth = strokeWidth.toFloat()
        paint.style = Paint.Style.STROKE
    }
}
