/*
 * Plain RecyclerView view holder for child rows; it keeps only the item view it is given.
 */
package com.pelrivik.android.base.coustom.view.adapter.holder;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ChildVH extends RecyclerView.ViewHolder {

    public ChildVH(View itemView) {
        super(itemView);
        new SparseArray<View>();
    }

}
