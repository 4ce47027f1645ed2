/*
 * Wraps an inner adapter and shows it between a list of header views and a list of footer views,
 * as one RecyclerView list ordered headers, then inner items, then footers. Position helpers turn
 * outer positions into inner ones by subtracting the header count. The registered data observer
 * shifts every inner change by that same count before passing it on. Header and footer views live
 * in a FrameLayout holder and are moved into it on each bind, and they take the full width in grid
 * and staggered layouts.
 */
package com.pelrivik.android.base.coustom.view.recycler;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：在RecyclerView Adapter的头部，内容，底部添加View
 */
public class HFRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types kept for header and footer rows; inner adapters may not return these values, and
     * getItemViewType enforces that.
     */
    private static final int TYPE_HEADER = 7898;
    private static final int TYPE_FOOTER = 7899;

    /**
     * Created on the first attach to a grid layout, wrapping the lookup that the layout manager
     * had at that time.
     */
    private GridLayoutManager.SpanSizeLookup spanSizeLookup;
    private List<View> headers = new ArrayList<>();
    private List<View> footers = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> innerAdapter;
    /**
     * Passes each change of the inner adapter on to this adapter, shifted by the current header
     * count; for example, with 2 headers an insert at inner position 0 becomes an insert at 2.
     */
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
            notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart + getHeaderCount(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyItemMoved(fromPosition + getHeaderCount(), toPosition + getHeaderCount());
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart + getHeaderCount(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount);
        }
    };
    private int layoutType;
    /**
     * Set on attach to a GridLayoutManager; GridSpanSizeLookup reads its span count.
     */
    private GridLayoutManager gridLayoutManager;

    public HFRecyclerAdapter() {
    }

    public HFRecyclerAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> innerAdapter) {
        this.setInnerAdapter(innerAdapter);
    }

    /**
     * 添加头部
     * @param headerView
     */
    public void addHeader(View headerView) {
        // A view already in the list is ignored, so the same View is never added twice.
        if (headers.contains(headerView)) {
            return;
        }
        headers.add(headerView);
        // Headers come first, so the new header's position equals its own index.
        notifyItemInserted(headers.size() - 1);
    }

    /**
     * 添加底部
     * @param footerView
     */
    public void addFooter(View footerView) {
        if (footers.contains(footerView)) {
            return;
        }
        footers.add(footerView);
        // Footers follow the headers and inner items; for example, 2 headers, 5 inner items and a
        // first footer put the footer at position 7.
        notifyItemInserted(getHeaderCount() + getInnerItemCount() + footers.size() - 1);
    }

    /**
     * 设置内容列表
     * @param innerAdapter
     */
    public void setInnerAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> innerAdapter) {
        // Only the first inner adapter is kept and later calls are ignored, so the observer is
        // registered once.
        if (this.innerAdapter != null) {
            return;
        }
        this.innerAdapter = innerAdapter;
        this.innerAdapter.registerAdapterDataObserver(dataObserver);
    }

    public RecyclerView.Adapter<RecyclerView.ViewHolder> getInnerAdapter() {
        return innerAdapter;
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public int getInnerItemCount() {
        return innerAdapter != null ? innerAdapter.getItemCount() : 0;
    }

    @Override
    public final int getItemCount() {
        return getHeaderCount() + getInnerItemCount() + footers.size();
    }

    @Override
    public final long getItemId(int position) {
        return getInnerItemId(getInnerPosition(position));
    }

    public long getInnerItemId(int innerPosition) {
        return innerAdapter.getItemId(innerPosition);
    }

    @Override
    public final int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return TYPE_HEADER;
        }
        if (isFooterPosition(position)) {
            return TYPE_FOOTER;
        }
        // Inner types are checked so that a clash with the reserved values throws instead of
        // giving inner rows a header holder.
        int itemType = getInnerItemViewType(getInnerPosition(position));
        if (itemType == TYPE_HEADER || itemType == TYPE_FOOTER) {
            throw new IllegalArgumentException("Item type cannot equal " + TYPE_HEADER + " or " + TYPE_FOOTER);
        }
        return itemType;
    }

    /**
     * 返回内容列表中该位置的类型
     * @param innerPosition
     * @return
     */
    public int getInnerItemViewType(int innerPosition) {
        return innerAdapter.getItemViewType(innerPosition);
    }

    /**
     * Meaningful only for inner rows: header positions give negative values, and footer positions
     * give values at or past the inner count.
     */
    public int getInnerPosition(int position) {
        return position - headers.size();
    }

    /**
     * With 2 headers and 5 inner items, positions 7 and up are footers.
     */
    public boolean isFooterPosition(int position) {
        return position >= headers.size() + getInnerItemCount();
    }

    public boolean isHeaderPosition(int position) {
        return position < headers.size();
    }

    /**
     * For grid layouts, installs a span lookup that makes headers and footers fill the whole row,
     * while inner rows keep the span sizes from the previous lookup.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            this.gridLayoutManager = (GridLayoutManager) layoutManager;
            if (spanSizeLookup == null) {
                spanSizeLookup = createSpanSizeLookup(gridLayoutManager.getSpanSizeLookup());
            }
            gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
        }
    }

    @NonNull
    protected GridLayoutManager.SpanSizeLookup createSpanSizeLookup(GridLayoutManager.SpanSizeLookup spanSizeLookup) {
        return new GridSpanSizeLookup(this, spanSizeLookup);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Do nothing
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (isHeaderPosition(position)) {
            View headerView = headers.get(position);
            bindHeaderFooterView((HeaderFooterViewHolder) holder, headerView);
        } else if (isFooterPosition(position)) {
            // The footer index is the position minus the inner items and headers; for example,
            // position 7 with 5 inner items and 2 headers gives footer 0.
            View footerView = footers.get(position - getInnerItemCount() - headers.size());
            bindHeaderFooterView((HeaderFooterViewHolder) holder, footerView);
        } else {
            bindInnerViewHolder(holder, getInnerPosition(position), payloads);
        }
        // The base implementation forwards to the two-argument overload, which is empty here.
        super.onBindViewHolder(holder, position, payloads);
    }

    protected void bindInnerViewHolder(RecyclerView.ViewHolder holder, int innerPosition, List<Object> payloads) {
        innerAdapter.onBindViewHolder(holder, innerPosition, payloads);
    }

    /**
     * Moves the header or footer view into this holder's container. The view is first detached
     * from its old parent, because a View that has a parent cannot be added to another one. The
     * container is emptied because a recycled holder may still hold a different header or footer.
     */
    private void bindHeaderFooterView(HeaderFooterViewHolder holder, final View view) {
        if (layoutType == 3) {
            // 是否是 瀑布样式
            StaggeredGridLayoutManager.LayoutParams sLayoutParams = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            sLayoutParams.setFullSpan(true);
            holder.itemView.setLayoutParams(sLayoutParams);
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        holder.container.removeAllViews();
        holder.container.addView(view);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
            HFFrameLayout frameLayout = new HFFrameLayout(parent.getContext());
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new HeaderFooterViewHolder(frameLayout);
        }
        return createInnerViewHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (isStaggeredHolder(holder)) {
            setFullSpanIfHeaderFooter(holder, holder.getLayoutPosition());
        }
    }

    public RecyclerView.ViewHolder createInnerViewHolder(ViewGroup parent, int viewType) {
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    protected boolean isStaggeredHolder(@NonNull RecyclerView.ViewHolder holder) {
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        return layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams;
    }

    protected void setFullSpanIfHeaderFooter(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(isHeaderPosition(position) || isFooterPosition(position)) {
            // The cast holds because the only caller checks isStaggeredHolder first.
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
        }
    }

    public static class HeaderFooterViewHolder extends RecyclerView.ViewHolder {
        FrameLayout container;

        public HeaderFooterViewHolder(View itemView) {
            super(itemView);
            // The item view is the frame built in onCreateViewHolder, which is what
            // bindHeaderFooterView fills.
            container = (FrameLayout) itemView;
        }
    }

    /**
     * Gives header and footer rows the layout's full span count and asks the wrapped lookup about
     * inner rows using inner positions; for example, with a span count of 3 every header spans 3.
     */
    public static class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        protected HFRecyclerAdapter adapter;
        protected GridLayoutManager.SpanSizeLookup delegate;

        public GridSpanSizeLookup(HFRecyclerAdapter adapter, GridLayoutManager.SpanSizeLookup delegate) {
            this.adapter = adapter;
            this.delegate = delegate;
        }

        @Override
        public int getSpanSize(int i) {
            if (adapter.isHeaderPosition(i) || adapter.isFooterPosition(i)) {
                return adapter.gridLayoutManager.getSpanCount();
            }
            return delegate.getSpanSize(adapter.getInnerPosition(i));
        }
    }

}
