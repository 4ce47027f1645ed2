/*
 * Draws dividers, and reserves space for them, in a RecyclerView whose adapter is a NestedAdapter.
 * The drawable for each row comes from the row's place in a flattened list made of group headers,
 * each followed by its visible children. getItemOffsets and getDividerForPosition walk the groups
 * with the same counting loop, so each row's reserved offset and its drawn divider come from the
 * same slot. Each divider sits before its row: on top in vertical lists and on the left in
 * horizontal ones. The footer divider sits after the adapter's last row. A null drawable reserves
 * nothing and draws nothing, and any other adapter falls back to DividerItemDecoration.
 */
package com.pelrivik.android.base.coustom.view.adapter.expandable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

public class NestedAdapterDivider extends DividerItemDecoration {
    /**
     * VERTICAL or HORIZONTAL as passed to the constructor; it decides whether offsets and bounds
     * use heights and tops or widths and lefts.
     */
    protected final int orientation;
    private Drawable groupHeaderDivider;
    private Drawable firstChildDivider;
    private Drawable childDivider;
    private Drawable headerDivider;
    private Drawable footerDivider;
    /**
     * Scratch rectangle reused by both draw passes so no Rect is allocated per child on each
     * frame; its contents only hold for one loop iteration.
     */
    private final Rect itemBounds = new Rect();

    public NestedAdapterDivider(Context context, int orientation) {
        super(context, orientation);
        this.orientation = orientation;
    }

