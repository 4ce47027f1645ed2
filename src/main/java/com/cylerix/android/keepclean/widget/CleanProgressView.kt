/*
 * Draws a horizontal progress bar: first a full-size rounded background, then a rounded fill whose
 * width is the view width times a 0..1 fraction set through setProgress. Both rectangles are
 * reused on every draw, and only their right and bottom edges change.
 */
package com.cylerix.android.keepclean.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.cylerix.android.keepfile.R

class CleanProgressView : View {

    private val backgroundRect: RectF = RectF(0f, 0f, 0f, 0f)
    private val progressRect: RectF = RectF(0f, 0f, 0f, 0f)
    private val paint: Paint = Paint()
    private var progress: Float = 0f
    private var backgroundColor: Int = getColorCompat(R.color.bg_ram_progress)
    private var progressColor: Int = getColorCompat(R.color.ram_progress)
    private var cornerRadius: Float = resources.getDimension(R.dimen.dp_10)
    val MAX: Float = 100f

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    init {
        paint.isAntiAlias = true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val height = height.toFloat()
        val width = width.toFloat()
        paint.shader = null
        paint.color = backgroundColor
        backgroundRect.right = width
        backgroundRect.bottom = height
        canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, paint)
        // progress is already a fraction, so at 0.5 on a 300px-wide view the fill ends at 150px.
        progressRect.right = width * progress
        progressRect.bottom = height
        paint.color = progressColor
        // Any non-zero fill narrower than the corner radius is widened to the radius plus 10px, so
        // a small value still shows a visible rounded segment.
        if (progress > 0 && progressRect.right < cornerRadius) {
            progressRect.right = cornerRadius + 10
        }
        canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, paint)
    }

    fun setProgress(progress: Float) {
        // Input is on a 0..MAX scale: 50 becomes 0.5, and anything at or above 100 is capped at 1.
        this.progress = if (progress / MAX >= 1) 1F else progress / MAX
        invalidate()
    }

}
