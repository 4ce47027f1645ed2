/*
 * Keeps the visible rows in one flat list: each top-level item, followed by its children while it
 * is an expanded ExpandableListItem. setRows builds that list from the groups' own expanded flags;
 * expandGroup and collapseGroup splice children in and out at a flat position and notify
 * RecyclerView of just those rows. Row types get view-type ints on first sight, and each
 * ViewHolder carries the AbstractAdapterItem that createItem made for it, which inflates, binds
 * and releases the row.
 */
package com.cylerix.android.keepclean.adapter.expand;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A flat RecyclerView list of ExpandableListItem groups and, below each expanded group, its
 * children. Subclasses map each row object to a row type (getItemType) and each type to the view
 * that shows it (createItem).
 */
public abstract class BaseExpandableAdapter extends RecyclerView.Adapter<BaseExpandableAdapter.ItemViewHolder> {

    private final List<Object> data = new ArrayList<>();
    // Row types in the order first seen; the index is the RecyclerView view type.
    private final List<Object> itemTypes = new ArrayList<>();

    /**
     * Rows are built here without any notify; a null list leaves the adapter empty.
     */
    public BaseExpandableAdapter(List list) {
        setRows(list);
    }

    public abstract Object getItemType(Object itemEntity);

    public abstract AbstractAdapterItem<Object> createItem(Object type);

    /**
     * Rows as shown: the groups with the children of the expanded ones.
     */
    public List<Object> getData() {
        return data;
    }

    /**
     * Replaces the groups; the caller notifies the change.
     */
    public void updateData(List list) {
        setRows(list);
    }

    private void setRows(List list) {
        data.clear();
        if (list == null) {
            return;
        }
        for (Object item : list) {
            data.add(item);
            // Groups whose flag is already set are flattened open, so expansion survives
            // updateData.
            if (item instanceof ExpandableListItem && ((ExpandableListItem) item).isExpanded()) {
                List<?> children = ((ExpandableListItem) item).getChildList();
                if (children != null) {
                    data.addAll(children);
                }
            }
        }
    }

    public void expandGroup(int position) {
        Object item = data.get(position);
        if (!(item instanceof ExpandableListItem) || ((ExpandableListItem) item).isExpanded()) {
            return;
        }
        ExpandableListItem group = (ExpandableListItem) item;
        // The flag is set even when there are no children to insert.
        group.setExpanded(true);
        List<?> children = group.getChildList();
        if (children != null && !children.isEmpty()) {
            // Example: rows [G0, G1] with G0 holding two children: expandGroup(0) gives [G0, c0,
            // c1, G1] and reports 2 rows inserted at 1.
            data.addAll(position + 1, children);
            notifyItemRangeInserted(position + 1, children.size());
        }
    }

    public void collapseGroup(int position) {
        Object item = data.get(position);
        if (!(item instanceof ExpandableListItem) || !((ExpandableListItem) item).isExpanded()) {
            return;
        }
        ExpandableListItem group = (ExpandableListItem) item;
        group.setExpanded(false);
        List<?> children = group.getChildList();
        if (children != null && !children.isEmpty()) {
            // Removes as many rows as the child list holds now, so a group's child list must keep
            // its size while it is expanded or other rows get cut.
            data.subList(position + 1, position + 1 + children.size()).clear();
            notifyItemRangeRemoved(position + 1, children.size());
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object type = getItemType(data.get(position));
        // indexOf compares with equals and types are never removed, so a view-type int names the
        // same type for the adapter's life. Example: a group type seen first gets 0, a child type
        // seen next gets 1.
        int index = itemTypes.indexOf(type);
        if (index < 0) {
            itemTypes.add(type);
            index = itemTypes.size() - 1;
        }
        return index;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // RecyclerView asks getItemViewType before creating a holder of that type, so viewType is
        // an index already stored in itemTypes.
        AbstractAdapterItem<Object> item = createItem(itemTypes.get(viewType));
        // Group items get this adapter so a tap can call expandGroup or collapseGroup.
        if (item instanceof AbstractExpandableAdapterItem) {
            ((AbstractExpandableAdapterItem) item).setAdapter(this);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(item.getLayoutId(), parent, false);
        item.initViews(view);
        return new ItemViewHolder(view, item);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        holder.item.bind(data.get(position), holder.getAdapterPosition(), position);
    }

    @Override
    public void onViewRecycled(@NonNull ItemViewHolder holder) {
        // Lets the row's item drop what it holds before the view is reused.
        holder.item.release();
    }

    /**
     * Pairs a row view with the one AbstractAdapterItem that inflated it; that item is rebound
     * each time the view is reused.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        final AbstractAdapterItem<Object> item;

        ItemViewHolder(View itemView, AbstractAdapterItem<Object> item) {
            super(itemView);
            this.item = item;
        }
    }
}
