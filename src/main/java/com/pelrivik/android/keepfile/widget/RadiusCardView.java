/*
 * Draws a CardView whose four corners each get their own radius, read from layout attributes when
 * the view is built. The constructor zeroes the card's single built-in radius and swaps in a plain
 * ColorDrawable background. onDraw then clips the canvas to a rounded rectangle built from the
 * four stored radii before the card paints, so content outside those corners is cut away.
 */
package com.pelrivik.android.keepfile.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

import com.cylerix.android.keepfile.R;

class RadiusCardView extends CardView {

    private float bottomLeftRadius;
    private float bottomRightRadius;
    private float topLeftRadius;
    private float topRightRadius;

    private RectF getDrawingRectF() {
        Rect drawingRect = new Rect();
        getDrawingRect(drawingRect);
        return new RectF(drawingRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path = new Path();
        RectF rect = getDrawingRectF();
        // Path.addRoundRect wants an x and a y radius for each corner, clockwise from top-left.
        // Each corner uses the same value twice, so every corner is a circular arc.
        float[] radii = new float[8];
        radii[0] = this.topLeftRadius;
        radii[1] = this.topLeftRadius;
        radii[2] = this.topRightRadius;
        radii[3] = this.topRightRadius;
        radii[4] = this.bottomRightRadius;
        radii[5] = this.bottomRightRadius;
        radii[6] = this.bottomLeftRadius;
        radii[7] = this.bottomLeftRadius;
        path.addRoundRect(rect, radii, Path.Direction.CW);
        // INTERSECT keeps only the part of the current clip inside the path, so super.onDraw
        // cannot paint past the rounded corners.
        canvas.clipPath(path, Region.Op.INTERSECT);
        super.onDraw(canvas);
    }

    public RadiusCardView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, R.attr.materialCardViewStyle);
    }

    public RadiusCardView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // With the uniform radius at zero, corner shape comes only from the clip path in onDraw.
        setRadius(0);
        TypedArray array = context.obtainStyledAttributes(attributeSet, R.styleable.RadiusCardView);
        // Attribute indices within the RadiusCardView styleable
        topLeftRadius = array.getDimension(2, 0);
        topRightRadius = array.getDimension(3, 0);
        bottomRightRadius = array.getDimension(1, 0);
        // A missing attribute falls back to 0, which leaves that corner square.
        bottomLeftRadius = array.getDimension(0, 0);
        array.recycle();
        setBackground(new ColorDrawable());
    }
}
