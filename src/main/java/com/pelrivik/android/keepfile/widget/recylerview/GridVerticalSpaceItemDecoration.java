package com.pelrivik.android.keepfile.widget.recylerview;

import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical gap between the rows of a grid: every item below the first row gets the gap above it.
 */
public class GridVerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    /** Gap in dp. */
    private final float spaceDp;

    public GridVerticalSpaceItemDecoration(int spanCount, float spaceDp) {
        this.spanCount = spanCount;
        this.spaceDp = spaceDp;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position >= spanCount) {
            outRect.top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spaceDp,
                    view.getResources().getDisplayMetrics());
        }
    }
}
