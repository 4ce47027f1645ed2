// Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting, JitPack only): draws a pie chart as plain
// slices in the data set's colours (a ring when the chart has a hole), then the hole. The app calls it
// directly to draw the chart into a bitmap.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

public class PieChartRenderer {

    // the library starts the first slice at the top
    private static final float START_ANGLE = 270f;

    private final PieChart mChart;
    private final Paint mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRingBox = new RectF();

    public PieChartRenderer(PieChart chart) {
        mChart = chart;
        mHolePaint.setColor(Color.WHITE);
        mHolePaint.setStyle(Paint.Style.FILL);
    }

    public Paint getPaintHole() {
        return mHolePaint;
    }

    /**
     * One slice per entry, its angle the entry's share of the sum of all values (signs ignored).
     */
    public void drawData(Canvas c) {
        PieData data = mChart.getData();
        if (data == null) {
            return;
        }
        PieDataSet set = data.getDataSet();
        float total = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            total += Math.abs(set.getEntryForIndex(i).getValue());
        }
        if (total <= 0f) {
            return;
        }
        RectF box = mChart.getCircleBox();
        float radius = box.width() / 2f;
        float ringWidth = radius - holeRadius(radius);
        if (mChart.isDrawHoleEnabled()) {
            // a ring: arcs stroked along the middle of the ring
            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setStrokeWidth(ringWidth);
            mRingBox.set(box);
            mRingBox.inset(ringWidth / 2f, ringWidth / 2f);
        } else {
            mRenderPaint.setStyle(Paint.Style.FILL);
        }
        float angle = START_ANGLE;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = Math.abs(set.getEntryForIndex(i).getValue()) / total * 360f;
            mRenderPaint.setColor(set.getColor(i));
            if (mChart.isDrawHoleEnabled()) {
                c.drawArc(mRingBox, angle, sweep, false, mRenderPaint);
            } else {
                c.drawArc(box, angle, sweep, true, mRenderPaint);
            }
            angle += sweep;
        }
    }

    /**
     * The hole, in the hole paint's colour; a transparent hole paint leaves the ring's middle empty.
     */
    public void drawExtras(Canvas c) {
        if (!mChart.isDrawHoleEnabled() || mChart.getData() == null) {
            return;
        }
        if (Color.alpha(mHolePaint.getColor()) > 0) {
            RectF box = mChart.getCircleBox();
            c.drawCircle(box.centerX(), box.centerY(), holeRadius(box.width() / 2f), mHolePaint);
        }
    }

    private float holeRadius(float radius) {
        return mChart.isDrawHoleEnabled() ? radius * mChart.getHoleRadius() / 100f : 0f;
    }
}
