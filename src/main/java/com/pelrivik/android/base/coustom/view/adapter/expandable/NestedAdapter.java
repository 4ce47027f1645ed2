package com.pelrivik.android.base.coustom.view.adapter.expandable;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Two-level adapter shown as one flat list: each group is a header row followed by its child
 * rows. With child counts [2, 3] the rows are group 0, child 0-0, child 0-1, group 1, child 1-0,
 * child 1-1 and child 1-2.
 */
public abstract class NestedAdapter<G extends RecyclerView.ViewHolder, C extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_GROUP = 1;
    private static final int TYPE_CHILD = 2;

    protected abstract int getGroupCount();

    protected abstract int getChildCount(int groupIndex);

    protected abstract G onCreateGroupViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindGroupViewHolder(G holder, int groupIndex);

    protected abstract C onCreateChildViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindChildViewHolder(C holder, int groupIndex, int childIndex);

    /**
     * Child rows shown under a group; all of them unless a subclass hides some (collapsed groups).
     */
    protected int getVisibleChildCount(int groupIndex) {
        return getChildCount(groupIndex);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int i = 0, groupCount = getGroupCount(); i < groupCount; i++) {
            count += 1 + getVisibleChildCount(i);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_GROUP) {
            return onCreateGroupViewHolder(parent, viewType);
        }
        return onCreateChildViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int[] location = locate(position);
        if (location[1] < 0) {
            onBindGroupViewHolder((G) holder, location[0]);
        } else {
            onBindChildViewHolder((C) holder, location[0], location[1]);
        }
    }

    /**
     * Group index and child index of a list position; the child index is -1 for a group row.
     */
    private int[] locate(int position) {
        int listPosition = 0;
        for (int i = 0, groupCount = getGroupCount(); i < groupCount; i++) {
            if (listPosition == position) {
                return new int[]{i, -1};
            }
            listPosition++;
            int childCount = getVisibleChildCount(i);
            if (position < listPosition + childCount) {
                return new int[]{i, position - listPosition};
            }
            listPosition += childCount;
        }
        throw new IndexOutOfBoundsException("Position " + position + " is past the last row " + (listPosition - 1));
    }
}
