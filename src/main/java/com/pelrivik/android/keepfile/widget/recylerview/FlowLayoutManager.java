/*
 * Implements a wrapping flow layout for RecyclerView. onLayoutChildren rebuilds the whole layout,
 * attaching every item, moving to a new line when an item would pass the right padding, and
 * recording the total content height. scrollVerticallyBy then shifts the attached children inside
 * that height. Both methods share scrollOffset, so a new layout pass keeps the current scroll
 * position.
 */
package com.pelrivik.android.keepfile.widget.recylerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays the items out left to right and starts a new line when the next one does not fit (tag clouds such as the
 * search history). Scrolls vertically when the lines are taller than the list.
 */
public class FlowLayoutManager extends RecyclerView.LayoutManager {
    // 已滚动的距离
    private int scrollOffset;
    // 所有行的总高度
    private int totalHeight;

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Every view is scrapped first because each pass lays out all items again from position 0.
        detachAndScrapAttachedViews(recycler);
        if (getItemCount() == 0) {
            scrollOffset = 0;
            totalHeight = 0;
            return;
        }
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int x = left;
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int width = getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin;
            int height = getDecoratedMeasuredHeight(child) + lp.topMargin + lp.bottomMargin;
            // The x > left check stops an item wider than the line from leaving an empty line
            // above it. Such an item is placed at the line start instead.
            if (x + width > right && x > left) {
                // 换行
                x = left;
                y += lineHeight;
                lineHeight = 0;
            }
            // Items get content positions shifted up by scrollOffset, so the list stays where it
            // was scrolled.
            layoutDecorated(child, x + lp.leftMargin, y + lp.topMargin - scrollOffset,
                    x + width - lp.rightMargin, y + height - lp.bottomMargin - scrollOffset);
            x += width;
            lineHeight = Math.max(lineHeight, height);
        }
        totalHeight = y + lineHeight + getPaddingBottom();
        // The offset is clamped into 0..totalHeight - height. For example, with content of 900 px
        // in a 600 px view, the range is 0..300. A shorter list therefore scrolls back.
        scrollOffset = Math.max(0, Math.min(scrollOffset, totalHeight - getHeight()));
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int max = Math.max(0, totalHeight - getHeight());
        // dy is limited so that scrollOffset stays within 0..max. For example, with offset 250,
        // max 300 and dy 100, only 50 is consumed.
        int consumed = Math.max(-scrollOffset, Math.min(dy, max - scrollOffset));
        scrollOffset += consumed;
        // Children move opposite to the scroll. Views are not added or recycled here because every
        // item is already attached.
        offsetChildrenVertical(-consumed);
        return consumed;
    }
}
