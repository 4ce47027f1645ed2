// Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting, JitPack only): the pie chart of the usage
// report. It keeps its PieData and hole settings and, through its PieChartRenderer, draws plain slices (a ring
// when the hole is on), also into a bitmap when the app drives the renderer itself.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.renderer.PieChartRenderer;

public class PieChart extends Chart<PieData> {

    private final RectF mCircleBox = new RectF();
    private final PieChartRenderer mRenderer = new PieChartRenderer(this);
    private boolean mDrawHole = true;
    private boolean mUsePercentValues = false;
    private float mHoleRadiusPercent = 50f;
    private float mTransparentCircleRadiusPercent = 55f;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        calculateOffsets();
    }

    @Override
    public void notifyDataSetChanged() {
        calculateOffsets();
        super.notifyDataSetChanged();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            return;
        }
        mRenderer.drawData(canvas);
        mRenderer.drawExtras(canvas);
    }

    /**
     * Places the pie: the largest square centred in the chart size of the ViewPortHandler, less the data set's
     * selection shift on each side.
     */
    public void calculateOffsets() {
        if (mData == null) {
            return;
        }
        float width = mViewPortHandler.getChartWidth();
        float height = mViewPortHandler.getChartHeight();
        float radius = Math.min(width, height) / 2f;
        float shift = mData.getDataSet().getSelectionShift();
        float cx = width / 2f;
        float cy = height / 2f;
        mCircleBox.set(cx - radius + shift, cy - radius + shift, cx + radius - shift, cy + radius - shift);
    }

    public RectF getCircleBox() {
        return mCircleBox;
    }

    public PieChartRenderer getRenderer() {
        return mRenderer;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public boolean isDrawHoleEnabled() {
        return mDrawHole;
    }

    public void setHoleColor(int color) {
        mRenderer.getPaintHole().setColor(color);
    }

    /**
     * Hole radius as a percent of the pie radius.
     */
    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
    }

    public float getHoleRadius() {
        return mHoleRadiusPercent;
    }

    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadiusPercent = percent;
    }

    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }
}
