/*
 * An expandable group row that wraps a RowInfo and returns the child list given at construction as
 * its children, which the tree adapter expands or collapses.
 */
package com.pelrivik.android.keepfile.widget.adapter.node

import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.chad.library.adapter.base.entity.node.BaseNode
import com.pelrivik.android.keepfile.model.RowInfo

class FolderNode(child: MutableList<BaseNode>, val rowInfo: RowInfo) : BaseExpandNode() {
    /**
     * Walks every file and clears the flag on any unchecked one, so the result is true only when
     * all files are checked, and true for an empty list; the result is also stored in
     * rowInfo.isSelected.
     */
    fun isAllChecked(): Boolean {
        var allChecked = true
        rowInfo.files.forEach {
            if (!it.check) {
                allChecked = false
                return@forEach
            }
        }
        rowInfo.isSelected = allChecked
        return allChecked
    }

    private val childNodes: MutableList<BaseNode>? = child
    override val childNode: MutableList<BaseNode>?
        get() = childNodes

}
