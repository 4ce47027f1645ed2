package com.cylerix.android.keepclean.adapter.expand;

import java.util.List;

/**
 * A group row of a BaseExpandableAdapter list: while expanded, its children are shown right below
 * it.
 */
public interface ExpandableListItem {

    List<?> getChildList();

    boolean isExpanded();

    void setExpanded(boolean expanded);
}
