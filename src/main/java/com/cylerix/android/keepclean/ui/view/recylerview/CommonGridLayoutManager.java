package com.cylerix.android.keepclean.ui.view.recylerview;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Grid layout of the media lists; the page sets the span size lookup that lets group rows take the
 * whole width.
 */
public class CommonGridLayoutManager extends GridLayoutManager {

    public CommonGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
