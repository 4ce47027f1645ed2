package com.github.ihsg.patternlocker;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for PatternLocker 2.x (com.github.ihsg, JitPack only): a square 3x3 pattern-lock view. The finger picks up
 * the cells it passes through; the listener hears onStart, onChange, onComplete and, a second after the finger lifts,
 * onClear. Cells and the line are drawn by the IHitCellView, INormalCellView and ILinkedLineView set on it.
 */
public class PatternLockerView extends View {
    private static final long CLEAN_DELAY = 1000;

    private final List<CellBean> cellBeanList = new ArrayList<>();
    private final List<Integer> hitIndexList = new ArrayList<>();
    private OnPatternChangeListener listener;
    private IHitCellView hitCellView;
    private INormalCellView normalCellView;
    private ILinkedLineView linkedLineView;
    private boolean isError;
    private float endX;
    private float endY;

    private final Runnable cleanAction = () -> {
        setEnabled(true);
        clearHitState();
    };

    public PatternLockerView(Context context) {
        this(context, null);
    }

    public PatternLockerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads none of the library's own XML attributes, such as plv_color, plv_lineWidth,
     * plv_enableAutoClean or plv_freezeDuration, so values set in a layout have no effect in this
     * stub, unlike PatternLocker, which reads them from attrs. Auto-clean is always on here, and
     * the freeze time is always CLEAN_DELAY.
     */
    public PatternLockerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnPatternChangedListener(OnPatternChangeListener listener) {
        this.listener = listener;
    }

    public PatternLockerView setHitCellView(IHitCellView hitCellView) {
        this.hitCellView = hitCellView;
        return this;
    }

    public PatternLockerView setNormalCellView(INormalCellView normalCellView) {
        this.normalCellView = normalCellView;
        return this;
    }

    public PatternLockerView setLinkedLineView(ILinkedLineView linkedLineView) {
        this.linkedLineView = linkedLineView;
        return this;
    }

    /** Redraws with the cell and line views set so far. */
    public void build() {
        invalidate();
    }

    /** Draws the current pattern as wrong (true) or right (false) until it is cleared. */
    public void updateStatus(boolean isError) {
        this.isError = isError;
        invalidate();
    }

    /** Drops the drawn pattern and tells the listener. */
    public void clearHitState() {
        clearHitData();
        isError = false;
        if (listener != null) {
            listener.onClear(this);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int side = Math.min(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(side, side);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The side is cut into eight units: cells of radius one unit, centred at units 1, 4 and 7.
        float unitX = w / 8f;
        float unitY = h / 8f;
        cellBeanList.clear();
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                CellBean cell = new CellBean(row * 3 + col, (col * 3 + 1) * unitX, (row * 3 + 1) * unitY,
                        Math.min(unitX, unitY));
                cell.isHit = hitIndexList.contains(cell.id);
                cellBeanList.add(cell);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cellBeanList.isEmpty()) {
            return;
        }
        if (linkedLineView != null && !hitIndexList.isEmpty()) {
            linkedLineView.draw(canvas, hitIndexList, cellBeanList, endX, endY, isError);
        }
        for (CellBean cell : cellBeanList) {
            if (cell.isHit) {
                if (hitCellView != null) {
                    hitCellView.draw(canvas, cell, isError);
                }
            } else if (normalCellView != null) {
                normalCellView.draw(canvas, cell);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || cellBeanList.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(cleanAction);
                clearHitData();
                isError = false;
                hitTest(event.getX(), event.getY());
                if (listener != null) {
                    listener.onStart(this);
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                int before = hitIndexList.size();
                hitTest(event.getX(), event.getY());
                endX = event.getX();
                endY = event.getY();
                if (listener != null && hitIndexList.size() != before) {
                    listener.onChange(this, new ArrayList<>(hitIndexList));
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                clearHitData();
                break;
            case MotionEvent.ACTION_UP:
                hitTest(event.getX(), event.getY());
                endX = 0;
                endY = 0;
                if (listener != null) {
                    listener.onComplete(this, new ArrayList<>(hitIndexList));
                }
                if (!hitIndexList.isEmpty()) {
                    // The pattern stays up for a moment (showing right or wrong), then clears by itself.
                    setEnabled(false);
                    postDelayed(cleanAction, CLEAN_DELAY);
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private void hitTest(float x, float y) {
        for (CellBean cell : cellBeanList) {
            if (!cell.isHit && cell.of(x, y)) {
                cell.isHit = true;
                hitIndexList.add(cell.id);
            }
        }
    }

    private void clearHitData() {
        for (CellBean cell : cellBeanList) {
            cell.isHit = false;
        }
        hitIndexList.clear();
        endX = 0;
        endY = 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(cleanAction);
        setEnabled(true);
        super.onDetachedFromWindow();
    }
}
