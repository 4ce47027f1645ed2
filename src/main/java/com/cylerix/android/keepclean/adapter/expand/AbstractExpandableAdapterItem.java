package com.cylerix.android.keepclean.adapter.expand;

/**
 * The view of a group row: a tap on it expands or collapses the group's children in the adapter.
 */
public abstract class AbstractExpandableAdapterItem extends AbstractAdapterItem<Object> {

    private BaseExpandableAdapter adapter;
    private ExpandableListItem expandableListItem;
    private int adapterPosition;

    void setAdapter(BaseExpandableAdapter adapter) {
        this.adapter = adapter;
    }

    public ExpandableListItem getExpandableListItem() {
        return expandableListItem;
    }

    @Override
    public void bind(Object itemEntity, int adapterPos, int position) {
        expandableListItem = (ExpandableListItem) itemEntity;
        adapterPosition = adapterPos;
    }

    /**
     * Expands a collapsed group and collapses an expanded one.
     */
    public void toggleExpand() {
        if (adapter == null || expandableListItem == null) {
            return;
        }
        if (expandableListItem.isExpanded()) {
            adapter.collapseGroup(adapterPosition);
        } else {
            adapter.expandGroup(adapterPosition);
        }
        onExpandChanged(expandableListItem.isExpanded());
    }

    public abstract void onExpandChanged(boolean isExpand);
}
