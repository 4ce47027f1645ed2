/*
 * Adds the same pixel spacing on all four sides of every item, so neighbouring items sit two
 * spacings apart, e.g. 10 gives 20 between them.
 */
package com.pelrivik.android.keepfile.ui.filerecovery.decoration

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class GridMarginDecoration (
        private val spacing :Int
): RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        with(outRect) {
            left = spacing
            top = spacing
            right = spacing
            bottom = spacing
        }
    }
}
