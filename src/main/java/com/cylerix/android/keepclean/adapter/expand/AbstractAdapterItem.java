package com.cylerix.android.keepclean.adapter.expand;

import android.view.View;

import com.pelrivik.android.base.coustom.view.adapter.base.BaseRecyclerAdapter;

/**
 * The view of one row type of a BaseExpandableAdapter: it inflates getLayoutId, finds its views in
 * initViews and fills them in bind.
 *
 * @param <T> the row data
 */
public abstract class AbstractAdapterItem<T> {

    public abstract int getLayoutId();

    public abstract void initViews(View root);

    /**
     * @param adapterPos the row's position in the adapter when it was bound
     * @param position   the position passed to onBindViewHolder
     */
    public abstract void bind(T itemEntity, int adapterPos, int position);

    public abstract void setOnItemClickListener(BaseRecyclerAdapter.OnItemClickListener onItemClickListener);

    /**
     * Called when the row's views are no longer needed.
     */
    public abstract void release();
}
