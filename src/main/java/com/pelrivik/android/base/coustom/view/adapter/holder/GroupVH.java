/*
 * Plain RecyclerView view holder for group rows; it keeps only the item view it is given.
 */
package com.pelrivik.android.base.coustom.view.adapter.holder;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GroupVH extends RecyclerView.ViewHolder {

    public GroupVH(View itemView) {
        super(itemView);
        new SparseArray<View>();
    }

}
