/*
 * Supplies a list of Security items to a recycler view and renders every row with
 * SecurityIgnoreViewHolder. Each row's view type is the item's own type value. The listener stored
 * by setOnTwoClickListener is handed to a holder only when that holder is created, so it must be
 * set before rows are first built to reach them.
 */
package com.cylerix.android.keepclean.security.adapter;

import android.view.ViewGroup;

import com.cylerix.android.keepclean.data.Security;
import com.cylerix.android.keepclean.security.adapter.vh.SecurityIgnoreViewHolder;
import com.pelrivik.android.base.coustom.view.adapter.BaseHolder;
import com.pelrivik.android.base.coustom.view.adapter.base.BaseRecyclerAdapter;
import com.pelrivik.android.base.utils.ObjectUtils;

public class SecurityIgnoreAdapter extends BaseRecyclerAdapter<Security, BaseHolder> {
    @Override
    public int getItemViewType(int position) {
        // The emptiness and bounds check keeps get(position) from throwing; an out-of-range
        // position or a null item falls back to the base class view type.
        if (!ObjectUtils.isEmpty(getData()) && getItemCount() > position) {
            Security security = getData().get(position);
            if (security != null) {
                return security.getType();
            }
        }
        return super.getItemViewType(position);
    }

    private SecurityIgnoreViewHolder.OnTwoClickListener listener;
    public void setOnTwoClickListener(SecurityIgnoreViewHolder.OnTwoClickListener listener) {
        this.listener = listener;
    }
    @Override
    protected BaseHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same holder class, so the type value only separates recycling
        // pools.
        SecurityIgnoreViewHolder holder = new SecurityIgnoreViewHolder(parent.getContext());
        holder.setOnTwoClickListener(listener);
        return holder;
    }

    @Override
    protected void onBindHolder(BaseHolder holder, Security item, int position) {
        holder.setData(item);
    }
}