    /**
     * Fills rect with the view's layout box widened by its margins. Decoration offsets are not
     * included, so the edges fall where the space reserved by getItemOffsets begins.
     */
    private void getDecoratedBounds(View view, Rect rect) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        rect.set(view.getLeft() - lp.leftMargin,
                view.getTop() - lp.topMargin,
                view.getRight() + lp.rightMargin,
                view.getBottom() + lp.bottomMargin);
    }

    /**
     * For each attached child, draws its slot's divider in the strip just above it, then draws the
     * footer divider under the last row when that row is on screen. Dividers span the full width,
     * or only the width inside the padding when clipToPadding is set.
     */
    private void drawVertical(Canvas c, RecyclerView parent, NestedAdapter adapter) {
        // The canvas is saved so that the restore at the end undoes the padding clip, which then
        // does not carry over to later drawing on this canvas.
        c.save();

        final int left;
        final int right;

        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            c.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }

        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            getDecoratedBounds(child, itemBounds);
            // Leaves bottom at the view's top minus its top margin. For example, top 100 and top
            // margin 0 give 100, so the divider ends where the view's margin starts, inside the
            // top offset reserved by getItemOffsets.
            itemBounds.bottom = itemBounds.top;
            int position = ((RecyclerView.LayoutParams) child.getLayoutParams()).getViewAdapterPosition();
            // Adding the translation keeps the divider with a row that an item animation is
            // moving; for example, a translationY of -20.4 rounds to -20.
            final int dividerTop = itemBounds.bottom + Math.round(child.getTranslationY());
            final Drawable divider = getDividerForPosition(position, adapter);
            if (divider != null) {
                // The divider fills the intrinsic height right above dividerTop, matching the top
                // offset from getItemOffsets; for example, dividerTop 100 with height 2 gives
                // bounds from 98 to 100.
                divider.setBounds(left, dividerTop - divider.getIntrinsicHeight(), right, dividerTop);
                divider.draw(c);
            }
        }

        // The footer is drawn only when the last attached child is the adapter's final item, so it
        // does not show while that item is scrolled off. It goes just below the bottom margin,
        // inside the bottom offset that setRectOffsets adds.
        if (childCount > 0 && footerDivider != null) {
            View lastChild = parent.getChildAt(childCount - 1);
            if (((RecyclerView.LayoutParams) lastChild.getLayoutParams()).getViewAdapterPosition() == adapter.getItemCount() - 1) {
                getDecoratedBounds(lastChild, itemBounds);
                final int dividerTop = itemBounds.bottom + Math.round(lastChild.getTranslationY());
                footerDivider.setBounds(left, dividerTop, right, dividerTop + footerDivider.getIntrinsicHeight());
                footerDivider.draw(c);
            }
        }

        c.restore();
    }

    /**
     * Reserves space before each row for its slot's divider and adds footer space after the last
     * row through setRectOffsets. Example with visible child counts 2, 0 and 3: position 0 uses
     * the header divider, 1 the first-child divider, 2 the child divider, 3 and 4 the group header
     * divider, 5 the first-child divider, and 6 and 7 the child divider. A position past every
     * group gets no offsets set here.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!isNestedAdapter(parent)) {
            super.getItemOffsets(outRect, view, parent, state);
            return;
        }

        NestedAdapter adapter = (NestedAdapter) parent.getAdapter();
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
        int lastPosition = adapter.getItemCount() - 1;

        // Position 0 is the first group's header row, but it takes headerDivider instead of
        // groupHeaderDivider.
        if (position == 0) {
            int top = 0;
            int left = 0;
            if (headerDivider != null) {
                if (orientation == VERTICAL) {
                    top = headerDivider.getIntrinsicHeight();
                } else {
                    left = headerDivider.getIntrinsicWidth();
                }
            }
            setRectOffsets(outRect, position, lastPosition, left, top, 0, 0);

        } else {
            int listPosition = 0;
            // listPosition is the flat index of group i's header. getVisibleChildCount(i) child
            // rows follow that header, so consumed becomes the index of the next group's header.
            for (int i = 0, groupCount = adapter.getGroupCount(); i < groupCount; i++) {
                if (listPosition == position) {
                    int top = 0;
                    int left = 0;
                    if (groupHeaderDivider != null) {
                        if (orientation == VERTICAL) {
                            top = groupHeaderDivider.getIntrinsicHeight();
                        } else {
                            left = groupHeaderDivider.getIntrinsicWidth();
                        }
                    }
                    setRectOffsets(outRect, position, lastPosition, left, top, 0, 0);
                    return;
                }
                listPosition++;
                int consumed = listPosition + adapter.getVisibleChildCount(i);
                // The position falls among group i's children; the row right after the header is
                // the first child.
                if (consumed > position) {
                    if (position - listPosition == 0) {
                        int top = 0;
                        int left = 0;
                        if (firstChildDivider != null) {
                            if (orientation == VERTICAL) {
                                top = firstChildDivider.getIntrinsicHeight();
                            } else {
                                left = firstChildDivider.getIntrinsicWidth();
                            }
                        }
                        setRectOffsets(outRect, position, lastPosition, left, top, 0, 0);
                    } else {
                        int top = 0;
                        int left = 0;
                        if (childDivider != null) {
                            if (orientation == VERTICAL) {
                                top = childDivider.getIntrinsicHeight();
                            } else {
                                left = childDivider.getIntrinsicWidth();
                            }
                        }
                        setRectOffsets(outRect, position, lastPosition, left, top, 0, 0);
                    }
                    return;
                }
                // Jump to the next group's header.
                listPosition = consumed;

            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (!isNestedAdapter(parent)) {
            super.onDraw(c, parent, state);
            return;
        }

        // Nothing is drawn without a layout manager.
        if (parent.getLayoutManager() == null) {
            return;
        }

        NestedAdapter adapter = (NestedAdapter) parent.getAdapter();

        if (orientation == VERTICAL) {
            drawVertical(c, parent, adapter);
        } else {
            drawHorizontal(c, parent, adapter);
        }
    }

    /**
     * Mirror of drawVertical for horizontal lists. Each child's divider fills the strip just left
     * of it, spanning top to bottom, or only inside the padding when clipToPadding is set. The
     * footer divider goes right of the last adapter item while that item is attached.
     */
    private void drawHorizontal(Canvas c, RecyclerView parent, NestedAdapter adapter) {
        c.save();

        final int top;
        final int bottom;

        if (parent.getClipToPadding()) {
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            c.clipRect(parent.getPaddingLeft(), top,
                    parent.getWidth() - parent.getPaddingRight(), bottom);
        } else {
            top = 0;
            bottom = parent.getHeight();
        }

        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            getDecoratedBounds(child, itemBounds);
            // Leaves right at the view's left minus its left margin, so the divider ends where the
            // view's margin begins.
            itemBounds.right = itemBounds.left;
            int position = ((RecyclerView.LayoutParams) child.getLayoutParams()).getViewAdapterPosition();
            final int dividerLeft = itemBounds.right + Math.round(child.getTranslationX());
            final Drawable divider = getDividerForPosition(position, adapter);
            if (divider != null) {
                // The bounds end at dividerLeft and reach left by the intrinsic width, the same
                // width that getItemOffsets reserved on the left.
                divider.setBounds(dividerLeft - divider.getIntrinsicWidth(), top, dividerLeft, bottom);
                divider.draw(c);
            }
        }

        if (childCount > 0 && footerDivider != null) {
            View lastChild = parent.getChildAt(childCount - 1);
            if (((RecyclerView.LayoutParams) lastChild.getLayoutParams()).getViewAdapterPosition() == adapter.getItemCount() - 1) {
                getDecoratedBounds(lastChild, itemBounds);
                final int dividerLeft = itemBounds.right + Math.round(lastChild.getTranslationX());
                footerDivider.setBounds(dividerLeft, top, dividerLeft + footerDivider.getIntrinsicWidth(), bottom);
                footerDivider.draw(c);
            }
        }

        c.restore();
    }


    /**
     * Applies the given before-row offsets. For the adapter's last row it also adds the footer
     * divider's height on the bottom, or its width on the right; with no footer drawable these
     * stay 0.
     */
    private void setRectOffsets(Rect outRect, int position, int lastPosition, int left, int top, int right, int bottom) {
        if (position == lastPosition) {
            if (footerDivider != null) {
                if (orientation == VERTICAL) {
                    bottom = footerDivider.getIntrinsicHeight();
                } else {
                    right = footerDivider.getIntrinsicWidth();
                }
            }
        }
        outRect.set(left, top, right, bottom);
    }

    /**
     * Maps a flat position to a drawable: position 0 gets headerDivider, other group header rows
     * get groupHeaderDivider, the first child after a header gets firstChildDivider, and later
     * children get childDivider. Positions beyond the last group get null, so nothing is drawn.
     * This loop has to stay in step with the one in getItemOffsets, or drawn dividers will not
     * line up with the reserved space.
     */
    private Drawable getDividerForPosition(int position, NestedAdapter adapter) {
        if (position == 0) {
            return headerDivider;
        }
        int listPosition = 0;
        for (int i = 0, groupCount = adapter.getGroupCount(); i < groupCount; i++) {
            if (listPosition == position) {
                return groupHeaderDivider;
            }
            listPosition++;
            int consumed = listPosition + adapter.getVisibleChildCount(i);
            if (consumed > position) {
                if (position - listPosition == 0) {
                    return firstChildDivider;
                } else {
                    return childDivider;
                }
            }
            listPosition = consumed;
        }
        return null;
    }

    /**
     * Each setter replaces the drawable for one slot and returns this so calls can be chained; the
     * change shows at the next layout and draw.
     */
    public NestedAdapterDivider setGroupHeaderDivider(Drawable divider) {
        this.groupHeaderDivider = divider;
        return this;
    }

    public NestedAdapterDivider setFirstChildDivider(Drawable divider) {
        this.firstChildDivider = divider;
        return this;
    }

    public NestedAdapterDivider setChildDivider(Drawable divider) {
        this.childDivider = divider;
        return this;
    }

    public NestedAdapterDivider setHeaderDivider(Drawable divider) {
        this.headerDivider = divider;
        return this;
    }

    public NestedAdapterDivider setFooterDivider(Drawable divider) {
        this.footerDivider = divider;
        return this;
    }

    /**
     * False for a null parent or for any adapter that is not a NestedAdapter; both callers then
     * use the inherited DividerItemDecoration behaviour.
     */
    private boolean isNestedAdapter(RecyclerView parent) {
        if (parent == null) {
            return false;
        }
        RecyclerView.Adapter adapter = parent.getAdapter();
        return adapter instanceof NestedAdapter;
    }
}
