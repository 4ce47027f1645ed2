/*
 * Fills one of six triangle outlines with colour c5, sized to the view's current bounds. The
 * storage chart markers choose the outline through setShape, and onDraw rebuilds the reused path
 * from the stored shape on every draw.
 */
package com.pelrivik.android.keepfile.widget.mpchart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.util.Log
import android.view.View
import com.cylerix.android.keepfile.R

class StorageMarkerTriangleView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attributeSet, defStyle) {
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = resources.getColor(R.color.c5)
        style = Paint.Style.FILL
        strokeCap = Paint.Cap.SQUARE
        strokeJoin = Paint.Join.MITER
    }

    private val path: Path = Path().apply {
        fillType = Path.FillType.EVEN_ODD
    }

    private var shape = TRIANGLE_UPSIDE_DOWN_NORMAL

    /**
     * Only stores the code; the new outline appears the next time the view draws.
     */
    fun setShape(shape: Int) {
        if (this.shape != shape) {
            Log.e(TAG, "changeShape $shape")
            this.shape = shape
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The path is shared across draws, so it is cleared before the new outline is added.
        path.reset()
        val x = width.toFloat()
        val y = height.toFloat()
        // Any shape code outside the six cases returns early and draws nothing.
        when (shape) {
            // Apex at top centre, base along the bottom edge.
            TRIANGLE_NORMAL -> {
                path.moveTo(x / 2, 0f)
                path.lineTo(0f, y)
                path.lineTo(x, y)
                path.lineTo(x / 2, 0f)
            }

            // A right-angled triangle filling the right half; for a 20 by 10 view the corners are
            // (10,0), (20,10) and (10,10).
            TRIANGLE_LEFT -> {
                path.moveTo(x / 2, 0f)
                path.lineTo(x, y)
                path.lineTo(x / 2, y)
                path.lineTo(x / 2, 0f)
            }
            // Mirror of LEFT, filling the left half, with its vertical edge on the centre line.
            TRIANGLE_RIGHT -> {
                path.moveTo(x / 2, 0f)
                path.lineTo(0f, y)
                path.lineTo(x / 2, y)
                path.lineTo(x / 2, 0f)
            }

            // Apex at bottom centre, base along the top edge.
            TRIANGLE_UPSIDE_DOWN_NORMAL -> {
                path.moveTo(x / 2, y)
                path.lineTo(0f, 0f)
                path.lineTo(x, 0f)
                path.lineTo(x / 2, y)
            }

            // Fills the right half, with the apex at bottom centre and the vertical edge on the
            // centre line.
            TRIANGLE_UPSIDE_DOWN_RIGHT -> {
                path.moveTo(x / 2, y)
                path.lineTo(x / 2, 0f)
                path.lineTo(x, 0f)
                path.lineTo(x / 2, y)
            }

            // Mirror of UPSIDE_DOWN_RIGHT, filling the left half.
            TRIANGLE_UPSIDE_DOWN_LEFT -> {
                path.moveTo(x / 2, y)
                path.lineTo(x / 2, 0f)
                path.lineTo(0f, 0f)
                path.lineTo(x / 2, y)
            }

            else -> return
        }
        path.close()
        canvas.drawPath(path, paint)
    }

    companion object {
        /**
         * Shape codes for setShape; the view starts as TRIANGLE_UPSIDE_DOWN_NORMAL.
         */
        const val TRIANGLE_NORMAL = 1
        const val TRIANGLE_LEFT = 2
        const val TRIANGLE_RIGHT = 3
        const val TRIANGLE_UPSIDE_DOWN_NORMAL = 4
        const val TRIANGLE_UPSIDE_DOWN_RIGHT = 5
        const val TRIANGLE_UPSIDE_DOWN_LEFT = 6
        private val TAG = StorageMarkerTriangleView::class.java.simpleName
    }
}
