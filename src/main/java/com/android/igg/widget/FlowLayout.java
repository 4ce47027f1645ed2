/*
 * ViewGroup that places visible children left to right, or right to left in RTL layout direction.
 * It wraps to a new row when the next child with its margins would overflow the width inside the
 * padding. onMeasure and onLayout apply the same wrap rule, so the rows measured are the rows
 * placed. Spacings come from XML attributes, maxLine caps the row count, and a listener hears
 * after each layout pass.
 */
package com.android.igg.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.android.igg.widget.fl.R;

public class FlowLayout extends ViewGroup {

    /**
     * Row cap checked in both passes; 0 disables counting, and a cap stops processing at the first
     * child that would start row maxLine + 1.
     */
    private int maxLine = 0;
    //水平的间距
    private int horizontalSpacing;
    //垂直的间距
    private int verticalSpacing;
    private OnViewListener listener;

   
    public FlowLayout(Context context) {
        this(context, null);
    }
    
    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Without attributes, as with the one-argument constructor, both spacings stay 0.
        if (attrs == null) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);

        try {
            this.horizontalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_layout_horizontalSpacing, 0);
            this.verticalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_layout_verticalSpacing, 0);
        } finally {
            a.recycle();
        }
    }

    private boolean isRtl() {
        // getLayoutDirection exists only from API 17, so older devices are always laid out left to
        // right.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without params get match_parent MarginLayoutParams, so the casts in
        // onMeasure and onLayout hold.
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Params failing this check are converted through generateLayoutParams(LayoutParams),
        // which keeps every child's params a MarginLayoutParams.
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean isRtl = isRtl();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int selfWidth = getWidth();
        int childLeft = paddingLeft;
        int calculatedMaxWidth = selfWidth - childLeft - paddingRight;
        int childTop = getPaddingTop();
        // childRight is the moving cursor: the left edge of the next slot in LTR, its right edge
        // in RTL, starting inside the padding.
        int childRight = isRtl ? selfWidth - paddingRight : paddingLeft;
        int rowHeight = 0;
        int rowWidth = 0;
        int rows = 1;
        int childCount = getChildCount();
        for (int i=0; i < childCount; i++) {
            View child = getChildAt(i);

            if (child.getVisibility() == GONE) {
                continue;
            }

            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            int childWidthWithMargins = lp.leftMargin + childWidth + lp.rightMargin;

            // rowWidth already includes the spacing after the previous child, so with width 300,
            // children 120 wide and spacing 10, the third child tests 260 + 120 = 380 and moves to
            // a new row.
            if ((rowWidth + childWidthWithMargins) > calculatedMaxWidth) {
                if (maxLine != 0) {
                    rows++;
                    if (rows > maxLine) {
                        break;
                    }
                }
                // The next row starts below the tallest child of this one, margins included, plus
                // verticalSpacing.
                childTop += (rowHeight + verticalSpacing);
                childRight = isRtl ? selfWidth - paddingRight : paddingLeft;
                rowWidth = 0;
                rowHeight = 0;
            }

            rowWidth += childWidthWithMargins + horizontalSpacing;
            rowHeight = Math.max(rowHeight, (childHeight + lp.topMargin + lp.bottomMargin));

            if (isRtl) {
                childLeft = childRight - lp.rightMargin - childWidth;
            } else {
                childLeft = childRight + lp.leftMargin;
            }

            // The top margin offsets the child inside its row; the bottom margin only counts
            // toward rowHeight.
            child.layout(childLeft, childTop + lp.topMargin, childLeft + childWidth, childTop + lp.topMargin + child.getMeasuredHeight());

            if (isRtl) {
                childRight -= (childWidthWithMargins + horizontalSpacing);
            } else {
                childRight += (childWidthWithMargins + horizontalSpacing);
            }
        }
        if (listener != null) {
            // Called at the end of every onLayout, including when the row cap stopped it early.
            listener.onLayoutFinished();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = 0;
        int maxHeight = 0;

        int selfPaddingLeft = getPaddingLeft();
        int selfPaddingRight = getPaddingRight();
        int selfPaddingTop = getPaddingTop();
        int selfPaddingBottom = getPaddingBottom();

        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
        int calculatedMaxWidth = selfWidth - selfPaddingLeft - selfPaddingRight;

        int childCount = getChildCount();

        int rowWidth = 0;
        int rowHeight = 0;

        int rows = 1;


        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            if (child.getVisibility() == GONE) {
                continue;
            }

            // Each child is measured against the full spec with zero width used, so a child never
            // shrinks to fit the space left in a row.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);


            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            if (rowWidth + childWidth > calculatedMaxWidth) {
                if (maxLine != 0) {
                    rows++;
                    if (rows > maxLine) {
                        break;
                    }
                }

                // Even the first child of a row wraps when it alone is wider than the space,
                // adding an empty row of verticalSpacing height.
                maxWidth = Math.max(rowWidth, maxWidth);
                maxHeight += rowHeight + verticalSpacing;
                rowWidth = childWidth + horizontalSpacing;
                rowHeight = childHeight;
            } else {
                rowWidth += childWidth + horizontalSpacing;
                rowHeight = Math.max(rowHeight, childHeight);
            }

        }
        maxWidth = Math.max(maxWidth, rowWidth);
        // The last row is closed here, so the measured width keeps one trailing horizontalSpacing
        // and the height one trailing verticalSpacing.
        maxHeight += rowHeight + verticalSpacing;

        int width = selfPaddingLeft + maxWidth + selfPaddingRight;
        int height = selfPaddingTop + maxHeight + selfPaddingBottom;
  

        // resolveSize keeps the content size under AT_MOST unless it exceeds the limit, and uses
        // the given size under EXACTLY.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),resolveSize(height, heightMeasureSpec));
    }

    public void setMoreTwoLines(boolean moreTwoLines){

    }

  
    public void setMaxLine(int maxLine) {
        this.maxLine = maxLine;
    }
    
    public void setOnViewListener(OnViewListener listener){
        this.listener = listener;
    }

    public interface OnViewListener{
        void onLayoutFinished();
    }
}
