package com.pelrivik.android.base.coustom.view.adapter.expandable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.android.base.coustom.view.recycler.HFRecyclerAdapter;

/**
 * NestedAdapterDivider for a list whose adapter is an HFRecyclerAdapter around a NestedAdapter.
 * The drawable set with setDrawable goes before every group header row except the first group, so
 * it separates the groups; header, footer and child rows get none. Any other adapter is handled as
 * in NestedAdapterDivider.
 */
public class HFNestedAdapterDivider extends NestedAdapterDivider {

    public HFNestedAdapterDivider(Context context, int orientation) {
        super(context, orientation);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (getInnerNestedAdapter(parent) == null) {
            super.getItemOffsets(outRect, view, parent, state);
            return;
        }
        Drawable divider = getDrawable();
        if (divider != null && hasDivider(parent, view)) {
            if (orientation == VERTICAL) {
                outRect.set(0, divider.getIntrinsicHeight(), 0, 0);
            } else {
                outRect.set(divider.getIntrinsicWidth(), 0, 0, 0);
            }
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (getInnerNestedAdapter(parent) == null) {
            super.onDraw(c, parent, state);
            return;
        }
        Drawable divider = getDrawable();
        if (divider == null || parent.getLayoutManager() == null) {
            return;
        }
        c.save();
        // Same clipping as NestedAdapterDivider: inside the padding only when clipToPadding is set.
        boolean clip = parent.getClipToPadding();
        int left = clip ? parent.getPaddingLeft() : 0;
        int top = clip ? parent.getPaddingTop() : 0;
        int right = clip ? parent.getWidth() - parent.getPaddingRight() : parent.getWidth();
        int bottom = clip ? parent.getHeight() - parent.getPaddingBottom() : parent.getHeight();
        if (clip) {
            c.clipRect(left, top, right, bottom);
        }
        for (int i = 0, childCount = parent.getChildCount(); i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(parent, child)) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider ends where the row's margin starts, inside the offset reserved above,
            // and moves with the row while it animates.
            if (orientation == VERTICAL) {
                int dividerBottom = child.getTop() - lp.topMargin + Math.round(child.getTranslationY());
                divider.setBounds(left, dividerBottom - divider.getIntrinsicHeight(), right, dividerBottom);
            } else {
                int dividerRight = child.getLeft() - lp.leftMargin + Math.round(child.getTranslationX());
                divider.setBounds(dividerRight - divider.getIntrinsicWidth(), top, dividerRight, bottom);
            }
            divider.draw(c);
        }
        c.restore();
    }

    /**
     * The inner adapter when the list shows an HFRecyclerAdapter around a NestedAdapter, else null.
     */
    private NestedAdapter getInnerNestedAdapter(RecyclerView parent) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter instanceof HFRecyclerAdapter) {
            RecyclerView.Adapter inner = ((HFRecyclerAdapter) adapter).getInnerAdapter();
            if (inner instanceof NestedAdapter) {
                return (NestedAdapter) inner;
            }
        }
        return null;
    }

    /**
     * True for the header row of every group but the first.
     */
    private boolean hasDivider(RecyclerView parent, View view) {
        HFRecyclerAdapter adapter = (HFRecyclerAdapter) parent.getAdapter();
        NestedAdapter inner = getInnerNestedAdapter(parent);
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
        if (position == RecyclerView.NO_POSITION || adapter.isHeaderPosition(position)
                || adapter.isFooterPosition(position)) {
            return false;
        }
        int innerPosition = adapter.getInnerPosition(position);
        int listPosition = 0;
        for (int i = 0, groupCount = inner.getGroupCount(); i < groupCount && listPosition <= innerPosition; i++) {
            if (listPosition == innerPosition) {
                return i > 0;
            }
            listPosition += 1 + inner.getVisibleChildCount(i);
        }
        return false;
    }
}
